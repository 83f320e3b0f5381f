package com.pritavex.sdk.framework;

/**
 * Gives the host app the SDK, one instance per process.
 */
public final class TutelaSDKFactory {

    private static TutelaSDK sdk;

    private TutelaSDKFactory() {
    }

    public static synchronized TutelaSDK getDefaultSdk() {
        if (sdk == null) {
            sdk = new TutelaSDKStandard();
        }
        return sdk;
    }
}
