package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The device row: who reports (device id, model, OS, SDK and app versions, SIM) and when it last
 * uploaded.
 */
class DeviceTable {

    static final String TABLE_NAME = DatabaseConstants.DEVICE_TABLE_NAME;
    static final String tableName = TABLE_NAME;

    static ContentValues buildContentValues(String uid, String manufacturer, String model, String osVersion, String sdkVersion,
                                            int sdkVersionCode, long sendTime, long insertStart, String resolution,
                                            long memoryTotal, long diskTotal, String packageName, String appVersion,
                                            String latLongAlt, String countryCode, String carrier, int mcc, int mnc) {
        ContentValues values = new ContentValues();
        values.put("UID", uid);
        values.put("D0", manufacturer);
        values.put("D1", model);
        values.put("D3", osVersion);
        values.put("T7", sdkVersion);
        values.put("T8", sdkVersionCode);
        values.put("T9", sendTime);
        values.put("CD", insertStart);
        values.put("TD10", resolution);
        values.put("TD11", memoryTotal);
        values.put("TD12", diskTotal);
        values.put("TD13", packageName);
        values.put("TD14", appVersion);
        values.put("TD16", latLongAlt);
        values.put("TD17", countryCode);
        values.put("TD18", carrier);
        values.put("TD19", mcc);
        values.put("TD20", mnc);
        return values;
    }

    /**
     * The device id of the newest device row, or null when there is none.
     */
    static String getDeviceId() {
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{"UID"}, null, null, null, null, "_id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static boolean setDeviceId(String uid) {
        ContentValues values = new ContentValues();
        values.put("UID", uid);
        return SdkState.getDatabase().update(TABLE_NAME, values, null, null) > 0;
    }

    /**
     * The SIM columns of the newest device row (TD19, TD20); SUCCESS tells whether there is one.
     */
    static Bundle getSimInfo() {
        Bundle bundle = new Bundle();
        try (Cursor cursor = SdkState.getDatabase().query(TABLE_NAME, new String[]{"TD19", "TD20"}, null, null, null, null, "_id DESC", "1")) {
            bundle.putBoolean("SUCCESS", cursor.moveToFirst());
            if (cursor.getCount() > 0) {
                bundle.putInt("TD19", cursor.getInt(0));
                bundle.putInt("TD20", cursor.getInt(1));
            }
        }
        return bundle;
    }

    static boolean updateUploadTime(long time) {
        ContentValues values = new ContentValues();
        values.put("T9", time);
        return SdkState.getDatabase().update(TABLE_NAME, values, null, null) > 0;
    }
}
