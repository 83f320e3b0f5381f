/*
 * Defines the QoS table's column names and reads back its newest row. toContentValues maps one
 * measurement's fields onto those columns for insertion, and the three readers each query the row
 * with the largest _id. Each reader first asks DatabaseUtils whether the table is empty, and
 * closes its cursor in finally. Each falls back to a sentinel, TUException.getNotSetValue() or -1,
 * when the table is empty, the column is missing, the value is null or empty, or parsing throws.
 */
package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * Methods for building/parsing the QoS table.
 */
class QosTable {
    static final String QOS_TABLE_NAME = "TNAT_DBTABLE_QoS";
    static final String CONN_ID_COLUMN = "CID";
    static final String QOS_TIMESTAMP_COLUMN = "Q0";
    static final String AVG_UL_THROUGHPUT_COLUMN = "Q1";
    static final String AVG_DL_THROUGHPUT_COLUMN = "Q2";
    static final String LATENCY_COLUMN = "Q3";
    static final String LINK_TYPE_COLUMN = "Q4";
    static final String RSSI_COLUMN = "Q5";
    static final String LOCATION_COLUMN = "Q6";
    static final String JITTER_COLUMN = "T1";
    static final String PACKET_DISCARD_COLUMN = "T2";
    static final String TX_BYTES_COLUMN = "T3";
    static final String TX_PACKETS_COLUMN = "T4";
    static final String RX_BYTES_COLUMN = "T5";
    static final String RX_PACKETS_COLUMN = "T6";
    static final String PACKET_LOSS_COLUMN = "T10";
    static final String VELOCITY_COLUMN = "TQ11";
    static final String DEV_FREE_MEM_COLUMN = "TQ13";
    static final String DEV_CPU_COLUMN = "TQ14";
    static final String BATTERY_LEVEL_COLUMN = "TQ15";
    static final String BATTERY_STATE_COLUMN = "TQ16";
    static final String FREE_STORAGE_COLUMN = "TQ17";
    static final String DELTA_TX_BYTES_COLUMN = "TQ18";
    static final String DELTA_RX_BYTES_COLUMN = "TQ19";
    static final String RSRP_COLUMN = "TQ20";
    /**
     * getLastConnIdAndStart reads this column as the last test's start value and also uses the
     * name as its bundle key.
     */
    static final String CALL_DURATION_COLUMN = "CD";
    static final String RSRQ_COLUMN = "TQ21";
    static final String RSSNR_COLUMN = "TQ22";
    static final String CQI_COLUMN = "TQ23";
    static final String TA_COLUMN = "TQ24";
    static final String DL_TP_SIZE_COLUMN = "TQ25";
    static final String UL_TP_SIZE_COLUMN = "TQ26";
    static final String QOS_TRIGGER_COLUMN = "TQ27";
    static final String SYS_UP_TIME_COLUMN = "TQ28";
    static final String DL_TP_SERVER_COLUMN = "TQ29";
    static final String UL_TP_SERVER_COLUMN = "TQ30";
    static final String SR_SERVER_COLUMN = "TQ31";
    /**
     * Every query in this class uses this name; QOS_TABLE_NAME is not referenced by the code here.
     */
    static final String TABLE_NAME = DatabaseConstants.QOS_TABLE;

