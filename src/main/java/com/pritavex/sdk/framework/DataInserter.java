package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds the bundles queued for database insertion and writes the rows they describe. Each kind of
 * insert has its own static lock, so inserts of one kind are serialized without blocking the
 * others.
 */
class DataInserter {

    // ************** Classwide Locks **************** //
    // Class variable used to ensure that we do NOT enqueue multiple
    // DK checks when one already exists in the queue.
    private static boolean dkCheckRequested = false;

    // Lock to ensure that only one connection insert is being added
    // to the DB at a time
    private static final Object connectionLock = new Object();
    // Lock to ensure that only one Qos insert is being added
    // via the queue at a time
    private static final Object qosLock = new Object();
    // Lock to ensure that only one QoS insert is being added
    // to the DB at one time
    private static final Object qosRowLock = new Object();
    // Lock on Wifi queue insert
    private static final Object wifiLock = new Object();
    // Lock on App usage DB insert
    private static final Object appUsageLock = new Object();
    // Lock on App usage queue insert
    private static final Object appUsageRowLock = new Object();
    // Lock on speed test queue insert
    private static final Object throughputLock = new Object();

    private final static String LOG_TAG = "InsertDataHelper";

    /**
     * Method used to notify relevant data insertion workers that the deployment key check has previously been requested
     *
     * @param isDKCheckAlreadyRequested - Whether or not a deployment key check has previously been requested
     */
    protected static void setDkCheckRequested(boolean isDKCheckAlreadyRequested) {
        // Lets other parts of the SDK mark a check as already started, so refreshDkCheck does not
        // start another.
        dkCheckRequested = isDKCheckAlreadyRequested;
    }

    /**
     * Get total memory on the device
     *
     * @param appContext - Standard application context
     * @return - The total memory of the device
     */
    private static long getMemoryTotal(Context appContext) {
        Bundle memoryStats = StorageStats.getMemoryStats(appContext);
        return memoryStats.getLong("MEMORY_TOTAL");
    }

    /**
     * Get the total disk on the device
     *
     * @param appContext - Standard application context
     * @return - The total disk
     */
    private static long getDiskTotal(Context appContext) {
        Bundle diskStats = StorageStats.getDiskStats(appContext);
        return diskStats.getLong("DISK_TOTAL");
    }

    /**
     * *******
     * <p/>
     * Queue the insertion of the Device data
     *
     * @param uid         - The unique user id
     * @param insertStart - The start time of data collection
     * @return - True if the insert was queued, false if encountered error
     */
    static boolean insertDeviceData(String uid, long insertStart) {
        SdkLogger.logInfo(LOG_TAG, "*** Requesting DEVICE Insertion ***");

        // Create the bundle for insert
        // including device and operating system details
        String osVersion = Build.VERSION.RELEASE;
        String latLongAltTag = DeviceIdProvider.getLatLongAltTag();
        String cCode = Locale.getDefault().getCountry();
        SimConfig simConfig = SdkPreferences.getSimConfig(SdkState.getContext());
        String carrier = simConfig.getCarrierName();
        int mcc = simConfig.getMcc2();
        int mnc = simConfig.getMnc2();

        int version = Build.VERSION.SDK_INT;
        // On API 21 with restricted carrier info, carrier, MCC and MNC are all replaced by the
        // not-set value. The row then never holds a partial set of these fields.
        if (version == 21) { // Android L
            if (SdkPreferences.isCarrierInfoRestricted(SdkState.getContext())) {
                carrier = String.valueOf(TUException.getNotSetValue());
                mcc = TUException.getNotSetValue();
                mnc = TUException.getNotSetValue();
            }
        }

        // Get the SDK / App Parameters
        String sdkVersion = null;
        int sdkVersionCode = 0;
        String resolution = null;
        long memoryTotal = 0;
        long diskTotal = 0;
        String packageName = null;
        String appVersion = null;

        // Any failure resets all seven values to their defaults, including values already read, so
        // the row never mixes real and fallback values. For example, the SDK version becomes
        // "0.0.0" and the sizes become 0.
        try {
            sdkVersion = ClientInfo.getSdkVersion();
            sdkVersionCode = ClientInfo.getSdkVersionCode();
            resolution = UtilityFunctions.getScreenResolution(SdkState.getContext());
            memoryTotal = getMemoryTotal(SdkState.getContext());
            diskTotal = getDiskTotal(SdkState.getContext());
            packageName = AppInfo.getPackageName(SdkState.getContext());
            appVersion = AppInfo.getVersionNameAndCode(SdkState.getContext());
        } catch (Exception e) {
            sdkVersion = "0.0.0";
            sdkVersionCode = 0;
            resolution = "";
            memoryTotal = 0;
            diskTotal = 0;
            packageName = "";
            appVersion = "";
            SdkLogger.logThrowable(LOG_TAG, "Error inserting Dev row:" + e.getMessage(), e);
        }

        // Generate the bundle for DB insertion
        Bundle insertDev = new Bundle();
        // The Function value names which insert the queued runnable performs. Every bundle built
        // in this class sets it.
        insertDev.putString("Function", "DeviceData");
        insertDev.putString("UID", uid);
        insertDev.putString("D0", Build.MANUFACTURER);
        insertDev.putString("D1", Build.MODEL);
        insertDev.putString("D3", "Android_" + osVersion);
        insertDev.putString("T7", sdkVersion);
        insertDev.putInt("T8", sdkVersionCode);
        insertDev.putLong("T9", insertStart);
        // The creation date and T9 both carry the collection start time.
        insertDev.putLong("CD", insertStart);
        insertDev.putString("TD10", resolution);
        insertDev.putLong("TD11", memoryTotal);
        insertDev.putLong("TD12", diskTotal);
        insertDev.putString("TD13", packageName);
        insertDev.putString("TD14", appVersion);
        insertDev.putString("TD16", latLongAltTag);
        insertDev.putString("TD17", cCode);
        insertDev.putString("TD18", carrier);
        insertDev.putInt("TD19", mcc);
        insertDev.putInt("TD20", mnc);

        return DataInserter.executeInsertTask(new DbInsertRunnable(insertDev));
    }

