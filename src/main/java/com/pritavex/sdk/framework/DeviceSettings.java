package com.pritavex.sdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * What the device's own settings allow: with background data restricted for the app, the SDK
 * collects no traffic.
 */
class DeviceSettings {

    private static DeviceSettings instance;
    private final Context context;

    private DeviceSettings(Context context) {
        this.context = context;
    }

    static synchronized DeviceSettings getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    boolean isRestricted() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && Build.VERSION.SDK_INT >= 24
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