    /**
     * Puts each argument under exactly one column, with no conversion or validation; numeric types
     * are kept as passed, and a null String argument is stored as a null value.
     */
    static ContentValues toContentValues(int Conn_ID, long qos_ts, double avg_ul_tp, double avg_dl_tp, String lat,
            int link, int rssi, String loc, String jitter, String packetDiscard, long txbyte, long txpack,
            long rxbyte, long rxpack, String packLoss, long cdts, String velocity, long devFreeMem, double devCPU,
            double battLvl, int battState, long devFreeStorage, long deltaTxBytes, long deltaRxBytes, int rsrp,
            int rsrq, int rssnr, int cqi, int ta, long DLTPSize, long ULTPSize, int QoSTrigger, long sysUpTime,
            String dltpServer, String ultpServer, String srServer) {

        ContentValues values = new ContentValues();
        values.put(CONN_ID_COLUMN, Conn_ID);
        values.put(QOS_TIMESTAMP_COLUMN, qos_ts);
        values.put(AVG_UL_THROUGHPUT_COLUMN, avg_ul_tp);
        values.put(AVG_DL_THROUGHPUT_COLUMN, avg_dl_tp);
        values.put(LATENCY_COLUMN, lat);
        values.put(LINK_TYPE_COLUMN, link);
        values.put(RSSI_COLUMN, rssi);
        values.put(LOCATION_COLUMN, loc);
        values.put(JITTER_COLUMN, jitter);
        values.put(PACKET_DISCARD_COLUMN, packetDiscard);
        values.put(TX_BYTES_COLUMN, txbyte);
        values.put(TX_PACKETS_COLUMN, txpack);
        values.put(RX_BYTES_COLUMN, rxbyte);
        values.put(RX_PACKETS_COLUMN, rxpack);
        values.put(PACKET_LOSS_COLUMN, packLoss);
        // The cdts argument lands in the "CD" column, which getLastConnIdAndStart later parses
        // back as a long.
        values.put(CALL_DURATION_COLUMN, cdts);
        values.put(VELOCITY_COLUMN, velocity);
        values.put(DEV_FREE_MEM_COLUMN, devFreeMem);
        values.put(DEV_CPU_COLUMN, devCPU);
        values.put(BATTERY_LEVEL_COLUMN, battLvl);
        values.put(BATTERY_STATE_COLUMN, battState);
        values.put(FREE_STORAGE_COLUMN, devFreeStorage);
        values.put(DELTA_TX_BYTES_COLUMN, deltaTxBytes);
        values.put(DELTA_RX_BYTES_COLUMN, deltaRxBytes);
        values.put(RSRP_COLUMN, rsrp);
        values.put(RSRQ_COLUMN, rsrq);
        values.put(RSSNR_COLUMN, rssnr);
        values.put(CQI_COLUMN, cqi);
        values.put(TA_COLUMN, ta);
        values.put(DL_TP_SIZE_COLUMN, DLTPSize);
        values.put(UL_TP_SIZE_COLUMN, ULTPSize);
        values.put(QOS_TRIGGER_COLUMN, QoSTrigger);
        values.put(SYS_UP_TIME_COLUMN, sysUpTime);
        values.put(DL_TP_SERVER_COLUMN, dltpServer);
        values.put(UL_TP_SERVER_COLUMN, ultpServer);
        values.put(SR_SERVER_COLUMN, srServer);
        return values;
    }

    /**
     * Returns the Q0 value of the newest row parsed as a long; a stored "12345" yields 12345. An
     * empty table, an absent column, or a null or empty value returns the not-set value.
     */
    static long getLastTestStart() {
        long last_qos_start = TUException.getNotSetValue();
        if (!DatabaseUtils.isTableEmpty(TABLE_NAME)) {
            Cursor cur = null;
            try {
                cur = DatabaseUtils.getDatabase().rawQuery(
                        "Select " + QOS_TIMESTAMP_COLUMN + " FROM " + TABLE_NAME + " ORDER BY _id" + " DESC LIMIT 1", new String[] {});
                if ((cur != null) && cur.moveToFirst()) {
                    int index = cur.getColumnIndex(QOS_TIMESTAMP_COLUMN);

                    if (index == -1)
                        return last_qos_start;
                    // getStringOrNull lets a null cell reach the null check below instead of being
                    // read directly.
                    String last_qos_ts_str = DatabaseUtils.getStringOrNull(cur, index);
                    String _id_str = cur.getString(0);


                    if (last_qos_ts_str == null || last_qos_ts_str.equals(""))
                        return last_qos_start;
                    // A non-numeric value throws here; the catch logs it, the cursor is closed,
                    // and the method returns the not-set value.
                    return Long.parseLong(last_qos_ts_str);
                }
            } catch (Exception e) {
                SdkLogger.logThrowable("TNAT_DBTABLE_QoS", "Error retrieving start of last qos test", e);
            } finally {
                DatabaseUtils.closeCursor(cur);
            }
        }
        return last_qos_start;
    }

