/*
 * Lazily builds a single ConfigSettingsImpl on the first call and returns it afterward, ignoring
 * the Context passed by later calls.
 */
package com.pritavex.sdk.framework;

import android.content.Context;

class ConfigSettingsProvider {
    private static ConfigSettings instance;

    private ConfigSettingsProvider() {
    }

    protected static ConfigSettings getInstance(Context con) {
        if (instance == null) {
            instance = new ConfigSettingsImpl(con);
        }
        return instance;
    }
}
