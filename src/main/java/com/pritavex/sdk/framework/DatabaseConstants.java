package com.pritavex.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the SDK's database "TNData" and their schema.
 */
class DatabaseConstants {

    static final String DEVICE_TABLE_NAME = "TNAT_DBTABLE_Device";
    static final String CONNECTION_TABLE = "TNAT_DBTABLE_Connection";
    static final String QOS_TABLE = QosTable.QOS_TABLE_NAME;
    static final String WIFI_VISIBILITY_TABLE = WifiVisibilityTable.WIFI_TABLE_NAME;
    static final String APP_DATA_USAGE_TABLE = AppDataUsageTable.TABLE_NAME;
    static final String SERVER_RESPONSE_TABLE = "TNAT_DBTABLE_ServerResponse";
    static final String OLD_TABLE_1 = "TNAT_DBTABLE_Signal";
    static final String OLD_TABLE_2 = "TNAT_DBTABLE_Location";
    static final String OLD_TABLE_3 = "TNAT_DBTABLE_Battery";
    static final String OLD_TABLE_4 = "TNAT_DBTABLE_Throughput";
    static final String OLD_TABLE_5 = "TNAT_DBTABLE_Latency";
    static final String OLD_TABLE_6 = "TNAT_DBTABLE_Session";
    static final String OLD_TABLE_7 = "TNAT_DBTABLE_AppUsage";
    static final String OLD_TABLE_8 = "TNAT_DBTABLE_WifiScan";

    private static final String[] SCHEMA = {
            DEVICE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, D0 TEXT, D1 TEXT, D3 TEXT, T7 TEXT, T8 INTEGER,"
                    + " T9 INTEGER, CD INTEGER, TD10 TEXT, TD11 INTEGER, TD12 INTEGER, TD13 TEXT, TD14 TEXT, TD16 TEXT, TD17 TEXT,"
                    + " TD18 TEXT, TD19 INTEGER, TD20 INTEGER)",
            CONNECTION_TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, C0 INTEGER, C1 INTEGER, C3 TEXT, C4 INTEGER, C5 INTEGER,"
                    + " C6 INTEGER, C7 INTEGER, C8 TEXT, C9 TEXT, T11 INTEGER, T12 INTEGER, TC15 INTEGER, TC16 INTEGER, TC17 INTEGER,"
                    + " TC18 INTEGER, TC19 INTEGER, TC20 INTEGER, TC21 INTEGER)",
            QOS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CID INTEGER, Q0 INTEGER, Q1 REAL, Q2 REAL, Q3 REAL, Q4 INTEGER,"
                    + " Q5 INTEGER, Q6 TEXT, T1 REAL, T2 REAL, T3 INTEGER, T4 INTEGER, T5 INTEGER, T6 INTEGER, T10 REAL, TQ11 REAL,"
                    + " TQ13 INTEGER, TQ14 REAL, TQ15 INTEGER, TQ16 INTEGER, TQ17 INTEGER, TQ18 INTEGER, TQ19 INTEGER, TQ20 INTEGER,"
                    + " CD INTEGER, TQ21 INTEGER, TQ22 INTEGER, TQ23 INTEGER, TQ24 INTEGER, TQ25 INTEGER, TQ26 INTEGER, TQ27 INTEGER,"
                    + " TQ28 INTEGER, TQ29 TEXT, TQ30 TEXT, TQ31 TEXT)",
            WIFI_VISIBILITY_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIMESTAMP INTEGER, BSSID TEXT, SSID TEXT, RSSI INTEGER,"
                    + " FREQUENCY INTEGER, LOCATION TEXT, CAPABILITIES TEXT)",
            APP_DATA_USAGE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CD INTEGER, CID INTEGER, TA0 TEXT, TA1 TEXT, TA2 INTEGER,"
                    + " TA3 INTEGER, TA4 INTEGER, TA5 INTEGER, TA6 INTEGER, TA7 INTEGER, TA8 INTEGER, TA9 INTEGER)"
    };

    static void createTables(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }
}
