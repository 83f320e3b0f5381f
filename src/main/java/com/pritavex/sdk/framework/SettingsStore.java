package com.pritavex.sdk.framework;

/**
 * A key-value store for settings.
 *
 */
interface SettingsStore
{

    /**
     * Get setting by name.
     * @param settingName the name of the setting to get the string value for.
     */
    String getSetting(String settingName);


    /**
     * Put setting by name.
     * @param settingName the name of the setting to store the string value for.
     * @param settingValue the value to associate with the set setting name
     */
    void putSetting(String settingName, String settingValue);


    /**
     * Commit the settings.
     */
    void commitSettings();
}
