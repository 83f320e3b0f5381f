package com.quamerel.todo.genericOptin;

import android.util.Log;

/**
 * The app's listener for the caller-ID opt-in: logs what the user chose.
 */
public class OptinCallback implements com.calldorado.optin.OptinCallback {

    private static final String TAG = OptinCallback.class.getSimpleName();

    @Override
    public void onPermissionStatus(String permission, Status status) {
        Log.d(TAG, "onPermissionStatus: " + permission + " " + status);
    }

    @Override
    public void onCtaClicked(Screens screen) {
        Log.d(TAG, "onCtaClicked: " + screen);
    }

    @Override
    public void onScreenCta(Screens screen) {
        Log.d(TAG, "onScreenCta: " + screen);
    }
}
