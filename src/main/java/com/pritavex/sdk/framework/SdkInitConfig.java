package com.pritavex.sdk.framework;

import android.app.Application;

import java.io.Serializable;

/**
 * A registration or deployment-key check request, and its result once the check has run. It goes
 * by local broadcast to the receivers that wait for the result.
 */
class SdkInitConfig implements Serializable {

    private final transient Application application;
    private String deploymentKey;
    private final String apiKey;
    private final boolean onCreate;
    private final boolean shouldBroadcast;
    private final String referrer;
    private boolean success;

    SdkInitConfig(Application application, String deploymentKey, String apiKey, boolean onCreate,
                  boolean shouldBroadcast, String referrer) {
        this.application = application;
        this.deploymentKey = deploymentKey;
        this.apiKey = apiKey;
        this.onCreate = onCreate;
        this.shouldBroadcast = shouldBroadcast;
        this.referrer = referrer;
    }

    Application getApplication() {
        return application;
    }

    Application getContext() {
        return application;
    }

    String getDeploymentKey() {
        return deploymentKey;
    }

    String getDeploymentToken() {
        return deploymentKey;
    }

    void setDeploymentKey(String deploymentKey) {
        this.deploymentKey = deploymentKey;
    }

    String getApiKey() {
        return apiKey;
    }

    String getKey() {
        return apiKey;
    }

    String getReferrer() {
        return referrer;
    }

    /** Whether the request came with the SDK's start. */
    boolean getSettings() {
        return onCreate;
    }

    boolean getResponseCode() {
        return onCreate;
    }

    boolean isComplete() {
        return onCreate;
    }

    boolean shouldBroadcast() {
        return shouldBroadcast;
    }

    boolean getStartOptions() {
        return shouldBroadcast;
    }

    boolean getResponseMessage() {
        return shouldBroadcast;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    boolean isSuccessful() {
        return success;
    }

    boolean isValid() {
        return success;
    }
}
