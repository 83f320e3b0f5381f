package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * Static factory for configuration state.
 *
 */
final class ConfigStateFactory {

    /**
     * Static factory only; never instantiated.
     */
    private ConfigStateFactory() {}

    /**
     * @param context The application context.
     * @return A configuration state.
     */
    protected static ConfigState create(Context context) {
        // Each call builds a new instance; nothing is cached here.
        return new UpdateManagerImpl(context);
    }

}
