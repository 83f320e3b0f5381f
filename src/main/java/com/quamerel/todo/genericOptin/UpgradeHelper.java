package com.quamerel.todo.genericOptin;

import android.content.Context;

import com.calldorado.optin.PreferencesManager;

public class UpgradeHelper {

    /**
     * Marks the user as upgraded; the first upgrade is marked as well.
     */
    public static void onUpgrade(Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        if (!preferencesManager.isUserUpgraded()) {
            preferencesManager.setUserUpgradedFirstTime(true);
        }
        preferencesManager.setUserUpgradedCommit(true);
    }
}