    /**
     * Insert a new row of device data, and return whether the insert was successful
     *
     * @param uid             - The unique user id
     * @param dataManufacturer- The manufacturer of the phone / tablet that is reporting data
     * @param deviceModel     - The model of the phone / tablet that is reporting data
     * @param osVersion       - The OS version of the phone / tablet
     * @param sdkVersion      - The version of the SDK
     * @param sdkVersionCode  - The version code of the SDK
     * @param sendTime        - The timestamp that this data was sent
     * @param insertStart     - The creation time of the row
     * @param resolution      - The resolution of the phone / tablet screen
     * @param memoryTotal     - The amount of memory in total on the phone / tablet
     * @param diskTotal       - The amount of disk space in total on the phone / tablet
     * @param packageName     - The package name of the hosting application
     * @param appVersion      - The version of the hosting application
     * @param latLongAlt      - The latitude, longitude and altitude tag
     * @param cCode           - The country code / locale information
     * @param carrier         - The service provider / carrier
     * @param mcc             - The mobile country code
     * @param mnc             - The mobile network code
     * @return - Bundle that contains whether or not DB insert was successful
     */
    static Bundle insertDeviceRow(
            String uid, String dataManufacturer,
            String deviceModel, String osVersion,
            String sdkVersion, int sdkVersionCode,
            long sendTime, long insertStart,
            String resolution, long memoryTotal,
            long diskTotal, String packageName,
            String appVersion, String latLongAlt,
            String cCode, String carrier, int mcc, int mnc) {
        Bundle insertBundle = new Bundle();
        String message;
        boolean result;
        try {
            long deviceId = SdkDatabaseHelper
                    .insertRow(DeviceTable.buildContentValues(
                            uid, dataManufacturer, deviceModel,
                            osVersion, sdkVersion, sdkVersionCode,
                            sendTime, insertStart, resolution,
                            memoryTotal, diskTotal, packageName,
                            appVersion, latLongAlt, cCode,
                            carrier, mcc, mnc), DeviceTable.TABLE_NAME, "TNAT_DBTABLE_Device");
            // A returned id of -1 is treated as a failed insert. Any other id counts as success.
            if (deviceId != -1) {
                message = "SUCCESS";
                result = true;
            } else {
                message = "FAILED";
                result = false;
            }
        } catch (Exception except) {
            message = "FAILED";
            result = false;
            SdkLogger.logThrowable(LOG_TAG, "Device SQL Insert Failed", except);
        }
        insertBundle.putBoolean("Success", result);
        insertBundle.putString("MESSAGE", message);

        return insertBundle;
    }

    /**
     * ********
     * <p/>
     * Queue the insertion of the connection data into the connection table.
     *
     * @param connState          - The connection state
     * @param connTriggerTS      - The timestamp that the connect change event was triggered
     * @param answerService      - Whether the insert was requested at the start of a connection
     * @param userMadeInitialReg - Whether the insert was requested by the connectivity receiver
     * @return - Whether or not the insert was queued
     */
    static boolean insertConnectionData(NetworkInfo2 connState,
                                        long connTriggerTS, boolean answerService,
                                        boolean userMadeInitialReg) {
        // Get the connection information
        int connType = connState.getConnectionType().getRepNumber();
        int connTech = connState.getTechnology();
        String serviceProvider = connState.getServiceProvider();
        long cellServiceTS = UtilityFunctions.parseTimestampSeconds(connState.getTimestamp());
        int cellId = connState.getCellId();
        int lac = connState.getLocationAreaCode();
        String BSSID = connState.getBssid();
        String SSID = connState.getSsid();
        long dhcpResponseTime = connState.getDhcpResponseTime();
        long authTime = connState.getAuthenticationTime();
        int mcc = connState.getMcc();
        int mnc = connState.getMnc();
        int timeZone = connState.getTimeZone();
        int pci = connState.getPci();
        int cellChannel = connState.getMobileChannel();
        int wifiFrequency = connState.getWifiFrequency();
        int bsic = connState.getBsic();

        // create the bundle used for insertion
        Bundle connInsert = new Bundle();
        connInsert.putString("Function", "ConnectionData");
        connInsert.putInt("C0", connType);
        connInsert.putInt("C1", connTech);
        connInsert.putString("C3", serviceProvider);
        connInsert.putLong("C4", cellServiceTS);
        connInsert.putLong("C5", connTriggerTS);
        connInsert.putInt("C6", cellId);
        connInsert.putInt("C7", lac);
        connInsert.putString("C8", BSSID);
        connInsert.putString("C9", SSID);
        connInsert.putLong("T11", dhcpResponseTime);
        connInsert.putLong("T12", authTime);
        connInsert.putInt("TC15", mcc);
        connInsert.putInt("TC16", mnc);
        connInsert.putInt("TC17", timeZone);
        connInsert.putInt("TC18", pci);
        connInsert.putInt("TC19", cellChannel);
        connInsert.putInt("TC20", wifiFrequency);
        connInsert.putBoolean("FROM_START_CONN", answerService);
        connInsert.putBoolean("FROM_CONNECTIVITY_RECEIVER", userMadeInitialReg);
        // The trigger timestamp is stored under both C5 and this key.
        connInsert.putLong("SCTSMILLISECONDS", connTriggerTS);
        connInsert.putInt("TC21", bsic);

        return DataInserter.executeInsertTask(new DbInsertRunnable(connInsert));
    }

