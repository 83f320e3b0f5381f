/*
 * Watches connectivity-change broadcasts and checks whether the Wi-Fi network is connected. Only
 * when it is does it ask StatsCommunicationService to dispatch stat events. Other actions, and
 * connectivity over non-Wi-Fi networks, cause no dispatch.
 */
package com.calldorado.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callerid.Logger;

public class WifiReceiver extends BroadcastReceiver {

	private static final String TAG = WifiReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Calling equals on the constant keeps a null action from throwing.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Logger.d(TAG, "CONNECTIVITY_ACTION");
			boolean connected = false;
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager leaves connected false, so no dispatch happens.
			if(cm != null) {
				// Devices without wifi return no network info for this type
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Only a fully connected Wi-Fi network counts, so a connecting or disconnected one
				// gives false.
				connected = wifiInfo != null && wifiInfo.isConnected();
			}

			// Check if we are connected to wifi
			Logger.d(TAG, "connected2WiFi=" + connected);
			if(connected) {
				Logger.d(TAG, "isConnectedViaWifi");
				// Passes the receiver's context unchanged, not the application context.
				StatsCommunicationService.dispatchStatEvent(context);
			}
		}
	}
}
