package com.calldorado.optin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the auto-start settings of the phone makers whose systems stop background apps (Huawei,
 * Oppo, Xiaomi). The settings screen is started for result with request code 59731.
 */
public class AutoStartPermissionHelper {

    private static final int REQUEST_AUTO_START = 59731;
    private static AutoStartPermissionHelper instance;
    private final Context context;

    private AutoStartPermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AutoStartPermissionHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AutoStartPermissionHelper(context);
        }
        return instance;
    }

    public boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "realme".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "redmi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private Intent autoStartIntent() {
        if (isHuawei()) {
            return new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (isOppo()) {
            return new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if (isXiaomi()) {
            return new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        }
        return null;
    }

    /**
     * True when this phone has an auto-start settings screen to open.
     */
    public boolean isAutoStartAvailable() {
        Intent intent = autoStartIntent();
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public boolean isAutoStartPermissionAvailable() {
        return isAutoStartAvailable();
    }

    public boolean openAutoStartSettings(Activity activity) {
        if (!isAutoStartAvailable()) {
            return false;
        }
        activity.startActivityForResult(autoStartIntent(), REQUEST_AUTO_START);
        return true;
    }

    /**
     * The app's own system settings page, for phones without an auto-start screen.
     */
    public void openGenericSettings() {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
