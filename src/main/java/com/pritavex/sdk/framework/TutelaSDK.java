package com.pritavex.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The measurement SDK's public API for the host app.
 */
public interface TutelaSDK {

    void initializeWithApiKey(String apiKey, Application application) throws TUException;

    void initializeWithApiKey(String apiKey, Application application, boolean userConsent) throws TUException;

    void initializeWithApiKey(String apiKey, Context applicationContext) throws TUException;

    void initializeWithApiKey(String apiKey, Context applicationContext, boolean userConsent) throws TUException;

    void setConfig(TutelaSDKConfig config) throws TUException;

    void stopTutelaService(Context context);

    boolean isTutelaServiceActive(Context context);

    void setAaid(String aaid, Context context);

    void userConsent(Context context, boolean isConsent);

    boolean checkLocationPermissions(Activity activity);

    void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter);

    void unRegisterReceiver(Context context, BroadcastReceiver receiver);
}
