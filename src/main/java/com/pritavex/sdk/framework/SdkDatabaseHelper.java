package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database "TNData" and writes its rows.
 */
class SdkDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static SdkDatabaseHelper instance;

    private SdkDatabaseHelper(Context context) {
        super(context, "TNData", null, VERSION);
    }

    static synchronized SdkDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SdkDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseConstants.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseUtils.dropOldTables(db);
        DatabaseConstants.createTables(db);
    }

    /**
     * The new row's id, or -1 when the row could not be written.
     */
    static long insertRow(ContentValues values, String table, String tag) {
        try {
            return SdkState.getDatabase().insertOrThrow(table, null, values);
        } catch (Exception e) {
            SdkLogger.logThrowable(tag, "insert failed", e);
            return -1;
        }
    }

    static synchronized void closeDatabase() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
