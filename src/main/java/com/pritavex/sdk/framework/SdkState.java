package com.pritavex.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's process-wide state: its context, configuration, database handles, executors and timers,
 * and what it knows of the current connection. An instance (getState / getInstance) holds the
 * collection state: the user's consent and the last location.
 */
class SdkState {

    private static Context context;
    private static Application application;
    private static ConfigurationContainer config;
    private static ConfigState configState;
    private static SQLiteDatabase database;
    private static SdkDatabaseHelper databaseHelper;
    private static final ExecutorService workerExecutor = Executors.newFixedThreadPool(4);
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    private static Timer dataCollectionTimer = new Timer();
    private static Timer exportTimer = new Timer();
    private static String deploymentKey = "";
    private static SdkState state = new SdkState();
    private static GoogleLocationService locationService;
    private static TelephonyStateListener phoneStateListener;
    private static ActivityBackgroundCheck lifecycleCallbacks;
    private static BroadcastReceiver wifiScanReceiver;
    private static Map<String, List<TestConfig>> testConfigs;
    private static NetworkInfo2 lastConnectionInfo;
    private static volatile boolean running, initialized, exporting, repairing, callbacksRegistered,
            insertPending, loggerReady, stopRequested, archiving;
    private static long lastConnectionTime, lastTxBytes, lastRxBytes;
    private static int connectionId, connectionType = NetworkType2.Unknown.getRepNumber(), storageStats, networkGeneration;
    private static String lastCellInfo, lastDataRecord;

    ConfigStore.ConsentResult consent = ConfigStore.ConsentResult.UNKNOWN;
    boolean connectionChangeEnabled;
    double lastLatitude;
    double lastLongitude;
    private boolean locationChanged;

    /**
     * The collection state from the stored consent and configuration.
     */
    static SdkState create(Context context) {
        SdkState created = new SdkState();
        created.consent = ConfigStore.getTrafficStatus();
        created.connectionChangeEnabled = config != null && config.qosTestOnConnectivityChange;
        created.lastLatitude = GoogleLocationService.getLatitude();
        created.lastLongitude = GoogleLocationService.getLongitude();
        created.locationChanged = created.lastLatitude != state.lastLatitude || created.lastLongitude != state.lastLongitude;
        return created;
    }

    boolean isCollectionEnabled() {
        return consent != ConfigStore.ConsentResult.NO;
    }

    boolean isEnabled() {
        return isCollectionEnabled();
    }

    boolean isLocationChanged() {
        return locationChanged;
    }

    static SdkState getState() {
        return state;
    }

    static SdkState getInstance() {
        return state;
    }

    static void setState(SdkState sdkState) {
        state = sdkState;
    }

    static Context getContext() {
        return context;
    }

    static Context getAppContext() {
        return context;
    }

    static void setApplicationContext(Context appContext) {
        context = appContext;
    }

    static Application getApplication() {
        return application;
    }

    static void setApplication(Application app) {
        application = app;
        context = app.getApplicationContext();
    }

    static ConfigurationContainer getConfig() {
        return config;
    }

    static ConfigurationContainer getConfiguration() {
        return config;
    }

    static ConfigurationContainer getSettings() {
        return config;
    }

    static void setConfig(ConfigurationContainer configuration) {
        config = configuration;
    }

    static ConfigState getConfigState() {
        return configState;
    }

    static void setConfigState(ConfigState state) {
        configState = state;
    }

    static SQLiteDatabase getDatabase() {
        return database;
    }

    static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    static SdkDatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    static SdkDatabaseHelper getDbHelper() {
        return databaseHelper;
    }

    static void setDatabaseHelper(SdkDatabaseHelper helper) {
        databaseHelper = helper;
    }

    static ExecutorService getExecutor() {
        return workerExecutor;
    }

    static ExecutorService getExecutorService() {
        return workerExecutor;
    }

    static ExecutorService getWorkerExecutor() {
        return workerExecutor;
    }

    static ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    static Timer getDataCollectionTimer() {
        return dataCollectionTimer;
    }

    static void setDataCollectionTimer(Timer timer) {
        dataCollectionTimer = timer;
    }

    static Timer getExportTimer() {
        return exportTimer;
    }

    static void setExportTimer(Timer timer) {
        exportTimer = timer;
    }

    static String getDeploymentKey() {
        return deploymentKey;
    }

    static void setDeploymentKey(String key) {
        deploymentKey = key == null ? "" : key;
    }

    static GoogleLocationService getLocationService() {
        return locationService;
    }

    static GoogleLocationService getLocationProvider() {
        return locationService;
    }

