package com.pritavex.sdk.framework;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens for cell location and signal strength changes.
 */
class TelephonyStateListener extends PhoneStateListener {

	/**
	 * Cell location events are ignored until startListening has supplied a context; the first
	 * event after that is also skipped.
	 */
	static private final String TAG = "TU_PhoneStateListener";
	/**
	 * Static, so it holds the latest reading from any instance and outlives stopListening.
	 */
	static private SignalStrength signalStrength = null;
	static private TelephonyManager telephonyManager = null;
	private Context context = null;
	private boolean listenerReady = true; // Used to ignore the first cell
											// location event after
											// startListening is called.

	/**
	 * Constructor which ignores first response to onCellLocationChanged.
	 */
	protected TelephonyStateListener(){
	}
	
	/**
	 * @return the signalStrength
	 */
	protected static SignalStrength getSignalStrength() {
		return TelephonyStateListener.signalStrength;
	}
	
	/**
	 * @param signalStrength the signalStrength to set
	 */
	private static void setSignalStrength(SignalStrength signalStrength) {
		TelephonyStateListener.signalStrength = signalStrength;
	}
	
	/**
	 * Initializes the Telephony Manager in order to start listening for
	 * PhoneState events.
	 * 
	 * @param newContext
	 *            - Context of the application
	 */
	protected static void initTelephonyManager(Context newContext) {
		if (TelephonyStateListener.telephonyManager == null) {
			// Only the first context's manager is kept; later calls with another context do
			// nothing.
			TelephonyStateListener.telephonyManager = (TelephonyManager) newContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.telephony.PhoneStateListener#onCellLocationChanged(android.
	 * telephony.CellLocation)
	 */
	/**
	 * Handles a new connection state when the cell location changes while
	 * not on Wi-Fi.
	 */
	@Override
	public void onCellLocationChanged(CellLocation location) {

		// A null context also clears the flag, so after startListening sets a context the
		// following event is handled, not skipped.
		if ((this.context == null) || this.listenerReady) {
			this.listenerReady = false;
			if (this.context == null) {
				Logger.log(LogLevel.WARNING.maxCode, TelephonyStateListener.TAG, "Context is null in TU_PhoneStateListener", null);
			}
			return;
		} else {
			NetworkType2 networkType = ConnectionInformation.getConnectivityState(context);
			// On Wi-Fi or Wi-Fi roaming a cell change is ignored, since it does not alter the
			// active connection.
			boolean onWifi = networkType == NetworkType2.Wifi || networkType == NetworkType2.WifiRoaming;
			if (!onWifi) {
				final NetworkInfo2 connectionState = ConnectivityReceiver.createConnectionInfo(context, System.currentTimeMillis(), networkType);
				ConnectivityReceiver.handleConnectionState(context, connectionState);
			}
		}
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		TelephonyStateListener.setSignalStrength(signalStrength);
	}

	/**
	 * Starts the telephony listener service.
	 * @param newContext
	 */
	protected void startListening(Context newContext) {
		this.context = newContext;
		try {
			// Without a manager from initTelephonyManager or without location permission, nothing
			// is registered, but the context is still stored.
			if((TelephonyStateListener.telephonyManager != null) && UtilityFunctions.hasLocationPermission(this.context)) {
				// Start listening to cell location and signal strength events.
				TelephonyStateListener.telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
			// Re-armed on every start, so the next cell location event after registering only
			// clears the flag.
			this.listenerReady = true;
		} catch (Exception e) {
			Logger.log(LogLevel.WARNING.maxCode, TelephonyStateListener.TAG, "Start Telephony Listener failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Stops the telephony listener service.
	 */
	protected void stopListening() {
		try {
			if(TelephonyStateListener.telephonyManager != null) {
				// Stop listening to changes.
				TelephonyStateListener.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			Logger.log(LogLevel.WARNING.maxCode, TelephonyStateListener.TAG, "Stop Telephony Listener failed: " + e.getMessage(), e);
		}
	}
}
