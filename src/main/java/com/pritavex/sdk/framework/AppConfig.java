package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * What the SDK's log file is made for: the deployment, the log's name and the SDK's versions.
 */
class AppConfig {

    private final Context context;
    private final String logName;

    AppConfig(Context context, String deploymentKey, String logName, String sdkVersion, String sdkBuild,
              String playServicesVersion) {
        this.context = context;
        this.logName = logName;
    }

    Context getContext() {
        return context;
    }

    String getLogName() {
        return logName;
    }
}
