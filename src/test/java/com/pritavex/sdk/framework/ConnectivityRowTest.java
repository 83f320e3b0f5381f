package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Behind the licence: each connectivity change writes a connection row. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityRowTest {

    @Before
    public void setUp() {
        SdkState.setApplicationContext(RuntimeEnvironment.getApplication());
        SdkState.setApplication(RuntimeEnvironment.getApplication());
        SdkState.setDeploymentKey("dk");
        assertTrue(DatabaseUtils.initializeDatabases(true));
        SdkState.setConfig(new ConfigurationContainer());
    }

    @After
    public void tearDown() {
        SdkDatabaseHelper.closeDatabase();
        SdkState.setDatabaseHelper(null);
        SdkState.setDatabase(null);
    }

    private static void connect(int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Runs the connectivity change and waits for a row after previousId; returns the newest row's id. */
    private static int writeConnection(NetworkInfo2 info, int previousId) throws InterruptedException {
        new ConnectionManager.ConnectivityChangeTask(new Intent(StringKeys.getConnectivityChange()), info).run();
        long end = System.currentTimeMillis() + 5000;
        while (ConnectionTable.getMaxConnectionId() == previousId && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return ConnectionTable.getMaxConnectionId();
    }

    @Test
    public void aConnectivityChangeWritesAConnectionRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE);
        connect(android.net.ConnectivityManager.TYPE_WIFI);
        UtilityFunctions.initialize(RuntimeEnvironment.getApplication());
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setSSID("home");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo2 wifi = ConnectivityReceiver.createConnectionInfo(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 3000, NetworkType2.Wifi);
        int id = writeConnection(wifi, TUException.getNotSetValue());
        assertTrue(id != TUException.getNotSetValue());
        assertEquals(NetworkType2.Wifi.getRepNumber(), ConnectionTable.getColumnValue(id, "C0"));
        assertEquals(UtilityFunctions.parseTimestampSeconds(wifi.getTimestamp()), ConnectionTable.getColumnValue(id, "C4"));

        // the next change is written too
        NetworkInfo2 later = ConnectivityReceiver.createConnectionInfo(RuntimeEnvironment.getApplication(),
                wifi.getTimestamp() + 2000, NetworkType2.Wifi);
        assertEquals(id + 1, writeConnection(later, id));
    }

    @Test
    public void anUnchangedMobileConnectionReadsAsTheSameAndKeepsTheDeviceRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        connect(android.net.ConnectivityManager.TYPE_MOBILE);
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("310260");
        shadowOf(tm).setDataNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
        UtilityFunctions.initialize(RuntimeEnvironment.getApplication());
        assertTrue(DataInserter.insertDeviceData("uid-1", System.currentTimeMillis()));
        long end = System.currentTimeMillis() + 5000;
        while (DeviceTable.getDeviceId() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // the phone-state permission alone gives the data network's technology
        org.robolectric.util.ReflectionHelpers.setStaticField(UtilityFunctions.class, "locationPermissionCached", false);
        NetworkInfo2 mobile = ConnectivityReceiver.createConnectionInfo(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 3000, NetworkType2.Mobile);
        assertEquals(NetworkType.LTE.getRepNumber(), mobile.getTechnology());
        int id = writeConnection(mobile, TUException.getNotSetValue());
        assertTrue(id != TUException.getNotSetValue());
        // the same SIM is no SIM change, and the same cell is the same connection, so the QoS tests may run
        assertEquals("uid-1", DeviceTable.getDeviceId());
        assertTrue(ConnectionManager.isConnectionSame());

        // with location, the serving cell is stored, and the same cell is the same connection
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(tm).setAllCellInfo(java.util.Collections.singletonList(org.robolectric.shadows.CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(org.robolectric.shadows.CellIdentityLteBuilder.newBuilder()
                        .setMcc("310").setMnc("260").setCi(1234).setTac(5).setPci(7).build()).build()));
        NetworkInfo2 cell = ConnectivityReceiver.createConnectionInfo(RuntimeEnvironment.getApplication(),
                mobile.getTimestamp() + 2000, NetworkType2.Mobile);
        assertEquals(id + 1, writeConnection(cell, id));
        assertTrue(ConnectionManager.isConnectionSame());
    }
}