    static void setLocationService(GoogleLocationService service) {
        locationService = service;
    }

    static long getLastLocationTime() {
        return GoogleLocationService.getLocationTime();
    }

    static TelephonyStateListener getPhoneStateListener() {
        return phoneStateListener;
    }

    static void setPhoneStateListener(TelephonyStateListener listener) {
        phoneStateListener = listener;
    }

    /** The network type last seen with a signal, as a rep number. */
    static int getSignalStrength() {
        return networkGeneration;
    }

    static ActivityBackgroundCheck getLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityBackgroundCheck();
        }
        return lifecycleCallbacks;
    }

    static boolean areCallbacksRegistered() {
        return callbacksRegistered;
    }

    static boolean isCallbacksRegistered() {
        return callbacksRegistered;
    }

    static void setCallbacksRegistered(boolean registered) {
        callbacksRegistered = registered;
    }

    static boolean isInBackground() {
        return lifecycleCallbacks != null && lifecycleCallbacks.getBackground();
    }

    static BroadcastReceiver getWifiScanReceiver() {
        if (wifiScanReceiver == null) {
            wifiScanReceiver = new WifiScanReceiver(System.currentTimeMillis());
        }
        return wifiScanReceiver;
    }

    static Map<String, List<TestConfig>> getTestConfigs() {
        return testConfigs;
    }

    static void setTestConfigs(Map<String, List<TestConfig>> configs) {
        testConfigs = configs;
    }

    static NetworkInfo2 getLastConnectionInfo() {
        return lastConnectionInfo;
    }

    static void setLastConnectionInfo(NetworkInfo2 info) {
        lastConnectionInfo = info;
    }

    static long getLastConnectionTime() {
        return lastConnectionTime;
    }

    static void setLastConnectionTime(long time) {
        lastConnectionTime = time;
    }

    static int getConnectionId() {
        return connectionId;
    }

    static void setCurrentConnectionId(int id) {
        connectionId = id;
    }

    static int getConnectionType() {
        return connectionType;
    }

    static void setLastConnectionType(int type) {
        connectionType = type;
    }

    static void setLastNetworkGeneration(int generation) {
        networkGeneration = generation;
    }

    static void setLastCellInfo(String cellInfo) {
        lastCellInfo = cellInfo;
    }

    static void setLastDataRecord(String record) {
        lastDataRecord = record;
    }

    static long getLastTxBytes() {
        return lastTxBytes;
    }

    static void setLastTxBytes(long bytes) {
        lastTxBytes = bytes;
    }

    static long getLastRxBytes() {
        return lastRxBytes;
    }

    static void setLastRxBytes(long bytes) {
        lastRxBytes = bytes;
    }

    static long getLastExportTime() {
        return PreferenceHelper.getLastExportTime(context);
    }

    static int getStorageStats() {
        return storageStats;
    }

    static void setStorageStats(int stats) {
        storageStats = stats;
    }

    /**
     * The share of the CPU this process has used since it started, in percent.
     */
    static double getCpuUsage() {
        long elapsed = android.os.SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime();
        return elapsed <= 0 ? 0 : 100.0 * android.os.Process.getElapsedCpuTime() / elapsed;
    }

    /**
     * The mobile network as "mccmnc|operator name".
     */
    static String getMobileNetworkId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator() + "|" + tm.getNetworkOperatorName();
    }

    static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    static boolean isRunning() {
        return running;
    }

    static boolean isSdkRunning() {
        return running;
    }

    static boolean isRegistered() {
        return running;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    static boolean isExporting() {
        return exporting;
    }

    static boolean isMidExport() {
        return exporting;
    }

    static void setExporting(boolean isExporting) {
        exporting = isExporting;
    }

    static boolean isArchiving() {
        return archiving;
    }

    static boolean isMidArchive() {
        return archiving;
    }

    static void setArchivingInProgress(boolean isArchiving) {
        archiving = isArchiving;
    }

    static boolean isRepairing() {
        return repairing;
    }

    static void setRepairing(boolean isRepairing) {
        repairing = isRepairing;
    }

    /** Set while the first connection row is being written; the insert clears it (setInsertPending). */
    static boolean isInsertingFirstConnection() {
        return insertPending;
    }

    static void setInsertingFirstConnection(boolean inserting) {
        insertPending = inserting;
    }

    static void setInsertPending(boolean pending) {
        insertPending = pending;
    }

    static boolean isLoggingEnabled() {
        return loggerReady;
    }

    static void setLoggerReady(boolean ready) {
        loggerReady = ready;
    }

    static void setStopRequested(boolean requested) {
        stopRequested = requested;
    }
}
