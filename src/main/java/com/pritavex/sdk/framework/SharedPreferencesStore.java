package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update manager's settings, kept in the SDK's configuration preferences; puts are written
 * on commit.
 */
class SharedPreferencesStore implements SettingsStore {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    SharedPreferencesStore(Context context) {
        preferences = context.getSharedPreferences(SdkPreferences.getConfigPrefsName(context), Context.MODE_PRIVATE);
    }

    @Override
    public String getSetting(String settingName) {
        return preferences.getString(settingName, null);
    }

    @Override
    public synchronized void putSetting(String settingName, String settingValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(settingName, settingValue);
    }

    @Override
    public synchronized void commitSettings() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
