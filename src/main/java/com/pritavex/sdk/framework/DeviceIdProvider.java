package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.SystemClock;

/**
 * The identifiers that a device row carries: the SIM and technology it was made on, a coarse
 * location tag and the uptime.
 */
class DeviceIdProvider {

    static void clear(Context context) {
        DeviceIdUtil.clearIds(context);
    }

    /** The data SIM's operator and subscription: a change starts a new device row. */
    static String getCurrentTechId(Context context) {
        SimConfig sim = SdkPreferences.getSdkInstance(context);
        return sim.getMcc2() + "|" + sim.getMnc2() + "|" + sim.getSubscriptionId2();
    }

    static String getLatLongAltTag() {
        return "[" + GoogleLocationService.getLatitude() + "," + GoogleLocationService.getLongitude() + ","
                + GoogleLocationService.getAltitude() + "]";
    }

    /** Seconds since the device booted. */
    static long getSystemUptime() {
        return SystemClock.elapsedRealtime() / 1000;
    }
}
