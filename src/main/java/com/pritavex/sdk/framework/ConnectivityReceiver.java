/*
 * Listens for the system's Wi-Fi supplicant, Wi-Fi network-state and connectivity-change
 * broadcasts, times the phases of each Wi-Fi connection setup, and decides when the active
 * connection has really changed. All state lives in static fields shared by the single receiver
 * and the helper methods. A broadcast goes to handleSupplicantState, handleNetworkState or the
 * connectivity branch. Each of these may build a result through createConnectionInfo, attach the
 * measured setup and DHCP durations, clear the timers and pass the result to
 * handleConnectionState. That method drops repeats of the last reported connection; otherwise it
 * sends a local broadcast and, for Wi-Fi and mobile, builds a connection report.
 */
package com.pritavex.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Build;

/**
 * All fields are static, so every registration in the process shares one set of timers and one
 * last-reported connection.
 */
class ConnectivityReceiver {

    private static final String TAG = "TUConnectivityReceiver";

    // Wi-Fi connection variables
    private static boolean ipAddressObtained = false;
    /**
     * Phase flags for the current Wi-Fi setup; they are set by supplicant and network-state events
     * and all cleared together by resetTimers.
     */
    private static boolean authenticating = false;
    private static boolean connecting = false;
    private static boolean networkConnected = false;
    private static boolean supplicantCompleted = false;
    /**
     * Wall-clock milliseconds captured at supplicant transitions, from which the two durations
     * below are derived.
     */
    private static long associatedTimestamp = TUException.getNotSetValue();
    private static long authenticatingTimestamp = TUException.getNotSetValue();
    private static long ipAddressTimestamp = TUException.getNotSetValue();
    /**
     * Time from authenticating (or from association when no authenticating phase was seen) to
     * obtaining an IP address; e.g. authenticating at 1000 and OBTAINING_IPADDR at 1400 gives 400.
     */
    private static long setupDuration = TUException.getNotSetValue();
    /**
     * Time from obtaining an IP address to the connection being reported; e.g. IP at 1400 and
     * CONNECTED at 1650 gives 250.
     */
    private static long connectionDuration = TUException.getNotSetValue();

    // Connection variables to track connection info state changes
    private static String bssid = String.valueOf(TUException.getHalfNotSetValue());
    /**
     * Passed through unchanged to every connection report built here.
     */
    private static boolean userConsent = false;
    /**
     * Cell identity of the last reported connection, compared field by field to suppress duplicate
     * mobile and None reports.
     */
    private static int connTechnology = TUException.getNotSetValue();
    private static int lac = TUException.getNotSetValue();
    private static int cid = TUException.getNotSetValue();
    private static int pci = TUException.getNotSetValue();
    private static long lastChangeTimestamp = TUException.getNotSetValue();
    /**
     * Type of the last reported connection; Unknown means nothing has been reported since start or
     * since unregister.
     */
    private static NetworkType2 connState = NetworkType2.Unknown;

    /**
     * Guards register and unregister so the receiver is added to and removed from the context at
     * most once per cycle.
     */
    private static boolean registered = false;
    /**
     * Filled from the broadcast's wifiInfo extra only when the permission check isn't cached, and
     * reset whenever connectivity is not Wi-Fi.
     */
    private static String wifiBssid = String.valueOf(TUException.getHalfNotSetValue());
    private static String wifiSsid = String.valueOf(TUException.getHalfNotSetValue());
    private static int wifiFrequency = TUException.getHalfNotSetValue();

    protected static String getWifiBssid() {
        return wifiBssid;
    }

    protected static String getWifiSsid() {
        return wifiSsid;
    }

    protected static int getWifiFrequency() {
        return wifiFrequency;
    }

