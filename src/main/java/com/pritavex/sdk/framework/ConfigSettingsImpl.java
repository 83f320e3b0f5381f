package com.pritavex.sdk.framework;

import android.content.Context;

import com.quamerel.todo.R;

import java.util.ArrayList;

/**
 * The SDK's fixed settings. Its servers all stand under one base address, the app's
 * pritavex_server setting; the API key is the app's pritavex_api_key.
 */
class ConfigSettingsImpl implements ConfigSettings {

    private final Context context;
    private final String server;

    ConfigSettingsImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.server = this.context.getString(R.string.pritavex_server);
    }

    @Override
    public String getApiKey() {
        return context.getString(R.string.pritavex_api_key);
    }

    @Override
    public String getClientId() {
        return context.getPackageName();
    }

    @Override
    public String getUserAgent() {
        return "TUSDK/" + ClientInfo.getSdkVersion();
    }

    @Override
    public String getAppVersion() {
        return AppInfo.getVersionNameAndCode(context);
    }

    @Override
    public long getCacheDuration() {
        return 24 * 60 * 60 * 1000L;
    }

    @Override
    public int getTimeoutSeconds() {
        return 30;
    }

    @Override
    public String getServerUrl() {
        return server + "/dsc";
    }

    @Override
    public String getDeploymentKey() {
        return SdkPreferences.getDeploymentKey(context);
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isQosEnabled() {
        return true;
    }

    @Override
    public boolean isDscEnabled() {
        return true;
    }

    @Override
    public long getDataRetentionMillis() {
        return 30 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public boolean isLocationEnabled() {
        return true;
    }

    @Override
    public ArrayList<Double[]> getInclusionArea() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Double[]> getExclusionArea() {
        return new ArrayList<>();
    }

    @Override
    public int getMaxThroughputTests() {
        return 10;
    }

    @Override
    public int getMinSampleCount() {
        return 5;
    }

    /** No level is configured, so the SDK's own default (its daily error limit) applies. */
    @Override
    public int getLogLevel() {
        return TUException.getNotSetValue();
    }

    @Override
    public boolean isWifiConnectionReportingEnabled() {
        return true;
    }

    @Override
    public boolean isMobileConnectionReportingEnabled() {
        return true;
    }

    @Override
    public String getRegistrationUrl() {
        return server + "/register";
    }

    @Override
    public String getDeploymentKeyUrl() {
        return server + "/dk";
    }

    @Override
    public String getUploadUrl() {
        return server + "/upload";
    }

    @Override
    public String getErrorUploadUrl() {
        return server + "/errors";
    }

    @Override
    public String getDownloadTestUrl() {
        return server + "/download";
    }

    @Override
    public String getUploadTestUrl() {
        return server + "/upload-test";
    }

    @Override
    public String getServerResponseTestUrl() {
        return android.net.Uri.parse(server).getHost();
    }
}
