package com.pritavex.sdk.framework;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * This is the object that we populate the WiFi info List with.
 */
class WifiInfo2 extends ConnectionInfo {

    /**
     * Unset WiFi values use the half not-set marker, except frequency, which uses getNotSetValue.
     */
    private static final String TAG = "TUConnection_WIFI_Info";
    /**
     * MAC address of Wifi connection
     */
    private String bssid =
            String.valueOf(TUException.getHalfNotSetValue());
    /**
     * WiFi SSID
     */
    private String ssid =
            String.valueOf(TUException.getHalfNotSetValue());
    /**
     * DHCP Response Time
     */
    private long dhcpResponseTime = TUException.getHalfNotSetValue();
    /**
     * WiFi Authentication Time
     */
    private long authenticationTime = TUException.getHalfNotSetValue();

    /**
     * WiFi Frequency
     */
    private int wifiFrequency = TUException.getNotSetValue();

    /**
     * This is the constructor for our WiFi Info
     *
     * @param cont              This is our context
     * @param scts              This is the start time
     * @param isOnWifi          Whether the device is connected to WiFi.
     * @param connectivityState This is the current connections state.
     */
    WifiInfo2(Context cont, long scts, boolean isOnWifi, NetworkType2 connectivityState) {
        super(scts, connectivityState);
        // When not on WiFi, every field keeps its default and the connection type passed to super
        // is left unchanged.
        if (isOnWifi) {
            try {
                // The manager comes from the application context and is used only for the
                // frequency lookup.
                WifiManager wifiManager =
                        (WifiManager) cont.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                this.bssid = ConnectionInformation.getBssid(cont);

                // No BSSID available: reset every value and mark the connection type as unknown.
                if (bssid.equals(String.valueOf(TUException.getHalfNotSetValue()))) {
                    this.bssid = String.valueOf(TUException.getHalfNotSetValue());
                    this.ssid = String.valueOf(TUException.getHalfNotSetValue());
                    this.dhcpResponseTime = TUException.getHalfNotSetValue();
                    this.authenticationTime = TUException.getHalfNotSetValue();
                    this.wifiFrequency = TUException.getNotSetValue();
                    setConnectionType(NetworkType2.Unknown);
                } else {
                    // SSID and frequency are read only when a real BSSID was found.
                    this.ssid = ConnectionInformation.getSsid(cont);
                    this.wifiFrequency = ConnectionInformation.getWifiFrequency(cont, wifiManager);
                }
            } catch (Exception e) {
                // After an exception, values assigned before the failure stay and the rest keep
                // their defaults; the connection type is not changed.
                Logger.log(LogLevel.ERROR.minCode, TAG,
                        "Could not retrieve Wifi value when creating WiFi Info object", e);
            }
        }

    }

    /**
     * This is the Getter to return the bssid of the current WiFi connection
     *
     * @return this is the bssid of the current wifi.
     */
    protected String getBssid() {
        return bssid;
    }

    /**
     * This is the Getter to return the ssid of the current WiFi connection
     *
     * @return this is the SSID of the current WiFi connection
     */
    protected String getSsid() {
        return ssid;
    }

    /**
     * This is a getter to return the DHCP response time
     *
     * @return the DHCP response time
     */
    long getDhcpResponseTime() {
        return dhcpResponseTime;
    }

    /**
     * This gets the authentication time
     *
     * @return the authentication time
     */
    long getAuthenticationTime() {
        return authenticationTime;
    }

    int getWifiFrequency() {
        return wifiFrequency;
    }
}