    // Connectivity receiver
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions thrown while handling any broadcast are logged below rather than
            // propagated to the system dispatcher.
            try {
                String action = intent.getAction();

                // Frequency is read only on API 21 and above; on older levels wifiFrequency keeps
                // its previous value.
                if (!UtilityFunctions.isWifiStatePermissionCached() && intent.getExtras() != null) {
                    Object wifiInfo = intent.getExtras().get("wifiInfo");
                    if (wifiInfo != null) {
                        WifiInfo wifiInf = (WifiInfo) wifiInfo;
                        wifiBssid = wifiInf.getBSSID();
                        wifiSsid = wifiInf.getSSID();

                        if (Build.VERSION.SDK_INT >= 21) {
                            wifiFrequency = wifiInf.getFrequency();
                        }
                    }
                }

                // One timestamp is taken per broadcast, so every duration computed for this event
                // uses the same clock reading.
                long currentTimestamp = System.currentTimeMillis();
                NetworkInfo info = intent.getParcelableExtra("networkInfo");

                // Only the three actions registered in register are handled; any other action
                // leaves all state unchanged.
                switch (action) {
                    case "android.net.wifi.supplicant.STATE_CHANGE":
                        // The raw supplicant state is mapped to a detailed state, and
                        // handleSupplicantState checks both values together.
                        SupplicantState supplicant = intent.getParcelableExtra("newState");
                        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicant);
                        ConnectivityReceiver.handleSupplicantState(context, detailedState, supplicant, currentTimestamp);
                        break;
                    case "android.net.wifi.STATE_CHANGE":
                        // Only the state of the NetworkInfo is used; a broadcast without this
                        // extra is ignored.
                        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                        if (networkInfo != null) {
                            NetworkInfo.State networkState = networkInfo.getState();
                            ConnectivityReceiver.handleNetworkState(context, networkState, currentTimestamp);
                        }
                        break;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        // The current connectivity is queried from the system rather than taken
                        // from the broadcast, so the result reflects the state at handling time.
                        NetworkType2 connectivityState = ConnectionInformation.getConnectivityState(context);
                        NetworkInfo2 results = ConnectivityReceiver.createConnectionInfo(context, currentTimestamp, connectivityState);

                        if (results.getConnectionType() == NetworkType2.Wifi || results.getConnectionType() == NetworkType2.WifiRoaming) {
                            // No BSSID yet and not connected: nothing to report
                            if (results.getBssid().equals(String.valueOf(TUException.getHalfNotSetValue())) && !networkConnected) {
                                break;
                            }
                            // Only fills connectionDuration when no earlier event has computed it;
                            // e.g. IP obtained at 1400 and this broadcast at 1700 gives 300.
                            if (connectionDuration == TUException.getNotSetValue() || connectionDuration == 0) {
                                if (ipAddressTimestamp != TUException.getNotSetValue()) {
                                    connectionDuration = currentTimestamp - ipAddressTimestamp;
                                } else {
                                    connectionDuration = TUException.getNotSetValue();
                                }
                            }

                            // With no previous connection reported, no setup was observed, so both
                            // durations are marked with the half-not-set value rather than
                            // measured.
                            if (ConnectivityReceiver.connState == NetworkType2.Unknown) {
                                // Just became connected to network from state unknown
                                connectionDuration = TUException.getHalfNotSetValue();
                                setupDuration = TUException.getHalfNotSetValue();
                            }

                            // The durations are attached before resetTimers so the next connection
                            // starts timing from a clean state.
                            results.setAuthenticationTime(setupDuration);
                            results.setDhcpResponseTime(connectionDuration);
                            ConnectivityReceiver.resetTimers();
                        } else {
                            // Any non-Wi-Fi result clears the cached Wi-Fi details so they are not
                            // reported against a mobile or absent connection.
                            wifiBssid = String.valueOf(TUException.getHalfNotSetValue());
                            wifiSsid = String.valueOf(TUException.getHalfNotSetValue());
                            wifiFrequency = TUException.getHalfNotSetValue();
                        }

                        // Only connected results and results with no connection reach
                        // handleConnectionState; a connectivity change still in progress is not
                        // reported.
                        if (info.getState() == NetworkInfo.State.CONNECTED || results.getConnectionType() == NetworkType2.None) {
                            ConnectivityReceiver.handleConnectionState(context, results);
                        }

                        break;
                }
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR.maxCode, TAG, "Error in conn receiver: " + e.getMessage(), e);
            }
        }
    };

    /**
     * A second call while registered does nothing, including leaving consent unchanged;
     * setUserConsent updates consent at any time.
     */
    protected static void register(Context context, boolean userConsent) {
        if (!registered) {
            ConnectivityReceiver.setUserConsent(userConsent);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    /**
     * Clears the last reported connection so that, after registering again, the first event counts
     * as a change; the Wi-Fi timers are left as they are.
     */
    protected static void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            connState = NetworkType2.Unknown;
            bssid = String.valueOf(TUException.getHalfNotSetValue());
            resetCellInfo();
            lastChangeTimestamp = TUException.getNotSetValue();
            registered = false;
        }
    }

    protected static void setUserConsent(boolean userConsent) {
        ConnectivityReceiver.userConsent = userConsent;
    }

    /**
     * Cell fields go back to not-set, so any later real cell identity compares as different.
     */
    private static void resetCellInfo() {
        connTechnology = TUException.getNotSetValue();
        cid = TUException.getNotSetValue();
        lac = TUException.getNotSetValue();
        pci = TUException.getNotSetValue();
    }

    private static void setCellInfo(int connTechnology, int cid, int lac, int pci) {
        ConnectivityReceiver.connTechnology = connTechnology;
        ConnectivityReceiver.cid = cid;
        ConnectivityReceiver.lac = lac;
        ConnectivityReceiver.pci = pci;
    }

    protected static long getLastConnectionTime() {
        return lastChangeTimestamp;
    }

    /**
     * Takes a connection that was recorded elsewhere as the last one seen.
     */
    protected static void setLastConnection(long timestamp, int cid, int lac, int connTechnology, int pci, int bsic,
                                            NetworkType2 connState) {
        // Unlike updateConnectionInfo, this leaves bssid and the Wi-Fi timers unchanged.
        lastChangeTimestamp = timestamp;
        setCellInfo(connTechnology, cid, lac, pci);
        ConnectivityReceiver.connState = connState;
    }

    /**
     * Serialises handleConnectionState, which both the receiver and other classes can call, so the
     * compare-then-update of the shared fields happens as one step.
     */
    private static final Object lock = new Object();

    /**
     * Compares the new result with the last reported connection and returns early when nothing
     * relevant changed; otherwise it stores the new identity and timestamp and broadcasts it. Only
     * the Wi-Fi and mobile branches also build a connection report.
     */
    protected static void handleConnectionState(Context context, NetworkInfo2 results) {
        synchronized (lock) {
            try {
                NetworkType2 newType = results.getConnectionType();
                NetworkType2 previousState = ConnectivityReceiver.connState;
                int techCode, cellId, lac, pci;

                switch (newType) {
                    case Unknown: {
                        // A change to Unknown is taken only once; repeated Unknown results return
                        // without broadcasting.
                        if (ConnectivityReceiver.connState == NetworkType2.Unknown) {
                            return;
                        }
                        ConnectivityReceiver.connState = newType;
                        bssid = results.getBssid();
                        techCode = results.getTechnology();
                        cellId = results.getCellId();
                        lac = results.getLocationAreaCode();
                        pci = results.getPci();
                        setCellInfo(techCode, cellId, lac, pci);
                        lastChangeTimestamp = results.getTimestamp();
                        broadcastConnectionInfo(context, results);
                        break;
                    }
                    case Wifi:
                    case WifiRoaming: {
                        String bssid = results.getBssid();
                        // A switch between Wifi and WifiRoaming on the same BSSID counts as no
                        // change; a different BSSID, or any non-Wi-Fi previous state, is reported.
                        if ((previousState == NetworkType2.Wifi || previousState == NetworkType2.WifiRoaming) && ConnectivityReceiver.bssid != null && ConnectivityReceiver.bssid.equals(bssid)) {
                            return;
                        }

                        ConnectivityReceiver.connState = newType;
                        ConnectivityReceiver.bssid = bssid;
                        // A Wi-Fi connection carries no cell identity, so the stored cell fields
                        // are cleared.
                        resetCellInfo();
                        broadcastConnectionInfo(context, results);
                        // The broadcast goes out before lastChangeTimestamp moves, and the report
                        // then receives the new timestamp.
                        lastChangeTimestamp = results.getTimestamp();
                        ConnectionInformation.buildConnectionReport(context, results, true, userConsent, lastChangeTimestamp);
                        break;
                    }
                    case Mobile:
                    case MobileRoaming: {
                        techCode = results.getTechnology();
                        cellId = results.getCellId();
                        lac = results.getLocationAreaCode();
                        pci = results.getPci();
                        // All four cell fields and a mobile previous state must match to skip;
                        // e.g. the same cell id with the technology code changed is still
                        // reported.
                        if ((previousState == NetworkType2.Mobile || previousState == NetworkType2.MobileRoaming) && cid == cellId && connTechnology == techCode && ConnectivityReceiver.lac == lac && ConnectivityReceiver.pci == pci) {
                            return;
                        }
                        ConnectivityReceiver.connState = newType;
                        setCellInfo(techCode, cellId, lac, pci);
                        // bssid becomes an empty string rather than the not-set marker used at
                        // start and in unregister.
                        bssid = "";
                        broadcastConnectionInfo(context, results);
                        lastChangeTimestamp = results.getTimestamp();
                        ConnectionInformation.buildConnectionReport(context, results, false, userConsent, lastChangeTimestamp);
                        break;
                    }
                    default: {
                        // Handles None and any other connection type
                        techCode = results.getTechnology();
                        cellId = results.getCellId();
                        lac = results.getLocationAreaCode();
                        pci = results.getPci();
                        // Repeated None results with the same cell identity are dropped; a change
                        // is broadcast but no connection report is built.
                        if (previousState == NetworkType2.None && cid == cellId && connTechnology == techCode && ConnectivityReceiver.lac == lac && ConnectivityReceiver.pci == pci) {
                            return;
                        }
                        ConnectivityReceiver.connState = newType;
                        setCellInfo(techCode, cellId, lac, pci);
                        bssid = "";
                        broadcastConnectionInfo(context, results);
                        lastChangeTimestamp = results.getTimestamp();
                        break;
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the state fields keep whatever values were set before the
                // failure.
                Logger.log(LogLevel.ERROR.maxCode, TAG, "Error in conn receiver: check conn state: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Tracks the phases of a Wi-Fi setup from supplicant transitions and derives setupDuration and
     * connectionDuration from their timestamps. At COMPLETED it may report the connection itself.
     */
    private static void handleSupplicantState(Context context, NetworkInfo.DetailedState detailedState, SupplicantState supplicant, long suppChangeTimestamp) {
        // A new association attempt or a full disconnect discards any partially measured setup.
        if (detailedState == NetworkInfo.DetailedState.CONNECTING && supplicant == SupplicantState.ASSOCIATING) {
            resetTimers();
        }

        if (detailedState == NetworkInfo.DetailedState.DISCONNECTED && supplicant == SupplicantState.DISCONNECTED) {
            resetTimers();
        }

        // The association time is kept as the fallback start point for setupDuration when no
        // authenticating phase follows.
        if (detailedState == NetworkInfo.DetailedState.CONNECTING && supplicant == SupplicantState.ASSOCIATED) {
            resetTimers();
            associatedTimestamp = suppChangeTimestamp;
            authenticating = false;
            Logger.log(LogLevel.DEBUG.minCode, TAG, "CONNECTING: " + suppChangeTimestamp, null);
        } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
            // The flag keeps the first authenticating time in a run of AUTHENTICATING events, so
            // repeats don't shorten the measured setup.
            if (!authenticating) {
                authenticatingTimestamp = suppChangeTimestamp;
                authenticating = true;
                Logger.log(LogLevel.DEBUG.minCode, TAG, "AUTHENTICATING: " + suppChangeTimestamp, null);
            }
        } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            authenticating = false;
            // Only the first OBTAINING_IPADDR after a reset is timed; later ones leave
            // ipAddressTimestamp as it is.
            if (!ipAddressObtained) {
                ipAddressObtained = true;
                ipAddressTimestamp = suppChangeTimestamp;
                Logger.log(LogLevel.DEBUG.minCode, TAG, "OBTAINING IP ADDRESS: " + suppChangeTimestamp, null);
                // Authenticating time is preferred over association time; e.g. associated at 900,
                // authenticating at 1000 and IP at 1400 gives 400, not 500.
                if (authenticatingTimestamp != TUException.getNotSetValue()) {
                    setupDuration = ipAddressTimestamp - authenticatingTimestamp;
                } else if (associatedTimestamp != TUException.getNotSetValue()) {
                    setupDuration = ipAddressTimestamp - associatedTimestamp;
                } else {
                    setupDuration = TUException.getNotSetValue();
                }
            }
        }

        if (supplicant == SupplicantState.COMPLETED) {
            Logger.log(LogLevel.DEBUG.minCode, TAG, "SupplicantState.COMPLETED: " + suppChangeTimestamp, null);
            supplicantCompleted = true;
            // While the network state is CONNECTING, reporting is left to the CONNECTED branch of
            // handleNetworkState, which accepts it because connecting is set.
            if (!connecting) {
                if (connState == NetworkType2.Unknown) {
                    // Just became connected to network from state unknown
                    connectionDuration = TUException.getHalfNotSetValue();
                    setupDuration = TUException.getHalfNotSetValue();
                } else if (ipAddressTimestamp != TUException.getNotSetValue()) {
                    connectionDuration = suppChangeTimestamp - ipAddressTimestamp;
                } else {
                    connectionDuration = TUException.getNotSetValue();
                }

                NetworkType2 connectivityState = ConnectionInformation.getConnectivityState(context);
                // Reports only when the system also says Wi-Fi is active, since COMPLETED can
                // arrive before connectivity switches.
                if (connectivityState == NetworkType2.Wifi || connectivityState == NetworkType2.WifiRoaming) {
                    NetworkInfo2 results = ConnectivityReceiver.createConnectionInfo(context, suppChangeTimestamp, ConnectionInformation.getConnectivityState(context));
                    results.setAuthenticationTime(setupDuration);
                    results.setDhcpResponseTime(connectionDuration);
                    resetTimers();
                    ConnectivityReceiver.handleConnectionState(context, results);
                }
            }
        }
    }

    private static void handleNetworkState(Context context, NetworkInfo.State networkState, long currentTimestamp) {
        // Doing the same thing for both NetworkInfo.State.DISCONNECTED and NetworkInfo.State.DISCONNECTING
        if (networkState == NetworkInfo.State.DISCONNECTING || networkState == NetworkInfo.State.DISCONNECTED) {
            Logger.log(LogLevel.DEBUG.minCode, TAG, "NetworkInfo.State.CONNECTING: ", null);
            networkConnected = false;
            connecting = false;
            connectionDuration = TUException.getHalfNotSetValue();
        }

        if (networkState == NetworkInfo.State.CONNECTING) {
            Logger.log(LogLevel.DEBUG.minCode, TAG, "NetworkInfo.State.CONNECTING: ", null);
            // connecting stays set until a disconnect, a reset or an unexpected CONNECTED clears
            // it.
            if (!connecting) {
                connecting = true;
            }
        }

        if (networkState == NetworkInfo.State.CONNECTED) {
            Logger.log(LogLevel.DEBUG.minCode, TAG, "NetworkInfo.State.CONNECTED: ", null);
            // A CONNECTED state counts only if a CONNECTING state or a completed supplicant was
            // seen since the last reset; otherwise the flags are cleared and nothing is reported.
            if (connecting || supplicantCompleted) {
                networkConnected = true;
                if (connState == NetworkType2.Unknown) {
                    connectionDuration = TUException.getHalfNotSetValue();
                    setupDuration = TUException.getHalfNotSetValue();
                } else if (ipAddressTimestamp != TUException.getNotSetValue()) {
                    connectionDuration = currentTimestamp - ipAddressTimestamp;
                } else {
                    connectionDuration = TUException.getNotSetValue();
                }

                NetworkType2 connectivityState = ConnectionInformation.getConnectivityState(context);
                // Reports only when the system says Wi-Fi is the active connectivity.
                if (connectivityState == NetworkType2.Wifi || connectivityState == NetworkType2.WifiRoaming) {
                    NetworkInfo2 results = ConnectivityReceiver.createConnectionInfo(context, currentTimestamp, connectivityState);
                    results.setAuthenticationTime(setupDuration);
                    results.setDhcpResponseTime(connectionDuration);
                    resetTimers();
                    ConnectivityReceiver.handleConnectionState(context, results);
                }
            } else {
                networkConnected = false;
                connecting = false;
            }
        }
    }

    /**
     * Returns every phase flag and timing value to not-set; it is called after each report so one
     * setup's timings never carry into the next.
     */
    private static void resetTimers() {
        associatedTimestamp = TUException.getNotSetValue();
        authenticatingTimestamp = TUException.getNotSetValue();
        setupDuration = TUException.getNotSetValue();
        ipAddressTimestamp = TUException.getNotSetValue();
        connectionDuration = TUException.getNotSetValue();
        authenticating = false;
        networkConnected = false;
        connecting = false;
        supplicantCompleted = false;
        ipAddressObtained = false;
    }

    /**
     * Sends to local receivers through LocalBroadcaster, not to the system.
     */
    static void broadcastConnectionInfo(Context context, NetworkInfo2 connectionInfo) {
        LocalBroadcaster.getInstance(context).sendBroadcast(buildConnectionIntent(connectionInfo));
    }

    /**
     * Flattens the result into intent extras keyed by StringKeys names; the connection type
     * travels as its rep number rather than the enum.
     */
    private static Intent buildConnectionIntent(NetworkInfo2 connectionInfo) {
        Intent intent = new Intent();
        intent.setAction(StringKeys.getConnectivityChange());
        intent.putExtra(StringKeys.getConnectivityType(), connectionInfo.getConnectionType().getRepNumber());
        intent.putExtra(StringKeys.getAuthenticationTime(), connectionInfo.getAuthenticationTime());
        intent.putExtra(StringKeys.getBsic(), connectionInfo.getBsic());
        intent.putExtra(StringKeys.getBssid(), connectionInfo.getBssid());
        intent.putExtra(StringKeys.getCid(), connectionInfo.getCellId());
        intent.putExtra(StringKeys.getDhcpResponseTime(), connectionInfo.getDhcpResponseTime());
        intent.putExtra(StringKeys.getLac(), connectionInfo.getLocationAreaCode());
        intent.putExtra(StringKeys.getMnc(), connectionInfo.getMnc());
        intent.putExtra(StringKeys.getMcc(), connectionInfo.getMcc());
        intent.putExtra(StringKeys.getMobileChannel(), connectionInfo.getMobileChannel());
        intent.putExtra(StringKeys.getPci(), connectionInfo.getPci());
        intent.putExtra(StringKeys.getServiceProvider(), connectionInfo.getServiceProvider());
        intent.putExtra(StringKeys.getSsid(), connectionInfo.getSsid());
        intent.putExtra(StringKeys.getTech(), connectionInfo.getTechnology());
        intent.putExtra(StringKeys.getTzone(), connectionInfo.getTimeZone());
        intent.putExtra(StringKeys.getWifiFreq(), connectionInfo.getWifiFrequency());
        intent.putExtra(StringKeys.getConnectivityTime(), connectionInfo.getTimestamp());
        return intent;
    }

    /**
     * Replaces the whole last reported connection and clears the Wi-Fi timers, so the next event
     * is compared against these values.
     */
    protected static void updateConnectionInfo(long timestamp, int cid, int lac, int connTech, int pci, String bssid, NetworkType2 connState) {
        lastChangeTimestamp = timestamp;
        setCellInfo(connTech, cid, lac, pci);
        ConnectivityReceiver.bssid = bssid;
        ConnectivityReceiver.connState = connState;
        resetTimers();
    }

    /**
     * Returns the same field as getLastConnectionTime.
     */
    protected static long getLastChangeTimestamp() {
        return lastChangeTimestamp;
    }

    /**
     * Refreshes the state manager first, then picks the factory method by connection type: Wi-Fi
     * details, cell details with the flag set to true, cell details with the flag set to false for
     * None, or an empty result for any other type.
     */
    protected static NetworkInfo2 createConnectionInfo(Context context, long timestamp, NetworkType2 connState) {
        SdkPreferences.getStateManager(context).refresh();
        NetworkInfo2 results;

        if (connState == NetworkType2.Wifi || connState == NetworkType2.WifiRoaming)
            results = ConnectionInfoFactory.createWifiInfo(context, timestamp, connState);
        else if (connState == NetworkType2.Mobile || connState == NetworkType2.MobileRoaming)
            results = ConnectionInfoFactory.createCellInfo(context, timestamp, connState, true);
        else if (connState == NetworkType2.None) {
            // When every cell field is unset and the technology is UNKNOWN, the cell result is
            // replaced by an empty result; if any one field is set, the cell result is kept.
            results = ConnectionInfoFactory.createCellInfo(context, timestamp, connState, false);
            // No cell information available: fall back to an empty result
            if (results.getCellId() == TUException.getNotSetValue()
                    && results.getLocationAreaCode() == TUException.getNotSetValue()
                    && results.getMcc() == TUException.getNotSetValue()
                    && results.getMnc() == TUException.getNotSetValue()
                    && results.getTechnology() == NetworkType.UNKNOWN.getRepNumber())
                results = ConnectionInfoFactory.createEmptyInfo(timestamp, connState);
        } else
            results = ConnectionInfoFactory.createEmptyInfo(timestamp, connState);

        // The result is never null when each factory method returns an object;
        // handleConnectionState and the callers here read it without checking.
        return results;
    }

}