    /**
     * Same query pattern as getLastTestStart, but it reads TQ27 as an int and uses -1 rather than
     * the not-set value for every fallback.
     */
    static int getLastQosTrigger() {
        int last_qos_trigger = -1;
        if (!DatabaseUtils.isTableEmpty(TABLE_NAME)) {
            Cursor cur = null;
            try {
                cur = DatabaseUtils.getDatabase().rawQuery(
                        "Select " + QOS_TRIGGER_COLUMN + " FROM " + TABLE_NAME + " ORDER BY _id" + " DESC LIMIT 1", new String[] {});
                if ((cur != null) && cur.moveToFirst()) {
                    int index = cur.getColumnIndex(QOS_TRIGGER_COLUMN);
                    if (index == -1)
                        return last_qos_trigger;
                    String last_qos_trigger_str = cur.getString(index);
                    if (last_qos_trigger_str == null || last_qos_trigger_str.equals(""))
                        return last_qos_trigger;
                    return Integer.parseInt(last_qos_trigger_str);
                }
            } catch (Exception e) {
                SdkLogger.logThrowable("TNAT_DBTABLE_QoS", "Error retrieving the last qos test trigger", e);
            } finally {
                DatabaseUtils.closeCursor(cur);
            }
        }
        return last_qos_trigger;
    }
    
    /**
     * Reads CID and CD from the newest row in one query and returns them in a Bundle keyed by
     * those column names, CID as an int and CD as a long.
     */
    static Bundle getLastConnIdAndStart() {
        Bundle bundle = new Bundle();
        long last_qos_start = TUException.getNotSetValue();
        int last_Conn_ID = TUException.getNotSetValue();
        if (!DatabaseUtils.isTableEmpty(TABLE_NAME)) {
            Cursor cur = null;
            try {
                cur = DatabaseUtils.getDatabase().rawQuery(
                        "Select " + CONN_ID_COLUMN + ", " + CALL_DURATION_COLUMN + " FROM " + TABLE_NAME +
                                " ORDER BY _id" + " DESC LIMIT 1", new String[] {});
                if (cur.moveToFirst()) {                	
                	// Positions 0 and 1 follow the select order, CID then CD, so getColumnIndex is
                	// not needed.
                	String last_Conn_ID_str = cur.getString(0);
                	String last_CallDuration_str = cur.getString(1);
                   // Each field is parsed separately; a row with CID "7" and an empty CD gives CID
                   // 7 and CD not set.
                   if (last_CallDuration_str != null && !last_CallDuration_str.equals("")){
                      last_qos_start  = Long.parseLong(last_CallDuration_str);
                   }
                   if (last_Conn_ID_str != null && !last_Conn_ID_str.equals("")){
                      last_Conn_ID =  Integer.parseInt(last_Conn_ID_str);
                   }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable("TNAT_DBTABLE_QoS", "Error retrieving start and connID of last qos test", e);
                // Any exception resets both values, even one that parsed already: CD parsed and
                // then CID failing leaves both not set.
                last_qos_start = TUException.getNotSetValue();
                last_Conn_ID = TUException.getNotSetValue();
            }  finally {
                DatabaseUtils.closeCursor(cur);
            }
        }
        // A bundle is returned on every path; with an empty table both entries hold the not-set
        // value.
        bundle.putInt(CONN_ID_COLUMN, last_Conn_ID );
        bundle.putLong(CALL_DURATION_COLUMN, last_qos_start);
        return bundle;
    }
}