    /**
     * Insert a row of connection data
     *
     * @param connType            - The connection type
     * @param connTech            - The connection technology
     * @param serviceProvider     - The service provider
     * @param cellServiceTS       - The timestamp of the cell service
     * @param connTriggerTS       - The timestamp of the connection trigger
     * @param cellId              - The current cell id
     * @param lac                 - The location area code / tracking area code
     * @param BSSID               - The current BSSID of the wifi connection
     * @param SSID                - The current SSID of the wifi connection
     * @param dhcpResponseTime    - The amount of time DHCP took to complete
     * @param authTime            - The amount of time Authentication took to complete
     * @param mcc                 - The current mobile country code
     * @param mnc                 - The current mobile network code
     * @param timeZone            - The current time zone
     * @param pci                 - The phycial cell id of the primary serving cell
     * @param cellChannel         - The channel of mobile communication
     * @param wifiFrequency       - The 802.11 frequency channel
     * @param bsic                - The base station identity code
     * @return - Bundle identifying whether the insert was successful, and the id of the connection entry
     */
    static Bundle insertConnectionRow(int connType, int connTech, String serviceProvider,
                                      long cellServiceTS, long connTriggerTS, int cellId,
                                      int lac, String BSSID, String SSID,
                                      long dhcpResponseTime, long authTime, int mcc,
                                      int mnc, int timeZone, int pci,
                                      int cellChannel, int wifiFrequency, int bsic) {
        // Connection rows are written one at a time under this lock. The same applies to the id
        // returned with each row.
        synchronized (connectionLock) {
            String message;
            boolean results;
            int connId = -1;
            Bundle returnBundle = new Bundle();
            try {
                // A failed insert (-1) is still -1 after the cast, so the check below holds. The
                // id is returned under CONN_ID, which is -1 on any failure.
                connId = (int) SdkDatabaseHelper
                        .insertRow(ConnectionTable.buildContentValues(
                                connType, connTech, serviceProvider,
                                cellServiceTS, connTriggerTS, cellId,
                                lac, BSSID, SSID,
                                dhcpResponseTime, authTime, mcc,
                                mnc, timeZone, pci,
                                cellChannel, wifiFrequency, bsic),
                                ConnectionTable.TABLE_NAME, "TNAT_DBTABLE_Connection");
                if (connId != -1) {
                    message = "SUCCESS";
                    results = true;
                } else {
                    message = "FAILED";
                    results = false;
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Could not insert Connection DB items", e);
                message = "FAILED";
                results = false;
            }

            returnBundle.putBoolean("Success", results);
            returnBundle.putString("MESSAGE", message);
            returnBundle.putInt("CONN_ID", connId);
            return returnBundle;
        }
    }

    /**
     * Check if deployment key is expired, and if so refresh
     *
     * @return - Whether or not refresh is required
     */
    static boolean refreshDkCheck() {
        // While the deployment key has not expired (the expiry time is inclusive), no refresh is
        // needed. Clearing the flag here lets the next expiry start a fresh check.
        if (System.currentTimeMillis() <= ConnectionManager.getDkExpiryMs(SdkState.getContext())) {
            dkCheckRequested = false;
            return false;
        }
        // Only the first caller after expiry registers the receiver and starts the async check.
        // Later callers see the flag set and just report that a refresh is required until the
        // expiry moves forward.
        if (!dkCheckRequested) {
            dkCheckRequested = true;
            ConnectionManager.registerDkReceiver(SdkState.getContext());
            Registration.checkDeploymentKeyAsync(SdkState.getApplication(),
                    SdkState.getDeploymentKey(), false, true);
        }
        return true;
    }

    /**
     * ********
     * <p/>
     * Determine whether or not to execute the QoS insert on the current thread, or to spawn
     * off a new insert
     *
     * @param qosCont     - Contains all QOS information
     * @param inPassive   - Is this insert occurring in passive mode
     * @param qosInMain   - Whether or not to insert in the main thread (i.e. true if
     *                    don't want to do a DB insert on main thread
     * @return - Whether or not the event was logged
     */
    static boolean insertQosData(QosContainer qosCont, boolean inPassive,
                                        boolean qosInMain) {
        synchronized (qosLock) {
            // set the trigger
            int trigger = qosCont.getTrigger();

            // Declare variables
            double uploadSpeed = TUException.getHalfNotSetValue();
            double downloadSpeed = TUException.getHalfNotSetValue();
            double download1 = TUException.getHalfNotSetValue();
            double download2 = TUException.getHalfNotSetValue();
            double download3 = TUException.getHalfNotSetValue();
            double upload1 = TUException.getHalfNotSetValue();
            double upload2 = TUException.getHalfNotSetValue();
            double upload3 = TUException.getHalfNotSetValue();
            long ping1 = TUException.getHalfNotSetValue();
            long ping2 = TUException.getHalfNotSetValue();
            double ping3 = TUException.getHalfNotSetValue();
            long jitter1 = TUException.getHalfNotSetValue();
            double jitter3 = TUException.getHalfNotSetValue();
            int linkSpeed = TUException.getHalfNotSetValue();
            int rssi = TUException.getHalfNotSetValue();
            int rsrp = TUException.getHalfNotSetValue();
            int rsrq = TUException.getHalfNotSetValue();
            int rssnr = TUException.getHalfNotSetValue();
            int cqi = TUException.getHalfNotSetValue();
            int timingAdvance = TUException.getHalfNotSetValue();

            // In passive mode, every throughput, ping and jitter field keeps the half-not-set
            // value. Without throughput results, the two speeds also stay at that value.
            if (!inPassive)
            {
                if (!qosCont.hasThroughputResults())
                {
                    downloadSpeed = TUException
                            .getHalfNotSetValue();
                    uploadSpeed = TUException
                            .getHalfNotSetValue();
                } else
                {
                    uploadSpeed = qosCont.getUploadThroughput();
                    downloadSpeed = qosCont.getDownloadThroughput();
                }
                download1 = qosCont.getDownloadStat1();
                download2 = qosCont.getDownloadStat2();
                download3 = qosCont.getDownloadStat3();
                upload1 = qosCont.getUploadStat1();
                upload2 = qosCont.getUploadStat2();
                upload3 = qosCont.getUploadStat3();
                ping1 = qosCont.getPingStat1();
                ping2 = qosCont.getPingStat2();
                ping3 = qosCont.getPingStat3();
                jitter1 = qosCont.getJitterStat1();
                jitter3 = qosCont.getJitterStat3();
            }

            try {
                // Generate the connection state strings
                String sUpSampString = UtilityFunctions.formatDoubleArray(new double[] { upload2, upload3, upload1 });
                String sDownSampString = UtilityFunctions.formatDoubleArray(new double[] { download2, download3,
                        download1 });
                String sPingString = UtilityFunctions.formatDoubleArray(new double[] { ping1, ping2, ping3 });
                String sJitterString = UtilityFunctions
                        .formatDoubleArray(new double[] { ping1, jitter1, jitter3 });
                String locationArray = qosCont.getLocationArray();

                // Grab data from Location Service
                String velocity = GoogleLocationService.getLocationString();

                // get device level stats
                Bundle memoryStats = StorageStats.getMemoryStats(SdkState.getContext());
                Bundle batteryInfo = DeviceBatteryReceiver.getBatteryInfo();
                Bundle diskStats = StorageStats.getDiskStats(SdkState.getContext());

                long freeMemory = memoryStats
                        .getLong("MEMORY_FREE");
                double cpuUsage = SdkState.getCpuUsage();
                double batteryLevel = batteryInfo
                        .getDouble("BATTERY_LEVEL");
                int batteryState = (int) batteryInfo
                        .getLong("BATTERY_STATE");

                long freeDisk = diskStats
                        .getLong("DISK_FREE");

                long pktsTx = qosCont.getTxPackets();
                long pktsRx = qosCont.getRxPackets();
                long bytesTx = qosCont.getTxBytes();
                long bytesRx = qosCont.getRxBytes();
                long deltaTx = bytesTx;
                long deltaRx = bytesRx;

                // Adjust for overflow
                if (deltaTx < SdkState.getLastTxBytes()) {
                    SdkState.setLastTxBytes(deltaTx);
                }
                if (deltaRx < SdkState.getLastRxBytes()) {
                    SdkState.setLastRxBytes(deltaRx);
                }

                // get delta
                deltaTx = deltaTx
                        - SdkState.getLastTxBytes();
                deltaRx = deltaRx
                        - SdkState.getLastRxBytes();

                // Signal strength data is not recorded for the end of a connection
                if (trigger != LocationEventType.ConnectionEnd.getCode()) {
                    linkSpeed = qosCont.getLinkSpeed();
                    rssi = qosCont.getRssi();
                    // Connection types 0 or 1 with an unset link speed but a set RSSI have both
                    // fields marked not-set. Other types that report a link speed have link speed
                    // reset to half-not-set and RSSI marked not-set. Every remaining case reads
                    // the LTE-named fields instead.
                    if ((SdkState.getConnectionType() == 0
                            || SdkState.getConnectionType() == 1)
                            && linkSpeed == TUException.getHalfNotSetValue()
                            && rssi != TUException.getHalfNotSetValue()) {
                        linkSpeed = TUException.getNotSetValue();
                        rssi = TUException.getNotSetValue();
                    } else if (SdkState.getConnectionType() != 0
                            && SdkState.getConnectionType() != 1
                            && linkSpeed != TUException.getHalfNotSetValue()) {
                        linkSpeed = TUException.getHalfNotSetValue();
                        rssi = TUException.getNotSetValue();
                    } else {
                        // LTE values
                        rsrp = qosCont.getRsrp();
                        rsrq = qosCont.getRsrq();
                        rssnr = qosCont.getRssnr();
                        cqi = qosCont.getCqi();
                        timingAdvance = qosCont.getTimingAdvance();
                    }
                }
                long dltpSize = qosCont.getDownloadTestSize();
                long ultpSize = qosCont.getUploadTestSize();
                int cid = qosCont.getConnectionId();
                String dltpServer = qosCont.getDownloadServer();
                String ultpServer = qosCont.getUploadServer();
                String srServer = qosCont.getServerResponseServer();
                long sysUptime = DeviceIdProvider.getSystemUptime();

                // When true, the values are packed into a bundle and queued on the executor, and
                // the return value reports whether queuing worked. When false, the row is written
                // on this thread and the broadcast follows.
                if (qosInMain) {
                    // create the bundle representing the data to be inserted into QoS table
                    Bundle qosInsert = new Bundle();
                    qosInsert.putString("Function", "QoSData");
                    qosInsert.putInt("CID", cid);
                    qosInsert.putLong("Q0", qosCont.getTimestamp());
                    qosInsert.putDouble("Q1", uploadSpeed);
                    qosInsert.putDouble("Q2", downloadSpeed);
                    qosInsert.putString("Q3", sUpSampString);
                    qosInsert.putInt("Q4", linkSpeed);
                    qosInsert.putInt("Q5", rssi);
                    qosInsert.putString("Q6", locationArray);
                    qosInsert.putString("T1", sDownSampString);
                    qosInsert.putString("T2", sJitterString);
                    qosInsert.putLong("T3", bytesTx);
                    qosInsert.putLong("T4", pktsTx);
                    qosInsert.putLong("T5", bytesRx);
                    qosInsert.putLong("T6", pktsRx);
                    qosInsert.putString("T10", sPingString);
                    qosInsert.putLong("CD", qosCont.getCreationDate());
                    qosInsert.putString("TQ11", velocity);
                    qosInsert.putLong("TQ13", freeMemory);
                    qosInsert.putDouble("TQ14", cpuUsage);
                    qosInsert.putDouble("TQ15", batteryLevel);
                    qosInsert.putInt("TQ16", batteryState);
                    qosInsert.putLong("TQ17", freeDisk);
                    qosInsert.putLong("TQ18", deltaTx);
                    qosInsert.putLong("TQ19", deltaRx);
                    qosInsert.putInt("TQ20", rsrp);
                    qosInsert.putInt("TQ21", rsrq);
                    qosInsert.putInt("TQ22", rssnr);
                    qosInsert.putInt("TQ23", cqi);
                    qosInsert.putInt("TQ24", timingAdvance);
                    qosInsert.putLong("TQ25", dltpSize);
                    qosInsert.putLong("TQ26", ultpSize);
                    qosInsert.putInt("TQ27", trigger);
                    qosInsert.putString("TQ29", dltpServer);
                    qosInsert.putString("TQ30", ultpServer);
                    qosInsert.putString("TQ31", srServer);
                    // The timestamp, creation date and result flags are repeated under
                    // DefaultSettings keys in addition to Q0 and CD.
                    qosInsert.putLong(DefaultSettings.getQosTimestampKey(), qosCont.getTimestamp());
                    qosInsert.putLong(DefaultSettings.getQosCreationDateKey(), qosCont.getCreationDate());
                    qosInsert.putBoolean(DefaultSettings.getThroughputFlagKey(), qosCont.hasThroughputResults());
                    qosInsert.putBoolean(DefaultSettings.getServerResponseFlagKey(), qosCont.hasServerResponseResults());
                    qosInsert.putLong("TQ28", sysUptime);
                    qosInsert.putBoolean("IN_PASSIVE_MODE", inPassive);

                    return executeInsertTask(new DbInsertRunnable(qosInsert));
                } else {
                    // Get the receive time of the DB insert
                    long receiveTime = UtilityFunctions.parseTimestampSeconds(System.currentTimeMillis());

                    // Write the row to the database
                    insertQosRow(cid, qosCont.getTimestamp(), uploadSpeed, downloadSpeed,
                            sUpSampString, linkSpeed, rssi, locationArray,
                            sDownSampString, sJitterString, bytesTx, pktsTx,
                            bytesRx, pktsRx, sPingString, receiveTime, velocity,
                            freeMemory, cpuUsage, batteryLevel, batteryState,
                            freeDisk, deltaTx, deltaRx, rsrp, rsrq, rssnr,
                            cqi, timingAdvance, dltpSize, ultpSize, trigger, sysUptime,
                            dltpServer, ultpServer, srServer, inPassive);

                    // Broadcast the Qos data for instance
                    DbInsertRunnable.broadcastQosData(qosCont.getTimestamp(), qosCont.getCreationDate(),
                            qosCont.hasThroughputResults(), qosCont.hasServerResponseResults());
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Could not insert QOS row", e);
                return false;
            }
            return true;
        }
    }

    /*********
     *
     * Insert each row of the speed tests into the QoS table
     *
     * @param connId - The id of the connection ID at the time of insertion
     * @param qosTimeStamp - The time that the QoS reading was taken
     * @param uploadSpeed - The associated upload speed
     * @param downloadSpeed - The associated download speed
     * @param sUpSampString - The string holding the upload throughput samples
     * @param linkSpeed - The link speed of the wifi connection
     * @param rssi - The RSSI level of the wifi connection
     * @param locationArray - A string representing the location information
     * @param sDownSampString - The string holding the download throughput samples
     * @param sJitterString - The string holding the jitter samples
     * @param bytesTx - The number of bytes transmitted
     * @param pktsTx - The number of packets transmitted
     * @param bytesRx - The number of bytes received
     * @param pktsRx - The number of packets received
     * @param sPingString - The string holding the ping samples
     * @param receiveTime - The time that the row was received for insertion
     * @param velocity - The speed of the device
     * @param freeMemory - The free memory of the host device
     * @param cpuUsage - The CPU usage of the device
     * @param batteryLevel - The battery level
     * @param batteryState - The state of the battery, charging/etc.
     * @param freeDisk - The amount of free disk
     * @param deltaTx - The amount of delta tx since last insert
     * @param deltaRx - The amount of delta rx since last insert
     * @param rsrp - The reference signal received power
     * @param rsrq - The reference signal received quality
     * @param rssnr - The reference signal signal to noise ratio
     * @param cqi - The channel quality
     * @param timingAdvance - The timing advance
     * @param downloadTimesPacketSize - The size of the download test
     * @param uploadTimesPacketSize - The size of the upload test
     * @param qosTrigger - The trigger that occured to trigger QoS collection
     * @param sysUptime - The system uptime
     * @param dltpServer - The server that hosted the download test
     * @param ultpServer - The server that hosted the upload test
     * @param srServer - The server that hosted the server response test
     * @param inPassive - Whether or not this insert is occurring in passive mode, or active
     * @return - Returns a bundle which communicates whether or not insertion was
     *           successful, and if not why.
     */
    static Bundle insertQosRow(int connId, long qosTimeStamp,
                               double uploadSpeed, double downloadSpeed,
                               String sUpSampString, int linkSpeed, int rssi,
                               String locationArray, String sDownSampString,
                               String sJitterString, long bytesTx, long pktsTx,
                               long bytesRx, long pktsRx, String sPingString,
                               long receiveTime, String velocity, long freeMemory,
                               double cpuUsage, double batteryLevel, int batteryState,
                               long freeDisk, long deltaTx, long deltaRx,
                               int rsrp, int rsrq, int rssnr, int cqi,
                               int timingAdvance, long downloadTimesPacketSize,
                               long uploadTimesPacketSize, int qosTrigger, long sysUptime,
                               String dltpServer, String ultpServer, String srServer,
                               boolean inPassive) {
        String message = "";

        synchronized (qosRowLock) {
            Bundle resultBundle = new Bundle();

            // Sanity check the item
            boolean passedFilter = ConnectionManager
                    .isTestWithinWindow(qosTimeStamp, qosTrigger);
            // Rows that fail the sanity filter return before any baseline update or write.
            if (!passedFilter) {
                message = "QOS DROPPED - Failed to pass sanity filter - Trigger: " + qosTrigger;
                SdkLogger.logDebug(LOG_TAG, message);
                resultBundle.putBoolean("Success", false);
                resultBundle.putString("MESSAGE", message);
                return resultBundle;
            }

            // Acquire the connection ID
            if (qosTrigger == LocationEventType.ConnectionEnd.getCode()
                    || qosTrigger == LocationEventType.ExportStart.getCode()) {
                long connTSDBEntry = ConnectionTable
                        .getLongValue(connId, "C5");
                // For ConnectionEnd and ExportStart, the id is kept only if that connection row's
                // C5 trigger timestamp equals this QoS timestamp. Otherwise the row is dropped
                // below as unmatched.
                if (connTSDBEntry != qosTimeStamp)
                    connId = -1;
            } else if (qosTrigger == LocationEventType.ConnectionChange.getCode()
                    || qosTrigger == LocationEventType.LocationChange.getCode()) {
                connId = ConnectionManager
                        .resolveConnectionId(qosTimeStamp, connId, false);
            } else {
                connId = ConnectionManager
                        .resolveConnectionId(qosTimeStamp, connId, inPassive);
            }
            // A row with no valid connection id is never written. The byte baseline is not moved
            // either.
            if (connId == -1) {
                message = "QOS DROPPED - FAILED to validate connection ID - Trigger: " + qosTrigger;
                SdkLogger.logInfo(LOG_TAG, message);
                resultBundle.putBoolean("Success", false);
                resultBundle.putString("MESSAGE", message);
                return resultBundle;
            }

            if (qosTrigger == LocationEventType.OnStop.getCode()) {
                DatabaseUtils.getSessionIndex(qosTimeStamp);
            }

            // update the deltas only if we pass all filters
            SdkState.setLastTxBytes(bytesTx);
            SdkState.setLastRxBytes(bytesRx);

            // Write the row to the database
            boolean results = false;
            try {
                SdkDatabaseHelper
                        .insertRow(QosTable.toContentValues(
                                connId, qosTimeStamp, uploadSpeed, downloadSpeed,
                                sUpSampString, linkSpeed, rssi, locationArray,
                                sDownSampString, sJitterString, bytesTx, pktsTx,
                                bytesRx, pktsRx, sPingString, receiveTime, velocity, freeMemory,
                                cpuUsage, batteryLevel, batteryState, freeDisk,
                                deltaTx, deltaRx, rsrp, rsrq, rssnr, cqi,
                                timingAdvance, downloadTimesPacketSize,
                                uploadTimesPacketSize, qosTrigger, sysUptime,
                                dltpServer, ultpServer, srServer), QosTable.TABLE_NAME, "TNAT_DBTABLE_QoS");
                results = true;
                message = "SUCCESS";
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Could not insert QoS items into DB", e);
                message = "FAILED";
            }
            // set the result message
            resultBundle.putBoolean("Success", results);
            resultBundle.putString("MESSAGE", message);

            return resultBundle;
        }
    }

    /*********
     *
     * Insert the first 10 available WiFi BSSIDs into the database
     *
     * @param wifiLevelBundle - The bundle containing WiFi scan results
     * @param locationString - A string representing the location information
     * @param unixTimeStamp - A current timestamp to use for the wifi rows
     * @return - Contains message as to whether or not the insertion was successful
     */
    static Bundle insertWifiData(Bundle wifiLevelBundle, String locationString, long unixTimeStamp) {
        synchronized (wifiLock) {
            String message;
            boolean results;
            Bundle returnBundle = new Bundle();
            try{
                // insert the first 10 wifi access points
                DataInserter insertHelper = new DataInserter();
                ArrayList<ScanResult> levels =
                        wifiLevelBundle
                                .getParcelableArrayList("ScanResults");
                // An empty or missing scan list sets only MESSAGE. Reading Success from this
                // bundle then yields the Bundle default of false.
                if (levels == null || levels.size() == 0) {
                    message = "No Access Points Detected";
                    returnBundle.putString("MESSAGE", message);
                } else {
                    // Write Wifi to DB
                    if (insertHelper
                            .insertWifiScanResults(levels, unixTimeStamp, locationString)) {
                        results = true;
                        message = "Wifi Data Inserted";
                    } else {
                        results = false;
                        message = "Could not input wifi data into DB";
                    }
                    returnBundle.putBoolean("Success", results);
                    returnBundle.putString("MESSAGE", message);
                }
            } catch (Exception e){
                SdkLogger.logThrowable(LOG_TAG, "Error sending data to Asyc for Wifi insertion.", e);
                returnBundle.putBoolean("Success", false);
            }
            return returnBundle;
        }
    }

    /**
     * Insert or update the application data usage for all applications on the device
     *
     * @param requestTs - The request timestamp for when the request was initiated
     * @param connection - The connection ID
     * @param inPassiveMode - Whether in active or passive mode
     * @param type - The trigger of the app data usage insertion
     * @return - Bundle detailing whether or not the insert was successful, and if not, why
     */
    static Bundle insertAppDataUsageRows(long requestTs, int connection,
                                                boolean inPassiveMode, int type) {
        String message;
        boolean result;
        synchronized (appUsageLock) {
            Bundle returnBundle = new Bundle();
            int connId = -1;

            if (type == LocationEventType.ConnectionEnd.getCode()) {
                long executeTs = ConnectionTable
                        .getLongValue(connection, "C5");
                // The id is accepted only when the stored C5 trigger timestamp of that connection
                // matches the request timestamp. Otherwise connId stays -1.
                if (executeTs == requestTs)
                    connId = connection;
            } else if (type == LocationEventType.ConnectionChange.getCode()) {
                connId = ConnectionManager
                        .resolveConnectionId(requestTs, connection, false);
            } else {
                connId = ConnectionManager
                        .resolveConnectionId(requestTs, connection, inPassiveMode);
            }

            // Sanity check the connection
            connId = ConnectionManager.resolveConnectionId(requestTs, connId, inPassiveMode);
            if (connId == -1) {
                message = "ADU insert DROPPED for connection ID: " + connId;
                SdkLogger.logWarning(LOG_TAG, message);
                returnBundle.putBoolean("Success", false);
                returnBundle.putString("MESSAGE", message);
                return returnBundle;
            }

            List<AppUsageRecord> appDataUsageList = AppUsageCollector
                    .getTopApplications(
                            SdkState.getContext(),
                            SdkState.getConfig().exportErrorLogsWithData,
                            SdkState.getConfig().systemAppsToInclude,
                            SdkState.getConfig().numberOfAppsToTrack);
            // A null list from the collector skips all writes and reports failure.
            if (appDataUsageList != null) {
                try {
                    // Run through the entire dataset to determine if update or insert
                    Bundle usageIds = AppDataUsageTable
                            .loadIdsForConnection(connId);

                    for (AppUsageRecord usageRecord : appDataUsageList) {
                        ContentValues cVals = AppDataUsageTable.buildContentValues(
                                requestTs, connId, usageRecord.getAppName(),
                                usageRecord.getPackageName(),
                                usageRecord.getUploadDelta(),
                                usageRecord.getDownloadDelta(),
                                usageRecord.getUploadBytes(),
                                usageRecord.getDownloadBytes(),
                                usageRecord.getForegroundUptime(),
                                usageRecord.getTotalUptime(),
                                usageRecord.getFirstInstallTime(),
                                usageRecord.getLastUpdateTime());

                        // The bundle maps package name to an existing row id for this connection.
                        // A missing key yields -1, so the record is inserted; otherwise the
                        // existing row is updated in place.
                        int existingAppUsageRecord = usageIds.getInt(
                                usageRecord.getPackageName(), -1);

                        // if the existing app usage record does not exist
                        if (existingAppUsageRecord == -1) {
                            // Record is new for this connection ID, just insert
                            SdkDatabaseHelper.insertRow(cVals,
                                    AppDataUsageTable.TABLE_NAME, "TNAT_DBTABLE_AppDataUsage");
                        } else {
                            // Record exists for this app, update it
                            AppDataUsageTable.updateRecord(cVals,
                                    existingAppUsageRecord);
                        }

                        // Add the package name to the skip list so
                        // it does not continuosly try to query for this data
                        if (Build.VERSION.SDK_INT > 25) {
                            AppUsageCollector
                                    .getExcludedPackages().add(usageRecord.getPackageName());
                        }
                    }
                    result = true;
                    message = "SUCCESS";
                } catch (Exception e) {
                    result = false;
                    message = "FAILED";
                    SdkLogger.logThrowable(LOG_TAG,
                            "Could not insert Application Data Usage items into DB", e);
                }
            } else {
                result = false;
                message = "Android O+ - insert skipped.";
            }

            // set the result message
            returnBundle.putBoolean("Success", result);
            returnBundle.putString("MESSAGE", message);
            return returnBundle;
        }
    }

    /**
     * Determine whether or not to execute the app data usage insertion on the current
     * thread, or to spawn off in a new insert thread
     *
     * @param executeTs     - Timestamp of the request
     * @param connectionId  - Connection ID that this request is to be associated with
     * @param appDataInMain - Determine whether or not to create a thread for ADU data
     * @param inPassiveMode - Whether active or passive collection
     * @param type - The trigger of the insertion
     * @return - Returns whether or not the insertion was successfully spawned
     */
    static boolean requestAppDataUsageInsert(long executeTs,
            int connectionId, boolean appDataInMain, boolean inPassiveMode, int type) {
        synchronized (appUsageRowLock) {
            // A zero timestamp is replaced by the current normalized time before either path uses
            // it.
            if (executeTs == 0)
                executeTs = UtilityFunctions.parseTimestampSeconds(System.currentTimeMillis());
            // When true, the request is queued with only its parameters, and collection happens
            // later on the executor. When false, collection and writing run on this thread while
            // this lock is held.
            if (appDataInMain) {
                SdkLogger.logInfo(LOG_TAG, "*** Requesting ADU Insertion ***");
                // Create the bundle for insert
                Bundle insertUsage = new Bundle();
                insertUsage.putString("Function", "ApplicationDataUsage");
                insertUsage.putLong("CD", executeTs);
                insertUsage.putInt("CID", connectionId);
                insertUsage.putBoolean("IN_PASSIVE_MODE", inPassiveMode);
                insertUsage.putInt("TQ27", type);
                return DataInserter
                        .executeInsertTask(new DbInsertRunnable(insertUsage));
            } else {
                insertAppDataUsageRows(executeTs,
                        connectionId, inPassiveMode, type);
                return true;
            }
        }
    }

    /* ************************ DATA INSERTION THROUGH QUEUE ********************* */

    private TestConfig pickRandomThroughputTest() {
        try {
            // When no configs are held yet, they are built from stored preferences on top of the
            // defaults and cached in SdkState. If they are still empty after this, no test is
            // chosen.
            if (SdkState.getTestConfigs() == null
                    || SdkState.getTestConfigs().isEmpty()) {
                String throughputTestInfo = TestSizePreferences.getFullConfig(
                        SdkState.getContext(), null);
                // parse configs
                SdkState.setTestConfigs(ConfigurationContainer.parseDynamicConfigs(
                        throughputTestInfo, ConfigurationContainer.getDefaultTestConfig()));
            }

            // Number of attempts to find an eligible test
            int tests;
            if (SdkState.getTestConfigs() == null
                    || SdkState.getTestConfigs().isEmpty()) {
                return null;
            } else {
                // The working copy is the only thing the removals below act on. The lists in
                // SdkState's configuration stay intact for later calls.
                Map<String, List<TestConfig>> testMapCopy = copyTestMap(SdkState
                                                                                .getTestConfigs());
                tests = SdkState.getTestConfigs().size();

                // pick a random type of test on each attempt
                for (int i = 0; i < tests; i++) {
                    int testKey = new Random().nextInt(
                            testMapCopy.size());
                    List<String> TestKeyList = new ArrayList<String>(
                            testMapCopy.keySet());
                    // Get a key
                    if (TestKeyList.isEmpty())
                        return null;
                    String key = TestKeyList.get(testKey);
                    List<TestConfig> testList = new ArrayList<TestConfig>(
                            testMapCopy.get(key));
                    // Run the test if it meets all configurations
                    for (int j = 0; j < testList.size(); j++) {
                        if (isTestEligible(testList
                                .get(j)))
                            return testList.get(j);

                        // remove the test from the entry set
                        testMapCopy.get(key).remove(testList.get(j));
                        if (testMapCopy.get(key).size() == 0)
                            testMapCopy.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logInfo(LOG_TAG, "Error trying to find a random test: "
                    + e.getMessage());
        }

        return null;
    }

    /**
     * Create a copy of the map with copied test lists
     *
     * @param defaultMap - The map that is to be copied
     * @return - The copy of the passed in map
     */
    private static Map<String, List<TestConfig>> copyTestMap(
            Map<String, List<TestConfig>> defaultMap) {
        // Every value list is copied into a new ArrayList. Removing tests from the result
        // therefore leaves the lists in the source map unchanged. Only the lists are new; the
        // TestConfig objects are shared.
        Map<String, List<TestConfig>> copyMap = new HashMap<String, List<TestConfig>>();
        for (Map.Entry<String, List<TestConfig>> entry : defaultMap
                .entrySet())
            copyMap.put(entry.getKey(),
                        new ArrayList<TestConfig>(entry.getValue()));

        return copyMap;
    }

    /**
     * Queues a throughput test or a server response test, or records a basic QoS row
     * when neither test is due
     *
     * @param qosTrigger    - The trigger that caused this QoS item to occur
     * @param qosTimestamp  - The timestamp of QoS trigger
     * @param doingTpTests  - Whether or not throughput tests may be performed
     * @param signalInfo    - Signal strength information for when this test was run
     * @return - False if an error occurred, true otherwise
     */
    boolean queueThroughputTests(boolean doingTpTests, int qosTrigger,
                                 long qosTimestamp, Bundle signalInfo) {

        synchronized (throughputLock) {
            TestConfig testToInsert = null;
            try {
                // determine whether or not to run a test by checking if we are due
                if (doingTpTests
                        && NetworkFilter.isDue(SdkState.getContext(),
                                               UtilityFunctions.parseTimestampSeconds(
                                                       qosTimestamp), true))
                    testToInsert = pickRandomThroughputTest();

                // handles throughput tests
                if (testToInsert != null) {
                    // Only one of the three outcomes below applies, and its log line records the
                    // queuing time.
                    SdkLogger.logInfo(LOG_TAG, "Adding to Queue: Throughput test at time: "
                            + System.currentTimeMillis());

                    ThroughputTestTask tpTestObj = new ThroughputTestTask(
                            qosTrigger, qosTimestamp, testToInsert, signalInfo);
                    ReportSender.dispatchIfAllowed(tpTestObj, "THROUGHPUT_TEST");
                } else {
                    // run server response test if it is due
                    TestConfig srt = ConfigurationContainer.getDefaultTestConfig();
                    if (NetworkFilter.isTestDue(srt, SdkState.getContext(),
                                                UtilityFunctions.parseTimestampSeconds(
                                                        qosTimestamp),
                                                false)) {
                        SdkLogger.logInfo(LOG_TAG, "Adding to Queue: Server Response test at time: "
                                + System.currentTimeMillis());

                        ServerResponseTestTask srtObj = new ServerResponseTestTask(
                                qosTrigger, qosTimestamp, srt, signalInfo);
                        ReportSender.dispatchIfAllowed(srtObj, "SERVER_RESPONSE_TEST");
                    } else {
                        // if we are not running either test, make sure that we insert
                        // a basic QoS row in our DB
                        int connId = ConnectionManager
                                .getConnectionId();
                        ConnectionManager.recordPassiveTest(
                                qosTimestamp, false, true,
                                LocationEventType
                                        .fromCode(qosTrigger),
                                false, connId, signalInfo);
                    }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG,
                        "Error occurred while doing QoS with. Had_TP?: " + String.valueOf(doingTpTests), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to determine if the test is eligible or not
     *
     * @param tests - The test containers
     * @return - True if can run test, false if cannot
     */
    private boolean isTestEligible(TestConfig tests) {
        // A test is eligible only with Wi-Fi or mobile connected. It must also pass the network
        // filter and the location filter, have its window elapsed, and be within quota. Evaluation
        // stops at the first check that fails.
        return ((ConnectionInformation
                         .isOnWifi(SdkState.getContext())
                 || ConnectionInformation
                         .isOnMobile(SdkState.getContext()))
                && NetworkFilter
                           .passesNetworkFilter(tests)
                && UtilityFunctions.isLocationInFilter(
                UtilityFunctions
                        .parseLocationFilter(tests.getLocationFilter()),
                true, null)
                && UsageQuota
                           .isWindowElapsed(SdkState.getContext(),
                                            UtilityFunctions.parseTimestampSeconds(
                                                    System.currentTimeMillis()),
                                            tests)
                && UsageQuota.isWithinQuota(
                SdkState.getContext(),
                tests));
    }

    /**
     * Insert only the first 10 scan results
     *
     * @param scanResults -The list of wifi scan results
     * @param timeStamp   - The time at which the data was collected
     * @param locationDetails - Location information string
     * @return boolean describing the successful insertion or failure
     */
    private boolean insertWifiScanResults(List<ScanResult> scanResults,
                                                 long timeStamp,
                                                 String locationDetails) {
        boolean results = false;
        try {
            int visSize = scanResults.size();
            int defaultDetect = 10;
            // At most 10 rows are written, taken in list order. Four results give 4 rows; 25
            // results give the first 10.
            if (visSize < defaultDetect)
                defaultDetect = visSize;
            // An exception partway through leaves the rows already written in place and returns
            // false.
            for (int i = 0; i < defaultDetect; i++) {
                ScanResult entry = scanResults.get(i);
                SdkDatabaseHelper
                        .insertRow(
                                WifiVisibilityTable.toContentValues(timeStamp,
                                                                    entry.BSSID, entry.SSID, entry.level,
                                                                    entry.frequency, locationDetails, entry.capabilities),
                                WifiVisibilityTable.TABLE_NAME, "TNAT_DBTABLE_WifiVisibility");
            }
            results = true;
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Could not insert Wifi items into DB", e);
        }
        return results;
    }

    /**
     * Used to execute the DB Insert task, handles error msgs, etc
     *
     * @param taskToExecute - The runnable for data insertion
     * @return - Whether or not the thread was spawned
     */
    protected static boolean executeInsertTask(DbInsertRunnable taskToExecute) {
        // Any exception while submitting the task, such as a rejected execution, is logged and
        // returns false. The task is then never run.
        try {
            SdkState.getExecutor().execute(taskToExecute);
            return true;
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error while spawning thread - ES.", e);
            return false;
        }
    }

    // Used to hold a generated throughput test that is to be executed
    public static class ThroughputTestTask implements Runnable {

        // Management variables
        int triggerType = -1;
        long requestTimestamp = 0;
        TestConfig testToRun = null;
        Bundle signalInfo = null;

        /**
         * @param trigger      - The trigger that caused this QoS item to occur
         * @param qosTimestamp - The timestamp of QoS trigger
         * @param tpTest       - The throughput test that is to be run in this task
         * @param signalInfo   - The signal strength information for when this test is run
         */
        ThroughputTestTask(int trigger, long qosTimestamp,
                                  TestConfig tpTest, Bundle signalInfo) {
            this.triggerType = trigger;
            this.requestTimestamp = qosTimestamp;
            this.testToRun = tpTest;
            this.signalInfo = signalInfo;
        }

        @Override
        public void run() {
            if (testToRun != null) {
                // Do not allow throughput tests to run if the deployment key check is due,
                // or if the current request timestamp is less than the last export time
                if (DataInserter.refreshDkCheck())
                    return;
                else if (triggerType == LocationEventType.OnStart.getCode()
                        || triggerType == LocationEventType.ConnectionChange.getCode()) {
                    // OnStart and ConnectionChange requests older than the last export time are
                    // dropped. Other triggers run regardless of their age.
                    if (requestTimestamp < SdkState.getLastExportTime())
                        return;
                }
                try {
                    // The id is read before the test starts, so the result is tied to the
                    // connection that was current at launch.
                    int connId = ConnectionManager.getConnectionId();
                    // When the runner returns false, usage is recorded and a plain QoS row is
                    // still written for this trigger.
                    if (!NetworkTestRunner.runThroughputTest(
                            SdkState.getContext(),
                            TestType.fromId(Integer.parseInt(testToRun.getTestTypeId())))) {
                        UsageQuota.recordUsage(SdkState.getContext(),
                                               testToRun);

                        ConnectionManager.recordPassiveTest(requestTimestamp, false, true,
                                LocationEventType.fromCode(triggerType),
                                false, connId, signalInfo);
                    } else {
                        // record the time this test was run
                        TestSizePreferences.saveLastTestTime(SdkState.getContext(),
                                testToRun.getTestId(), UtilityFunctions.parseTimestampSeconds(System.currentTimeMillis()));
                        // record result
                        if (!NetworkState.isSuspended()) {
                            ThroughputRunner.runThroughputTest(testToRun, connId,
                                    triggerType, signalInfo);
                        }
                    }
                } catch (TUException e) {
                    SdkLogger.logThrowable(LOG_TAG, " throughput test error1 ", e);
                } catch (InterruptedException e) {
                    SdkLogger.logThrowable(LOG_TAG, " throughput test error2 ", e);
                } catch (Exception e) {
                    SdkLogger.logThrowable(LOG_TAG, " throughput test error3 ", e);
                }
            }
        }

    }

    // Used to hold a generated server response test that is to be executed
    public static class ServerResponseTestTask implements Runnable {

        // Management variables
        int triggerType = -1;
        long requestTimestamp = 0;
        TestConfig testToRun = null;
        Bundle signalInfo = null;

        /**
         * @param trigger      - The trigger that caused this QoS item to occur
         * @param qosTimestamp - The timestamp of QoS trigger
         * @param srt          - The server response test that is to be run in this task
         * @param signalInfo   - The signal strength information for when this test is run
         */
        ServerResponseTestTask(int trigger, long qosTimestamp,
                                      TestConfig srt, Bundle signalInfo) {
            this.triggerType = trigger;
            this.requestTimestamp = qosTimestamp;
            this.testToRun = srt;
            this.signalInfo = signalInfo;
        }

        @Override
        public void run() {
            try {
                if (testToRun != null) {
                    // Do not allow server response tests to run if the deployment key check is due,
                    // or if the current request timestamp is less than the last export time
                    if (DataInserter.refreshDkCheck())
                        return;
                    else if (triggerType == LocationEventType.OnStart.getCode()
                            || triggerType == LocationEventType.ConnectionChange.getCode()) {
                        if (requestTimestamp < SdkState.getLastExportTime())
                            return;
                    }
                    int serverResponseID = DatabaseUtilities.getLastId(
                            SdkState.getDatabase(),
                            DatabaseConstants.SERVER_RESPONSE_TABLE);
                    // A last id of 0 is raised to 1, so the id passed on is always at least 1.
                    if (serverResponseID == 0)
                        serverResponseID = 1;
                    // Count and timeout are parsed from config strings. A non-numeric value throws
                    // NumberFormatException, which ends in the generic catch with nothing written.
                    if (!NetworkTestRunner.runServerResponseTest(SdkState
                                                                         .getContext(),
                                                                 Integer.parseInt(testToRun
                                                                                          .getTestCount()),
                                                                 Integer.parseInt(testToRun
                                                                                          .getTestTimeout()))) {
                        int connId = ConnectionManager
                                .getConnectionId();
                        ConnectionManager.recordPassiveTest(requestTimestamp, false, true,
                                LocationEventType.fromCode(triggerType),
                                false, connId, signalInfo);

                    } else {

                        // update QoS of server response id
                        if (!NetworkState.isSuspended()) {
                            ThroughputRunner.runServerResponseTest(testToRun, serverResponseID,
                                    triggerType, signalInfo);
                        }
                    }
                }
            } catch (TUException e) {
                SdkLogger.logThrowable(LOG_TAG, " server Response Runnable error1 ", e);
            } catch (InterruptedException e) {
                SdkLogger.logThrowable(LOG_TAG, " server Response Runnable error2 ", e);
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, " server Response Runnable error3 ", e);
            }
        }

    }
}
