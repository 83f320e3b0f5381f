package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import standin.EchoServer;
import standin.MeasurementServer;

/**
 * Behind the licence, on Wi-Fi with a location fix from a connected location client: the started
 * SDK records the connection, its timers run the throughput and server-response tests against the
 * stand-ins and store their QoS rows with the battery and the location; a Wi-Fi scan is stored as
 * visibility rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionRunTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MeasurementServer server;
    private EchoServer echo;

    @Before
    public void setUp() throws Exception {
        server = new MeasurementServer(8089);
        echo = new EchoServer(10050);
        SdkState.setApplicationContext(context);
        SdkState.setApplication(RuntimeEnvironment.getApplication());
        SdkState.setDeploymentKey("dk");
        Registration.storeExpirationTime(context, System.currentTimeMillis() / 1000 + 3600);
        assertTrue(DatabaseUtils.initializeDatabases(true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        UtilityFunctions.initialize(context);
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 50000, 50000);
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    @After
    public void tearDown() throws Exception {
        SdkState.setRunning(false);
        DeviceBatteryReceiver.unregisterReceiver(context);
        SdkState.getDataCollectionTimer().cancel();
        SdkState.setDataCollectionTimer(new Timer());
        setLocationClient(null);
        server.stop();
        echo.stop();
        SdkDatabaseHelper.closeDatabase();
        SdkState.setDatabaseHelper(null);
        SdkState.setDatabase(null);
    }

    /** Google Play services is a device service: the test hands the location service a connected client. */
    private static void setLocationClient(Object client) throws Exception {
        Field field = GoogleLocationService.class.getDeclaredField("googleApiClient");
        field.setAccessible(true);
        field.set(null, client);
    }

    private void connectWithLocation() throws Exception {
        SdkState.setConfig(new ConfigurationContainer());
        ConnectionManager.checkDeviceInfo(UtilityFunctions.toSeconds(System.currentTimeMillis()), true);
        new ConnectionManager.ConnectivityChangeTask(new Intent(StringKeys.getConnectivityChange()),
                ConnectivityReceiver.createConnectionInfo(context, System.currentTimeMillis() - 5000, NetworkType2.Wifi)).run();
        long end = System.currentTimeMillis() + 5000;
        while (ConnectionTable.getMaxConnectionId() == TUException.getNotSetValue() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        LocationReceiver.ensureLocationClient();
        setLocationClient(new ConnectedLocationClient());
        giveFix();
    }

    private void giveFix() {
        Location fix = new Location("fused");
        fix.setLatitude(45.5);
        fix.setLongitude(-75.5);
        new GoogleLocationService.LocationUpdateTask(context, fix).run();
        // a fix outside any exclusion area keeps the updates going
        assertFalse(GoogleLocationService.locationPaused);
    }

    @Test
    public void theStartedSdkMeasuresAgainstTheStandInsOnItsTimers() throws Exception {
        DeviceBatteryReceiver.registerReceiver(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // the state that an accepted configuration leaves: a collection area, tests on Wi-Fi, short timers
        SdkState.setInitialized(true);
        ActivityBackgroundCheck.setBackground(false, true);
        ConfigStore.setLocationFilter(new ArrayList<>(Arrays.<Double[]>asList(new Double[]{90.0, 180.0, -90.0, -180.0})));
        ConfigStore.setThroughputTestOverWifi(true);
        ConfigStore.setThroughputFrequency(2);
        ConfigStore.setServerResponseTestOverWifi(true);
        ConfigStore.setServerResponseFrequency(3);
        ConnectionManager.startSdk(false, true);
        long end = System.currentTimeMillis() + 10000;
        while (!SdkState.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(SdkState.isRunning());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        setLocationClient(new ConnectedLocationClient());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
        end = System.currentTimeMillis() + 5000;
        while (ConnectionTable.getMaxConnectionId() == TUException.getNotSetValue() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(NetworkType2.Wifi.getRepNumber(), ConnectionTable.getColumnValue(ConnectionTable.getMaxConnectionId(), "C0"));
        Thread.sleep(20);
        giveFix();

        end = System.currentTimeMillis() + 30000;
        // the main thread runs its queue twice a second: a result must not wait on it to be stored
        while (serverResponseRows() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        }
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT * FROM " + QosTable.TABLE_NAME, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getDouble(cursor.getColumnIndexOrThrow(QosTable.AVG_DL_THROUGHPUT_COLUMN)) > 0);
            assertEquals(server.bytesSent, cursor.getLong(cursor.getColumnIndexOrThrow(QosTable.DL_TP_SIZE_COLUMN)));
            assertEquals(TestType.MEDIUM_TEST.downloadBytes, server.bytesSent);
            assertEquals(TestType.MEDIUM_TEST.downloadBytes, server.bytesReceived);
            assertEquals(0.8, cursor.getDouble(cursor.getColumnIndexOrThrow(QosTable.BATTERY_LEVEL_COLUMN)), 0.001);
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(QosTable.LOCATION_COLUMN)).startsWith("[45.5,-75.5,"));
        }
        // the server-response row names the echo server; DataInserter hands the ping samples [min, max, average] to T10
        // and [min latency, min jitter, max jitter] to T2 (the row has no loss column)
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT " + QosTable.PACKET_LOSS_COLUMN + ", " + QosTable.PACKET_DISCARD_COLUMN
                + " FROM " + QosTable.TABLE_NAME + " WHERE " + QosTable.SR_SERVER_COLUMN + " = ?", new String[]{"[127.0.0.1,127.0.0.1]"})) {
            assertTrue(cursor.moveToFirst());
            double averageLatency = Double.parseDouble(cursor.getString(0).replaceAll("[\\[\\]]", "").split(",")[2]);
            assertTrue("average latency " + averageLatency, averageLatency > 0 && averageLatency < 1000);
            double maximumJitter = Double.parseDouble(cursor.getString(1).replaceAll("[\\[\\]]", "").split(",")[2]);
            assertTrue("maximum jitter " + maximumJitter, maximumJitter >= 0 && maximumJitter < 1000);
        }
        assertTrue(echo.echoed > 0);
        assertFalse(DatabaseUtils.isTableEmpty(DeviceTable.tableName));
    }

    private int serverResponseRows() {
        return rows(QosTable.TABLE_NAME + " WHERE " + QosTable.SR_SERVER_COLUMN + " LIKE '%127.0.0.1%'");
    }

    private static int rows(String tableAndCondition) {
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT * FROM " + tableAndCondition, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aWifiScanIsStoredAsVisibilityRows() throws Exception {
        connectWithLocation();
        ScanResult near = new ScanResult();
        near.BSSID = "11:22:33:44:55:66";
        near.SSID = "near";
        near.level = -40;
        ScanResult far = new ScanResult();
        far.BSSID = "66:55:44:33:22:11";
        far.SSID = "far";
        far.level = -80;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(far, near)));
        new WifiScanReceiver(0).onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        long end = System.currentTimeMillis() + 5000;
        while (rows(WifiVisibilityTable.TABLE_NAME) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT BSSID, RSSI, LOCATION FROM "
                + WifiVisibilityTable.TABLE_NAME + " ORDER BY _id", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("11:22:33:44:55:66", cursor.getString(0));
            assertEquals(-40, cursor.getInt(1));
            assertTrue(cursor.getString(2).startsWith("[45.5,-75.5,"));
            assertTrue(cursor.moveToNext());
            assertEquals("66:55:44:33:22:11", cursor.getString(0));
        }
    }
}
