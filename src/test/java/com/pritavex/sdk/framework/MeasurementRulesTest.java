package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/** The measurement SDK's rules: its tables, the offline key check, the test quotas and the filters. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkState.setApplicationContext(context);
        assertTrue(DatabaseUtils.initializeDatabases(true));
    }

    @After
    public void tearDown() {
        SdkDatabaseHelper.closeDatabase();
        SdkState.setDatabaseHelper(null);
        SdkState.setDatabase(null);
    }

    private static TestConfig config(String ssids, String mccmncs, String networkIds, String quota, String id) throws Exception {
        return new TestConfig(new JSONArray(mccmncs), new JSONArray(networkIds), new JSONArray(ssids), new JSONArray(),
                "1", "10", "10", "60", quota, id, new JSONObject(), "", "", "", "64", "10", "5", "50");
    }

    @Test
    public void deviceAndConnectionRowsAreWrittenAndReadBack() {
        DataInserter.insertDeviceRow("uid-1", "maker", "model", "15", "1.0.0", 1, 0L, 100L, "1080x1920", 1L, 2L,
                "pkg", "1", "[0,0,0]", "US", "carrier", 310, 260);
        assertEquals("uid-1", DeviceTable.getDeviceId());
        assertTrue(DeviceTable.setDeviceId("uid-2"));
        assertEquals("uid-2", DeviceTable.getDeviceId());

        int id = DataInserter.insertConnectionRow(1, 13, "operator", 1000L, 0L, 5, 6, "", "", 0L, 0L, 310, 260, 0, 1,
                2, 0, 0).getInt("CONN_ID");
        assertEquals(id, ConnectionTable.getMaxConnectionId());
        assertEquals(1000L, ConnectionTable.getColumnValue(id, "C4"));
        assertTrue(ConnectionTable.hasOpenConnection());
        assertEquals(id, ConnectionTable.findSessionIndex(1500L));
        assertEquals(-1, ConnectionTable.findSessionIndex(500L));

        assertEquals(1, ConnectionTable.deleteBefore(2000L));
        assertFalse(ConnectionTable.hasOpenConnection());
    }

    @Test
    public void aVersionWithAnExtraPartIsNewer() {
        assertTrue(UtilityFunctions.isNewerVersion("1.2.1", "1.2"));
        assertFalse(UtilityFunctions.isNewerVersion("1.2", "1.2.1"));
        assertTrue(UtilityFunctions.isOlderVersion("1.2", "1.2.1"));
        assertFalse(UtilityFunctions.isOlderVersion("1.2.1", "1.2"));
    }

    @Test
    public void malformedOrForgedDeploymentKeysFailOfflineAndAreForgotten() {
        SdkPreferences.writePref(context, "DeploymentKey", "only-two");
        assertFalse(Registration.checkDeploymentKey(context, "only-two"));
        assertNull(SdkPreferences.getDeploymentKey(context));

        SdkPreferences.writePref(context, "DeploymentKey", "salt-00ff-rest");
        assertFalse(Registration.checkDeploymentKey(context, "salt-00ff-rest"));
        assertNull(SdkPreferences.getDeploymentKey(context));
        assertFalse(Registration.checkDeploymentKey(context, null));
    }

    @Test
    public void testQuotaIsReservedReleasedAndRenewedMonthly() throws Exception {
        assertTrue(UsageQuota.isWithinQuota(context, config("[]", "[]", "[]", "0", "free")));
        assertEquals(0L, TestSizePreferences.getCurrentQuota(context, "free", 0));

        assertTrue(UsageQuota.isWithinQuota(context, config("[]", "[]", "[]", "100000000", "probe")));
        long oneTest = TestSizePreferences.getCurrentQuota(context, "probe", 0);
        assertTrue(oneTest > 0);

        TestConfig limited = config("[]", "[]", "[]", String.valueOf(oneTest * 3 / 2), "limited");
        assertTrue(UsageQuota.isWithinQuota(context, limited));
        assertFalse(UsageQuota.isWithinQuota(context, limited));
        assertTrue(UsageQuota.recordUsage(context, limited));
        assertEquals(0L, TestSizePreferences.getCurrentQuota(context, "limited", -1));
        assertTrue(UsageQuota.isWithinQuota(context, limited));

        TestSizePreferences.saveQuotaStartTime(context, "limited", System.currentTimeMillis() - UsageQuota.m_resetPeriodMS - 1);
        assertTrue(UsageQuota.isWithinQuota(context, limited));
        assertEquals(oneTest, TestSizePreferences.getCurrentQuota(context, "limited", 0));
    }

    @Test
    public void locationFilterMatchesInsideItsBoxesOnly() {
        ArrayList<Double[]> filter = new ArrayList<>();
        filter.add(new Double[]{10.0, 20.0, 0.0, 0.0});
        Location inside = new Location("test");
        inside.setLatitude(5);
        inside.setLongitude(5);
        Location outside = new Location("test");
        outside.setLatitude(15);
        outside.setLongitude(5);

        assertTrue(UtilityFunctions.isLocationInFilter(filter, false, inside));
        assertFalse(UtilityFunctions.isLocationInFilter(filter, true, outside));
        assertTrue(UtilityFunctions.isLocationInFilter(new ArrayList<Double[]>(), true, outside));
        filter.add(new Double[]{1.0, 2.0, 3.0});
        assertFalse(UtilityFunctions.isLocationInFilter(filter, false, outside));
    }

    @Test
    public void networkFilterChecksTheSsidOnWifiAndTheOperatorOnMobile() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SdkState.setLastConnectionType(NetworkType2.Wifi.getRepNumber());
        assertTrue(NetworkFilter.passesNetworkFilter(config("[\"home\"]", "[]", "[]", "0", "a")));
        assertFalse(NetworkFilter.passesNetworkFilter(config("[\"office\"]", "[]", "[]", "0", "a")));
        assertTrue(NetworkFilter.passesNetworkFilter(config("[]", "[\"00000\"]", "[]", "0", "a")));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("310260");
        shadowOf(tm).setNetworkOperatorName("Carrier");
        SdkState.setLastConnectionType(NetworkType2.Mobile.getRepNumber());
        assertTrue(NetworkFilter.passesNetworkFilter(config("[\"office\"]", "[\"310260\"]", "[]", "0", "a")));
        assertFalse(NetworkFilter.passesNetworkFilter(config("[]", "[\"00000\"]", "[]", "0", "a")));
        assertTrue(NetworkFilter.passesNetworkFilter(config("[]", "[\"00000\"]", "[\"310260|Carrier\"]", "0", "a")));
        assertTrue(NetworkFilter.passesNetworkFilter(config("[]", "[]", "[]", "0", "a")));
    }

    @Test
    public void theDailyErrorLimitTurnsTheKillSwitchOnAndAStartThenStops() throws Exception {
        SdkState.setDeploymentKey("dk");
        ConnectionManager.sendLogs();
        for (int i = 0; i < 2; i++) {
            SdkLogger.logThrowable("test", "failure " + i, new IllegalStateException());
        }
        assertFalse(PreferenceHelper.isKillSwitchActivated(context));
        SdkLogger.logThrowable("test", "failure 2", new IllegalStateException());
        assertTrue(PreferenceHelper.isKillSwitchActivated(context));

        final AtomicInteger stops = new AtomicInteger();
        LocalBroadcaster.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                stops.incrementAndGet();
            }
        }, new IntentFilter(DefaultSettings.getSdkStopAction()));
        ConnectionManager.initSdk("dk", RuntimeEnvironment.getApplication());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(stops.get() > 0);
        assertFalse(SdkState.isRunning());
    }

    @Test
    public void stoppingTheServiceStopsTheSdkAndEndsItsTimers() throws Exception {
        SdkState.setApplication(RuntimeEnvironment.getApplication());
        SdkState.setDeploymentKey("dk");
        ConnectionManager.sendLogs();
        SdkState.setInitialized(true);
        SdkState.setRunning(true);
        Timer collection = new Timer();
        Timer export = new Timer();
        SdkState.setDataCollectionTimer(collection);
        SdkState.setExportTimer(export);

        Robolectric.buildService(TutelaSDKService.class).create().destroy();
        long end = System.currentTimeMillis() + 5000;
        while (SdkState.getDataCollectionTimer() == collection && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(SdkState.isRunning());
        for (Timer timer : new Timer[]{collection, export}) {
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 1000);
                throw new AssertionError("timer still running");
            } catch (IllegalStateException expected) {
                // cancelled
            }
        }
    }
}
