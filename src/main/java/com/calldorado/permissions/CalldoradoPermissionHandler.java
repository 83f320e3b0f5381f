package com.calldorado.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;

import java.lang.ref.WeakReference;

import core.Util;

/**
 * The consent path of EEA users: while such a user has not accepted the terms, init opens the
 * loading screen (EEALoadingActivity), which leads to the consent (DynamicOptIn) and the
 * permission requests (PermissionCheckActivity). The answers go to OptinApi.callback.
 */
public class CalldoradoPermissionHandler {

    private static Context applicationContext;
    private static WeakReference<Context> activityContextRef;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
        activityContextRef = new WeakReference<>(context);
        if (Util.isEeaUser(context) && Util.isConsentRequired(context)
                && !CalldoradoApplication.getInstance(context).getConfig().isTermsAccepted()) {
            context.startActivity(new Intent(context, EEALoadingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("from", CalldoradoPermissionHandler.class.getSimpleName()));
        }
    }

    /**
     * The context the SDK's consent path was started from.
     */
    public static Context getActivityContext() {
        Context context = activityContextRef != null ? activityContextRef.get() : null;
        return context != null ? context : applicationContext;
    }

    public static void sendCallback(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && OptinApi.callback != null; i++) {
            OptinApi.callback.onPermissionStatus(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED
                    ? OptinCallback.Status.GRANTED : OptinCallback.Status.DENIED);
        }
    }
}
