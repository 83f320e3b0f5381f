package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The connection rows: one per network connection, from its start (C4) to its end (C5, 0 while
 * open); the QoS and app usage rows refer to its ID.
 */
class ConnectionTable {

    static final String TABLE_NAME = DatabaseConstants.CONNECTION_TABLE;
    static final String CONNECTION_TABLE = TABLE_NAME;

    static ContentValues buildContentValues(int connType, int connTech, String serviceProvider, long startTime, long endTime,
                                            int cellId, int lac, String bssid, String ssid, long dhcpResponseTime,
                                            long authTime, int mcc, int mnc, int timeZone, int pci, int cellChannel,
                                            int wifiFrequency, int bsic) {
        ContentValues values = new ContentValues();
        values.put("C0", connType);
        values.put("C1", connTech);
        values.put("C3", serviceProvider);
        values.put("C4", startTime);
        values.put("C5", endTime);
        values.put("C6", cellId);
        values.put("C7", lac);
        values.put("C8", bssid);
        values.put("C9", ssid);
        values.put("T11", dhcpResponseTime);
        values.put("T12", authTime);
        values.put("TC15", mcc);
        values.put("TC16", mnc);
        values.put("TC17", timeZone);
        values.put("TC18", pci);
        values.put("TC19", cellChannel);
        values.put("TC20", wifiFrequency);
        values.put("TC21", bsic);
        return values;
    }

    /**
     * The newest connection's ID, or TUException's not-set value when there is none.
     */
    static int getMaxConnectionId() {
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT MAX(ID) FROM " + TABLE_NAME, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : TUException.getNotSetValue();
        }
    }

    static long getColumnValue(int connId, String column) {
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{column}, "ID = ?",
                new String[]{String.valueOf(connId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : TUException.getNotSetValue();
        }
    }

    static long getLongValue(int connId, String column) {
        return getColumnValue(connId, column);
    }

    /**
     * The earliest connection start, or TUException's not-set value.
     */
    static long getMinTimestamp() {
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT MIN(C4) FROM " + TABLE_NAME, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : TUException.getNotSetValue();
        }
    }

    static boolean hasOpenConnection() {
        int id = getMaxConnectionId();
        return id != TUException.getNotSetValue() && getColumnValue(id, "C5") == 0;
    }

    /**
     * Deletes the connections that started before time; the count, or TUException's not-set value
     * on failure.
     */
    static int deleteBefore(long time) {
        try {
            return SdkState.getDatabase().delete(TABLE_NAME, "C4 < ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            return TUException.getNotSetValue();
        }
    }

    /**
     * The ID of the connection that was open at time, or -1.
     */
    static int findSessionIndex(long time) {
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{"ID"}, "C4 <= ? AND (C5 = 0 OR C5 >= ?)",
                new String[]{String.valueOf(time), String.valueOf(time)}, null, null, "ID DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * The newest connection's start (SCTS) and end (ECTS); SUCCESS tells whether there is one.
     */
    static Bundle getSessionBundle() {
        Bundle bundle = new Bundle();
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{"C4", "C5"}, null, null, null, null, "ID DESC", "1")) {
            bundle.putBoolean("SUCCESS", cursor.moveToFirst());
            if (cursor.getCount() > 0) {
                bundle.putLong("SCTS", cursor.getLong(0));
                bundle.putLong("ECTS", cursor.getLong(1));
            }
        }
        return bundle;
    }

    /**
     * The newest connection's identity (type, tech, cell, Wi-Fi); SUCCESS tells whether there is one.
     */
    static Bundle getLastConnectionBundle() {
        Bundle bundle = new Bundle();
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{"C8", "C6", "C1", "C7", "TC18", "C0"},
                null, null, null, null, "ID DESC", "1")) {
            bundle.putBoolean("SUCCESS", cursor.moveToFirst());
            if (cursor.getCount() > 0) {
                String[] keys = {"BSSID", "CID", "TECH", "LAC", "PCI", "CONN_TYPE"};
                for (int i = 0; i < keys.length; i++) {
                    bundle.putString(keys[i], cursor.getString(i));
                }
            }
        }
        return bundle;
    }

    /**
     * A new connection needs a start time and a known connection type.
     */
    static boolean checkConnectionConditions(Bundle insert) {
        return insert.getLong("C4", 0) > 0 && insert.containsKey("C0");
    }
}
