package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * The SDK's monthly budget of mobile data, shared by its tests and exports. Each check that fits
 * the budget takes its bytes from it; a new month starts it again.
 */
class QuotaChecker {

    private static final long MONTHLY_MOBILE_BYTES = 100L * 1024 * 1024;
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final String USED_KEY = "TUQuota: MOBILE_BYTES_USED";
    private static final String START_KEY = "TUQuota: MOBILE_PERIOD_START";

    static boolean checkServerResponseQuota(Context context, int packetCount, int packetSize) {
        // Each packet goes out and comes back.
        return hasQuotaFor(context, 2L * packetCount * packetSize);
    }

    static boolean checkThroughputQuota(Context context, int packetCount, int packetSize, long uploadBytes,
                                        long downloadBytes) {
        return hasQuotaFor(context, 2L * packetCount * packetSize + uploadBytes + downloadBytes);
    }

    static synchronized boolean hasQuotaFor(Context context, long bytes) {
        long now = System.currentTimeMillis();
        String start = SdkPreferences.readDefaultPref(context, START_KEY);
        String used = SdkPreferences.readDefaultPref(context, USED_KEY);
        long usedBytes = used == null ? 0 : Long.parseLong(used);
        if (start == null || now - Long.parseLong(start) >= MONTH_MILLIS) {
            SdkPreferences.writePref(context, START_KEY, String.valueOf(now));
            usedBytes = 0;
            SdkPreferences.writePref(context, USED_KEY, String.valueOf(usedBytes));
        }
        if (usedBytes + bytes > MONTHLY_MOBILE_BYTES) {
            return false;
        }
        SdkPreferences.writePref(context, USED_KEY, String.valueOf(usedBytes + bytes));
        return true;
    }
}
