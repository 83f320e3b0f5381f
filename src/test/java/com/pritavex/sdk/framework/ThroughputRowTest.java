package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import standin.MeasurementServer;

/**
 * Behind the licence: a throughput test against the stand-in's download and upload servers is
 * stored as a QoS row with the battery and the location fix of the moment; a fix outside any
 * exclusion area is passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThroughputRowTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MeasurementServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeasurementServer(8089);
        SdkState.setApplicationContext(context);
        SdkState.setDeploymentKey("dk");
        assertTrue(DatabaseUtils.initializeDatabases(true));
    }

    @After
    public void tearDown() {
        server.stop();
        DeviceBatteryReceiver.unregisterReceiver(context);
        SdkDatabaseHelper.closeDatabase();
        SdkState.setDatabaseHelper(null);
        SdkState.setDatabase(null);
    }

    @Test
    public void aThroughputTestIsStoredWithBatteryAndLocation() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        DeviceBatteryReceiver.registerReceiver(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location("fused");
        fix.setLatitude(45.5);
        fix.setLongitude(-75.5);
        List<Intent> fixes = new ArrayList<>();
        LocalBroadcaster.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fixes.add(intent);
            }
        }, new IntentFilter(StringKeys.getLocationChange()));
        new GoogleLocationService.LocationUpdateTask(context, fix).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.5, fixes.get(0).getDoubleArrayExtra(StringKeys.getLocationChangeExtra1())[0], 0.0);

        SdkState.setConfig(new ConfigurationContainer());
        long now = UtilityFunctions.toSeconds(System.currentTimeMillis());
        DataInserter.insertConnectionRow(1, 13, "operator", now - 10, 0L, 5, 6, "", "", 0L, 0L, 310, 260, 0, 1, 2, 0, 0);
        ConnectionManager.resumeQos();
        TestConfig test = new TestConfig(new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray(), "1", "10", "10",
                "60", "0", "default", new JSONObject(), "http://127.0.0.1:8089/download", "http://127.0.0.1:8089/upload-test",
                "127.0.0.1", "64", "10", "5", "20");
        ThroughputRunner.runThroughputTest(test, 1, LocationEventType.OnThroughputTimer.getCode(), null);
        assertEquals(TestType.SMALL_TEST.downloadBytes, server.bytesSent);
        assertEquals(TestType.SMALL_TEST.downloadBytes, server.bytesReceived);
        long end = System.currentTimeMillis() + 10000;
        while (DatabaseUtils.isTableEmpty(QosTable.TABLE_NAME) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        try (Cursor cursor = SdkState.getDatabase().rawQuery("SELECT * FROM " + QosTable.TABLE_NAME, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getDouble(cursor.getColumnIndexOrThrow(QosTable.AVG_DL_THROUGHPUT_COLUMN)) > 0);
            assertEquals(0.8, cursor.getDouble(cursor.getColumnIndexOrThrow(QosTable.BATTERY_LEVEL_COLUMN)), 0.001);
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(QosTable.LOCATION_COLUMN)).startsWith("[45.5,-75.5,"));
        }
    }
}
