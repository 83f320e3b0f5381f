/*
 * Performs one database insert described by a Bundle. run() reads the "Function" entry and picks
 * an insert path by substring match: wifi scan, device, connection, QoS or app data usage. It
 * skips the write while SdkState reports an export or archive in progress. The chosen path's
 * result Bundle goes to handleResult, which updates SdkState's last-connection values and may
 * restart ConnectionManager collection. Several branches also clear SdkState's insert-pending flag
 * and call ConnectionManager.resumeQos.
 */
package com.pritavex.sdk.framework;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

final class DbInsertRunnable implements Runnable {
    private static final String LOG_TAG = "TNAT_DB_InsertRunnable";
    /**
     * The caller's Bundle is kept by reference, and every key below is read from it; missing keys
     * yield the Bundle defaults of null, 0 or false.
     */
    Bundle insertData;

    protected DbInsertRunnable(Bundle data) {
        this.insertData = data;
    }

    @Override
    public void run() {
        try {
            boolean midArchive;

            SQLiteDatabase db = SdkState.getDatabase();

            // Without an open database nothing is inserted and no result is handled, so the
            // insert-pending flag is not cleared on this path.
            if (db == null) {
                SdkLogger.logInfo(LOG_TAG, "DB instance null. DB insert aborted.");
                return;
            }

            String function = this.insertData.getString("Function");
            Bundle result = new Bundle();
            boolean midExport = SdkState.isMidExport();
            midArchive = SdkState.isMidArchive();

            // An export-start QoS record is let through during an export: a TQ27 equal to
            // ExportStart's code forces midExport false, but midArchive still blocks it.
            if ((function != null) && (function.contains("QoSData"))) {
                if (this.insertData.getInt("TQ27") == LocationEventType.ExportStart.getCode()) {
                    midExport = false;
                }
            }

            if ((midExport) || (midArchive)) {
                String exportMessage = "Mid export, not inserting ";
                exportMessage += function;
                exportMessage += " record because of: ";
                exportMessage += "midExport= " + midExport + " midArchive= " + midArchive;

                // Only connection records clear insert-pending here, and handleResult(null) does
                // nothing, so the record is dropped with just a log line.
                if ((function != null) && (function.contains("ConnectionData"))) {
                    SdkState.setInsertPending(false);
                }
                SdkLogger.logInfo(LOG_TAG, exportMessage);
                handleResult(null);
                ConnectionManager.resumeQos();

            } else {
                // When the TNData size limit is reached, a pending export is flagged and QoS
                // resumed, and the record then still falls through to the insert chain below.
                boolean dataLimitReached = DatabaseUtilities.checkDatabaseSize(SdkState.getContext(), "TNData");

                if (dataLimitReached) {

                    if ((function != null) && (function.contains("ConnectionData"))) {
                        DatabaseUtils.getSessionIndex(UtilityFunctions.toSeconds(this.insertData.getLong("C4")));
                    }

                    SdkState.setInsertPending(false);
                    PreferenceHelper.setPendingExport(SdkState.getContext(), true);
                    ConnectionManager.resumeQos();

                    // result is still empty here, so handleResult finds no Function, no Success
                    // and no FROM_ flags, and it only logs.
                    handleResult(result);
                }
                // Default id, replaced only on the connection path.
                int connectionId = 1;
                // Branches test with contains, so the first listed substring found in Function
                // wins; for example, a Function holding both "ConnectionData" and "QoSData" takes
                // the connection path.
                if ((function != null) && (function.contains("ScanResultReceiver"))) {
                    SdkLogger.logInfo(LOG_TAG, "*** DB INSERT - wifi AP ***");

                    String location = this.insertData.getString("Location");
                    long wifiScanTime = this.insertData.getLong("TimeStamp");
                    result = DataInserter.insertWifiData(this.insertData, location, wifiScanTime);
                } else if ((function != null) && (function.contains("DeviceData"))) {
                    SdkLogger.logInfo(LOG_TAG, "*** DB INSERT - DEV data ***");

                    result = DataInserter.insertDeviceRow(this.insertData.getString("UID"),
                            this.insertData.getString("D0"), this.insertData.getString("D1"),
                            this.insertData.getString("D3"), this.insertData.getString("T7"),
                            this.insertData.getInt("T8"), this.insertData.getLong("T9"),
                            this.insertData.getLong("CD"), this.insertData.getString("TD10"),
                            this.insertData.getLong("TD11"), this.insertData.getLong("TD12"),
                            this.insertData.getString("TD13"), this.insertData.getString("TD14"),
                            this.insertData.getString("TD16"), this.insertData.getString("TD17"),
                            this.insertData.getString("TD18"), this.insertData.getInt("TD19"),
                            this.insertData.getInt("TD20"));
                } else if ((function != null) && (function.contains("ConnectionData"))) {
                    boolean isFromStartConnection = this.insertData.getBoolean("FROM_START_CONN");
                    boolean isFromConnectivityReceiver = this.insertData.getBoolean("FROM_CONNECTIVITY_RECEIVER");

                    SdkLogger.logInfo(LOG_TAG, "*** DB INSERT - CONN data ***");

                    int connectionType = this.insertData.getInt("C0");
                    int networkType = this.insertData.getInt("C1");
                    String carrier = this.insertData.getString("C3");
                    long connectionTimestamp = this.insertData.getLong("C4");
                    int maxSignalStrength = this.insertData.getInt("C6");
                    int minSignalStrength = this.insertData.getInt("C7");
                    String lac = this.insertData.getString("C8");
                    String cellId = this.insertData.getString("C9");
                    long txBytes = this.insertData.getLong("T11");
                    long rxBytes = this.insertData.getLong("T12");
                    int connectionDuration = this.insertData.getInt("TC15");
                    int signalStrengthDuration = this.insertData.getInt("TC16");
                    int withinPdMaxDl = this.insertData.getInt("TC17");
                    int withinPdMaxUl = this.insertData.getInt("TC18");
                    long scstMilliseconds = this.insertData.getLong("SCTSMILLISECONDS");
                    int inclusionAreaTime = this.insertData.getInt("TC19");
                    int exclusionAreaTime = this.insertData.getInt("TC20");
                    int musDnsTime = this.insertData.getInt("TC21");
                    boolean hasConditions = true;

                    // Records that do not come from a start-connection must pass
                    // checkConnectionConditions. On failure, a Success=false result is handled,
                    // the flag is cleared and QoS is resumed before returning, which bypasses the
                    // Function write at the end.
                    if (!isFromStartConnection) {
                        hasConditions = ConnectionTable.checkConnectionConditions( this.insertData);
                        if (!hasConditions) {
                            result.putBoolean("Success", false);
                            result.putString("MESSAGE", "Conditions For Connection insert failed");
                            result.putString("Function", function);
                            handleResult(result);
                            SdkState.setInsertPending(false);
                            ConnectionManager.resumeQos();
                            return;
                        }

                        DatabaseUtils.getSessionIndex(this.insertData.getLong("C4"));
                    } else {
                        // Start-connection inserts skip the condition check and restore
                        // ConnectionManager's ids instead.
                        ConnectionManager.restoreConnectionIds();
                    }

                    result = DataInserter.insertConnectionRow(connectionType, networkType, carrier,
                            connectionTimestamp, 0L, maxSignalStrength, minSignalStrength, lac, cellId,
                            txBytes, rxBytes, connectionDuration, signalStrengthDuration,
                            withinPdMaxDl, withinPdMaxUl, inclusionAreaTime,
                            exclusionAreaTime, musDnsTime);

                    // Copies onto the insert result the inputs that handleResult needs: the FROM_
                    // flags choose the restart event and SCTSMILLISECONDS gives its time, while
                    // C0, C1, C9 and TC15TC16 feed SdkState after a successful insert.
                    result.putBoolean("FROM_CONNECTIVITY_RECEIVER", isFromConnectivityReceiver);
                    result.putBoolean("FROM_START_CONN", isFromStartConnection);
                    result.putLong("SCTSMILLISECONDS", scstMilliseconds);
                    result.putInt("C1", networkType);
                    result.putInt("C0", connectionType);
                    result.putString("C9", cellId);
                    // Packs both durations as "a|b"; for example, 120 and 45 give "120|45".
                    result.putString("TC15TC16", String.format("%d|%d", connectionDuration, signalStrengthDuration));

                    int newConnectionId = result.getInt("CONN_ID");
                    connectionId = newConnectionId;

                    // A CONN_ID of -1 falls back to the connection table's row count, raised to 1
                    // when the table is empty, so 5 rows give id 5. The fallback only changes the
                    // local id and C6, and CONN_ID in result stays -1.
                    if (connectionId == -1) {
                        connectionId = DatabaseUtilities.getRowCount(db, DatabaseConstants.CONNECTION_TABLE);



                        if (connectionId == 0) {
                            connectionId = 1;
                        }
                    }
                    SdkState.setCurrentConnectionId(connectionId);
                    // C6 in the result is set to the previous connection's id, for example 3 when
                    // the new id is 4.
                    result.putInt("C6", connectionId - 1);

                    // Ends the previous connection with a ConnectionEnd passive test unless this
                    // is the first connection or a start-connection insert; new id 4 ends
                    // connection 3.
                    if ((!isFromStartConnection) && (connectionId != 1)) {
                        ConnectionManager.recordPassiveTest(scstMilliseconds, false, true,
                                LocationEventType.ConnectionEnd, false,
                                connectionId - 1, null);
                    }

                    // When the location has moved, app usage tracking is reset and restarted at
                    // the last known coordinates.
                    if (SdkState.getState().isLocationChanged()) {
                        AppUsageCollector.resetState();
                        AppUsageCollector.updateLocation(SdkState.getContext(), SdkState.getState().lastLatitude, SdkState.getState().lastLongitude);
                    }

                    // QoS resumes and the flag clears before handleResult runs at the end of
                    // run().
                    ConnectionManager.resumeQos();
                    SdkState.setInsertPending(false);

                } else if ((function != null) && (function.contains("QoSData"))) {
                    int ts27 = this.insertData.getInt("TQ27");
                    SdkLogger.logInfo(LOG_TAG, "*** DB INSERT - QOS data for:" + ts27 + "***");

                    // The sixteenth argument is the insert time in seconds, taken from the clock
                    // now rather than from the Bundle.
                    result = DataInserter.insertQosRow(this.insertData.getInt("CID"), this.insertData.getLong("Q0"),
                            this.insertData.getDouble("Q1"), this.insertData.getDouble("Q2"),
                            this.insertData.getString("Q3"), this.insertData.getInt("Q4"),
                            this.insertData.getInt("Q5"), this.insertData.getString("Q6"),
                            this.insertData.getString("T1"), this.insertData.getString("T2"),
                            this.insertData.getLong("T3"), this.insertData.getLong("T4"),
                            this.insertData.getLong("T5"), this.insertData.getLong("T6"),
                            this.insertData.getString("T10"),
                            UtilityFunctions.toSeconds(System.currentTimeMillis()),
                            this.insertData.getString("TQ11"), this.insertData.getLong("TQ13"),
                            this.insertData.getDouble("TQ14"), this.insertData.getDouble("TQ15"),
                            this.insertData.getInt("TQ16"), this.insertData.getLong("TQ17"),
                            this.insertData.getLong("TQ18"), this.insertData.getLong("TQ19"),
                            this.insertData.getInt("TQ20"), this.insertData.getInt("TQ21"),
                            this.insertData.getInt("TQ22"), this.insertData.getInt("TQ23"),
                            this.insertData.getInt("TQ24"), this.insertData.getLong("TQ25"),
                            this.insertData.getLong("TQ26"), this.insertData.getInt("TQ27"),
                            this.insertData.getLong("TQ28"), this.insertData.getString("TQ29"),
                            this.insertData.getString("TQ30"), this.insertData.getString("TQ31"),
                            this.insertData.getBoolean("IN_PASSIVE_MODE"));

                    // Listeners get the QoS window and throughput outcome whatever the insert
                    // returned; the Bundle keys and the broadcast extra names come from the same
                    // DefaultSettings getters.
                    broadcastQosData(this.insertData.getLong(DefaultSettings.getStartTimeKey()),
                            this.insertData.getLong(DefaultSettings.getEndTimeKey()),
                            this.insertData.getBoolean(DefaultSettings.getThroughputOccurredKey()),
                            this.insertData.getBoolean(DefaultSettings.getTestPassedKey()));
                } else if ((function != null) && (function.contains("ApplicationDataUsage"))) {
                    SdkLogger.logInfo(LOG_TAG, "*** DB INSERT - ADU data ***");

                    result = DataInserter.insertAppDataUsageRows(this.insertData.getLong("CD"),
                            this.insertData.getInt("CID"), this.insertData.getBoolean("IN_PASSIVE_MODE"),
                            this.insertData.getInt("TQ27"));
                } else {

                    // An unknown or null Function writes nothing, but a Success=false result is
                    // still handled.
                    SdkLogger.logInfo(LOG_TAG, "*** SKIP DB INSERT ERROR = UNKNOWN ***" + function);
                    result.putBoolean("Success", false);
                }

                // Function is stamped last so that handleResult can tell which path produced the
                // result.
                result.putString("Function", function);
                handleResult(result);
            }

        } catch (Exception e) {

            // An exception ends the run after logging, and the remaining steps, including
            // handleResult and flag clearing, are skipped.
            SdkLogger.logThrowable(LOG_TAG, "Error during DB Insert.", e);
        }
    }

