package com.pritavex.sdk.framework;

import android.Manifest;

/**
 * This build of the SDK: its version, id and the permissions it needs, and the size limits of its
 * database file.
 */
class ClientInfo {

    private static final String SDK_VERSION = "1.0.0";
    private static final int SDK_BUILD = 1;
    private static final int SDK_ID = 1;
    private static long softFileSizeLimit = 5242880L;
    private static long hardFileSizeLimit = 8388608L;

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static int getSdkBuild() {
        return SDK_BUILD;
    }

    static int getSdkVersionCode() {
        return SDK_BUILD;
    }

    static int getSdkId() {
        return SDK_ID;
    }

    static String[] getPermissions() {
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE};
    }

    static long getSoftFileSizeLimit() {
        return softFileSizeLimit;
    }

    static void setSoftFileSizeLimit(long limit) {
        softFileSizeLimit = limit;
    }

    static long getHardFileSizeLimit() {
        return hardFileSizeLimit;
    }

    static void setHardFileSizeLimit(long limit) {
        hardFileSizeLimit = limit;
    }
}
