package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import app.callerid.AdProfileManager;
import app.callerid.PhoneStateData;
import callerid.AdProvider;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * The SDK's process-wide state: its settings and its identity.
 */
public class CalldoradoApplication {

    private static final String CDO_VERSION = "4.3.6";
    /**
     * The SDK's server; the debug screen switches it between production and staging.
     */
    public static String trafficUrl = "https://traffic.example";
    private static CalldoradoApplication instance;

    private final Context context;
    private final ClientConfig clientConfig;

    private CalldoradoApplication(Context context) {
        this.context = context;
        this.clientConfig = new ClientConfig(context);
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CalldoradoApplication(context.getApplicationContext());
        }
        return instance;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ClientConfig getConfig() {
        return clientConfig;
    }

    public ClientConfig getConfigs() {
        return clientConfig;
    }

    public String getCdoVersion() {
        return CDO_VERSION;
    }

    /**
     * A random id made on first use and kept in the SDK's settings.
     */
    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The advertising id from Google Play services, or "" where there is none. It blocks, so it
     * must not run on the main thread.
     */
    public String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The current or last call, as ActionReceiver follows it.
     */
    public PhoneStateData getCallInfo() {
        return new PhoneStateData(context);
    }

    public FirebaseJobDispatcher getJobDispatcher() {
        return new FirebaseJobDispatcher(context);
    }

    public AdProfileManager getAdProfileManager() {
        return new AdProfileManager(context);
    }

    public AdProvider getAdProvider() {
        return new AdProvider(context);
    }
}
