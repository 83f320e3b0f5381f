package com.pritavex.sdk.framework;

import android.content.Context;

import java.util.UUID;

/**
 * The id the SDK reports the device under: a random id kept in its preferences (the advertising id
 * once the host hands it over), made anew on reset.
 */
class DeviceIdUtil {

    static String getDeviceId(Context context) {
        String deviceId = PreferenceHelper.getDeviceId(context);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            PreferenceHelper.setDeviceId(context, deviceId);
        }
        return deviceId;
    }

    static void setAaid(String aaid, Context context) {
        if (aaid != null && !aaid.isEmpty()) {
            PreferenceHelper.setDeviceId(context, aaid);
        }
    }

    static void resetDeviceId(Context context) {
        PreferenceHelper.setDeviceId(context, UUID.randomUUID().toString());
    }

    static void clearIds(Context context) {
        PreferenceHelper.setDeviceId(context, "");
    }
}
