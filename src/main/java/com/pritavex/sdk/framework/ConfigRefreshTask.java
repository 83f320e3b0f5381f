package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * A queued download and application of the dynamic configuration.
 */
class ConfigRefreshTask implements Runnable {

    private final Context context;
    private final boolean refresh;
    private final boolean refreshBroadcast;

    ConfigRefreshTask(Context context, boolean refresh, boolean refreshBroadcast) {
        this.context = context;
        this.refresh = refresh;
        this.refreshBroadcast = refreshBroadcast;
    }

    @Override
    public void run() {
        ConfigurationContainer.refreshConfiguration(context, refresh, refreshBroadcast, true);
    }
}
