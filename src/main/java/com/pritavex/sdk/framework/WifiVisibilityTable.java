package com.pritavex.sdk.framework;

import android.content.ContentValues;

/**
 * Methods for building the wifi visibility table.
 *
 */
class WifiVisibilityTable
{
    /**
     * Existing column names are private, so rows for this table can only be built through
     * toContentValues.
     */
    static final String WIFI_TABLE_NAME = "TNAT_DBTABLE_WifiVisibility";
    private static final String BSSID_COLUMN = "BSSID";
    private static final String SSID_COLUMN = "SSID";
    private static final String RSSI_COLUMN = "RSSI";
    private static final String LOCATION_COLUMN = "LOCATION";
    private static final String FREQUENCY_COLUMN = "FREQUENCY";
    private static final String CAPABILITIES_COLUMN = "CAPABILITIES";
    private static final String TIMESTAMP_COLUMN = "TIMESTAMP";
    /**
     * TABLE_NAME comes from DatabaseConstants and may differ from WIFI_TABLE_NAME; code using this
     * class should pick one deliberately.
     */
    static final String TABLE_NAME = DatabaseConstants.WIFI_VISIBILITY_TABLE;

    /**
     * Create content values from wifi data
     *
     * @param T_Stamp        The timestamp of the entry
     * @param Wifi_BSSID     BSSID of the access point
     * @param Wifi_SSID      SSID of the access point
     * @param Wifi_RSSI      RSSI of the access point
     * @param Wifi_Freq      Frequency of the access point
     * @param Location       Location string of the entry
     * @param capabilities   capabilities of the access point
     * @return Content values corresponding to the data received
     */
    static ContentValues toContentValues(long T_Stamp, String Wifi_BSSID, String Wifi_SSID, int Wifi_RSSI, int Wifi_Freq, String Location, String capabilities)
    {
        // One column per argument. The timestamp is stored as a long; SSID, BSSID, location and
        // capabilities are stored as given, null included.
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP_COLUMN, T_Stamp);
        values.put(BSSID_COLUMN, Wifi_BSSID);
        values.put(SSID_COLUMN, Wifi_SSID);
        values.put(RSSI_COLUMN, Wifi_RSSI);
        values.put(FREQUENCY_COLUMN, Wifi_Freq);
        values.put(LOCATION_COLUMN, Location);
        values.put(CAPABILITIES_COLUMN, capabilities);

        return values;
    }
}
