package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * A report of the connection the device is on (the Wi-Fi access point, or the serving cell and
 * operator), made at most once an hour for each kind of connection and written to the SDK's log.
 */
class ConnDetailsReporter implements Runnable {

    private static final long REPORT_INTERVAL_MILLIS = 60 * 60 * 1000L;
    private final boolean allowed;
    private final boolean wifi;
    private final String details;
    private final Context context;
    private final long queryTime;

    ConnDetailsReporter(boolean allowed, String bssid, String ssid, Context context, long queryTime) {
        this.allowed = allowed && bssid != null && !bssid.equals(String.valueOf(TUException.getHalfNotSetValue()));
        this.wifi = true;
        this.details = "bssid=" + bssid + ", ssid=" + ssid;
        this.context = context;
        this.queryTime = queryTime;
    }

    ConnDetailsReporter(boolean allowed, int cellId, int lac, int mcc, int mnc, int technology, String provider,
                        Context context, long queryTime) {
        this.allowed = allowed && cellId != TUException.getNotSetValue();
        this.wifi = false;
        this.details = "cid=" + cellId + ", lac=" + lac + ", mcc=" + mcc + ", mnc=" + mnc + ", tech=" + technology
                + ", provider=" + provider;
        this.context = context;
        this.queryTime = queryTime;
    }

    private static String key(boolean wifi) {
        return wifi ? "TU: LAST_WIFI_CONNECTION_REPORT" : "TU: LAST_MOBILE_CONNECTION_REPORT";
    }

    static boolean isReportDue(Context context, boolean wifi, long now) {
        String last = SdkPreferences.readDefaultPref(context, key(wifi));
        return last == null || now - Long.parseLong(last) >= REPORT_INTERVAL_MILLIS;
    }

    boolean isReportable() {
        return allowed;
    }

    @Override
    public void run() {
        SdkPreferences.writePref(context, key(wifi), String.valueOf(queryTime));
        SdkLogger.logInfo("TUConnectionReport", details);
    }
}
