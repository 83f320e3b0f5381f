package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.MeasurementServer;

/**
 * Behind the licence (a deployment key in place): the export zips TNData and uploads it; the
 * configuration download asks its server with the key, and without a signed answer the defaults stay.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementExportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MeasurementServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeasurementServer(8089);
        SdkState.setApplicationContext(context);
        SdkState.setDeploymentKey("dk");
        assertTrue(DatabaseUtils.initializeDatabases(true));
        DataInserter.insertConnectionRow(1, 13, "operator", 1000L, 2000L, 5, 6, "", "", 0L, 0L, 310, 260, 0, 1, 2, 0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkDatabaseHelper.closeDatabase();
        SdkState.setDatabaseHelper(null);
        SdkState.setDatabase(null);
    }

    private void export() {
        new DbExporter.ExportTask(new ExportParams(context, "TNData", SdkState.getDatabase(), "dk", false)).run();
    }

    @Test
    public void theUploadedZipHoldsTheRowsWhichAreThenCleared() throws Exception {
        export();
        assertEquals(1, server.uploads.size());
        File copy = File.createTempFile("upload", ".db");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.get(0)))) {
            ZipEntry entry = zip.getNextEntry();
            while (entry != null && !entry.getName().contains("TNData")) {
                entry = zip.getNextEntry();
            }
            Files.write(copy.toPath(), zip.readAllBytes());
        }
        SQLiteDatabase uploaded = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = uploaded.rawQuery("SELECT C4, C5 FROM " + ConnectionTable.TABLE_NAME, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1000L, cursor.getLong(0));
            assertEquals(2000L, cursor.getLong(1));
        }
        uploaded.close();
        assertEquals(TUException.getNotSetValue(), ConnectionTable.getMaxConnectionId());
    }

    @Test
    public void anUnsignedConfigurationAnswerLeavesTheDefaults() {
        SdkPreferences.writePref(context, "DeploymentKey", "dk");
        SdkState.setConfigState(null);
        assertFalse(ConfigurationContainer.refreshConfiguration(context, true, true, true));
        assertEquals("token=dk_5&credentialVersion=1&algorithmVersion=1", server.configRequests.get(0));
        assertNull(SdkPreferences.readDefaultPref(context, "LastDSCExpiryTime"));
    }

    @Test
    public void aFailedUploadKeepsTheRows() {
        server.setUploadStatus(500);
        export();
        assertTrue(ConnectionTable.getMaxConnectionId() != TUException.getNotSetValue());
    }
}
