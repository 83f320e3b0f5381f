/*
 * Read-only contract for the SDK's configuration: credentials and identity strings, timeouts,
 * cache and retention durations, feature switches, geographic inclusion and exclusion areas, test
 * limits, log level, and the endpoint URLs for registration, uploads and network tests.
 */
package com.pritavex.sdk.framework;

import java.util.ArrayList;

import org.json.JSONException;

interface ConfigSettings {
    String getApiKey();

    String getClientId();

    String getUserAgent();

    String getAppVersion();

    long getCacheDuration();

    int getTimeoutSeconds();

    String getServerUrl();

    String getDeploymentKey();

    boolean isDebugEnabled();

    boolean isQosEnabled();

    boolean isDscEnabled();

    long getDataRetentionMillis();

    boolean isLocationEnabled();

    /**
     * Both area getters may throw JSONException, so implementations can build the coordinate
     * arrays by parsing JSON.
     */
    ArrayList<Double[]> getInclusionArea() throws JSONException;

    ArrayList<Double[]> getExclusionArea() throws JSONException;

    int getMaxThroughputTests();

    int getMinSampleCount();

    int getLogLevel();

    boolean isWifiConnectionReportingEnabled();

    boolean isMobileConnectionReportingEnabled();

    String getRegistrationUrl();

    String getDeploymentKeyUrl();

    String getUploadUrl();

    String getErrorUploadUrl();

    String getDownloadTestUrl();

    String getUploadTestUrl();

    String getServerResponseTestUrl();
}