    /**
     * A null result is ignored. A successful result whose Function is exactly "ConnectionData"
     * (equals here, unlike contains in run()) records the connection type, cell, durations and
     * generation in SdkState. Then at most one restart is chosen: FROM_START_CONN gives OnStart;
     * otherwise CONN_ID 1 from the connectivity receiver gives OnExport; otherwise, if connection
     * change is enabled, a receiver result gives ConnectionChange.
     */
    protected void handleResult(Bundle result) {
        if (result != null) {
            String function = result.getString("Function");
            SdkLogger.logInfo(LOG_TAG, " *** DB INSERT DONE: " + function + ": " + result.getString("MESSAGE") + " ***");

            if ((result.getBoolean("Success", false)) && (function != null) && (function.equals("ConnectionData"))) {
                SdkState.setLastConnectionType(result.getInt("C0"));
                SdkState.setLastCellInfo(result.getString("C9"));
                SdkState.setLastDataRecord(result.getString("TC15TC16"));
                SdkState.setLastNetworkGeneration(result.getInt("C1"));
            }

            if (result.getBoolean("FROM_START_CONN", false)) {
                ConnectionManager.resetAndRestart(LocationEventType.OnStart, result.getLong("SCTSMILLISECONDS"));
            } else {
                // CONN_ID is the insert's own value, so a -1 replaced by the row-count fallback in
                // run() never counts as 1 here; a missing key also reads as -1.
                if ((result.getInt("CONN_ID", -1) == 1) && (result.getBoolean("FROM_CONNECTIVITY_RECEIVER", false))) {
                    ConnectionManager.resetAndRestart(LocationEventType.OnExport, result.getLong("SCTSMILLISECONDS"));
                } else {
                    if ((SdkState.getState().connectionChangeEnabled) && (result.getBoolean("FROM_CONNECTIVITY_RECEIVER", false))) {
                        ConnectionManager.resetAndRestart(LocationEventType.ConnectionChange, result.getLong("SCTSMILLISECONDS"));
                    }
                }
            }
        }
    }

    /**
     * Puts the QoS window and both throughput flags as extras on an Intent carrying the configured
     * QoS action, and sends it through the shared LocalBroadcaster; being static, it needs no
     * runnable instance.
     */
    static void broadcastQosData(long startTime, long endTime, boolean throughputTestOccured, boolean qualifiedForThroughput) {
        SdkLogger.logInfo(LOG_TAG, "broadcast new QOS data ");
        Intent i = new Intent();
        i.setAction(DefaultSettings.getQosBroadcastAction());
        i.putExtra(DefaultSettings.getStartTimeKey(), startTime);
        i.putExtra(DefaultSettings.getEndTimeKey(), endTime);
        i.putExtra(DefaultSettings.getThroughputOccurredKey(), throughputTestOccured);
        i.putExtra(DefaultSettings.getTestPassedKey(), qualifiedForThroughput);
        LocalBroadcaster.getInstance(SdkState.getContext()).sendBroadcast(i);
    }
}
