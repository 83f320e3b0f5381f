/*
 * Stores and reads per-app data usage rows in a SQLite table reached through DatabaseUtils.
 * buildContentValues maps an app's byte counters, uptimes and install times to the table's short
 * column codes. updateRecord writes such values onto one row found by its _id, and
 * loadIdsForConnection supplies those ids, keyed by package name, for a single connection.
 * listPackageNames returns the package of every row. setPending and deleteTable remove all rows
 * through DeleteTask. Read failures are only logged, so callers get an empty or partly filled
 * result rather than an exception.
 */
package com.pritavex.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class AppDataUsageTable
{
    /**
     * The database table name
     */
    protected static final String TABLE_NAME = "TNAT_DBTABLE_AppDataUsage";

    // The app data usage table used in queries
    static final String APP_USAGE_TABLE= DatabaseConstants.APP_DATA_USAGE_TABLE;

    // Table Columns names
    private static final String COL_ID = "_id";
    static final String COL_CREATED_DATE = "CD";
    static final String COL_CONN_ID = "CID";
    /**
     * The TA0 to TA9 codes are the stored column names themselves; buildContentValues fills all
     * ten plus the created date and connection id.
     */
    private static final String COL_APP_NAME = "TA0";
    private static final String COL_APP_PACKAGE = "TA1";
    private static final String COL_UL_BYTES = "TA2";
    private static final String COL_DL_BYTES = "TA3";
    private static final String COL_TOT_TX_BYTES = "TA4";
    private static final String COL_TOT_RX_BYTES = "TA5";
    private static final String COL_DELTA_UPTIME = "TA6";
    private static final String COL_TOT_UPTIME = "TA7";
    private static final String COL_FIRST_INSTALL = "TA8";
    private static final String COL_LAST_UPDATE = "TA9";


    /**
     * No _id is put, so on insert the database assigns it; nothing is validated, and every
     * argument is stored as given.
     */
    static ContentValues buildContentValues(final long CreatedDate,
                                            final int Conn_ID,
                                            final String AppName,
                                            final String AppPackName,
                                            final long ULBytes,
                                            final long DLBytes,
                                            final long totTxBytes,
                                            final long totRxBytes,
                                            final long deltaAppUptime,
                                            final long totAppUptime,
                                            final long firstInstall,
                                            final long lastUpdate)
    {
        final ContentValues values = new ContentValues();
        values.put(COL_CREATED_DATE, CreatedDate);
        values.put(COL_CONN_ID, Conn_ID);
        values.put(COL_APP_NAME, AppName);
        values.put(COL_APP_PACKAGE, AppPackName);
        values.put(COL_UL_BYTES, ULBytes);
        values.put(COL_DL_BYTES, DLBytes);
        values.put(COL_TOT_TX_BYTES, totTxBytes);
        values.put(COL_TOT_RX_BYTES, totRxBytes);
        values.put(COL_DELTA_UPTIME, deltaAppUptime);
        values.put(COL_TOT_UPTIME, totAppUptime);
        values.put(COL_FIRST_INSTALL, firstInstall);
        values.put(COL_LAST_UPDATE, lastUpdate);

        return values;
    }

    /**
     * Returns a Bundle mapping package name to row id for one connection, or an empty Bundle when
     * the table is empty.
     */
    static Bundle loadIdsForConnection(final int connID)
    {
        Cursor c = null;
        final Bundle result = new Bundle();
        if (!DatabaseUtils.isTableEmpty(APP_USAGE_TABLE))
        {
            try
            {
                final String query = "Select " + COL_ID + ", " + COL_APP_PACKAGE +
                        " FROM " + APP_USAGE_TABLE + " WHERE " + COL_CONN_ID + "=" +
                        connID + " ORDER BY " + COL_ID + " DESC";
                c = DatabaseUtils.getDatabase().rawQuery(query, new String[0]);

                // Rows arrive newest id first, and putInt replaces an existing key, so for a
                // package with several rows the lowest id wins: ids 7 then 4 for the same package
                // leave 4 in the Bundle.
                while (c.moveToNext())
                {
                    final int id = c.getInt(0);
                    result.putInt(c.getString(1), id);
                }
            }
            catch (final Exception e)
            {
                // Rows read before the failure stay in the returned Bundle.
                SdkLogger.logWarning(TABLE_NAME, "Error retrieving a ADU records");
            }
            finally
            {
                // Closing in finally releases the cursor on the error path too.
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * There is no DISTINCT and no filter, so a package appears once per stored row, across all
     * connections.
     */
    static List<String> listPackageNames()
    {
        Cursor c = null;
        final List<String> result = new ArrayList<>();
        if (!DatabaseUtils.isTableEmpty(APP_USAGE_TABLE))
        {
            try
            {
                final String query = "Select " + COL_APP_PACKAGE + " FROM " + APP_USAGE_TABLE;
                c = DatabaseUtils.getDatabase().rawQuery(query, new String[0]);

                while (c.moveToNext())
                {
                    final String id = c.getString(0);
                    result.add(id);
                }
            }
            catch (final Exception e)
            {
                SdkLogger.logWarning(TABLE_NAME, "Error retrieving a ADU records(list of packages)");
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
            }
        }
        return result;
    }

    // Returns true if the connection table is empty and no update was attempted
    static boolean updateRecord(final ContentValues values, final int rowID)
    {
        boolean tableEmpty = false;
        // Emptiness is checked on the connection table, not on the app usage table being updated.
        if(!DatabaseUtils.isTableEmpty(ConnectionTable.CONNECTION_TABLE))
        {
            try
            {
                final String where = COL_ID + "='" + rowID + "'";
                // A rowID matching no row updates nothing, and a thrown error is only logged; in
                // both cases the method still returns false, so false does not mean a row changed.
                DatabaseUtils.getDatabase().update(APP_USAGE_TABLE, values, where, null);
            }
            catch (final Exception e)
            {
                SdkLogger.logWarning(TABLE_NAME, "Error Executing Update of ADU record in DB");
            }
        }
        else { tableEmpty = true; }
        return tableEmpty;
    }

    /**
     * App data usage that may not be kept (no consent, no location) waits for no export: its rows go.
     */
    static void setPending(boolean pending)
    {
        // Only true has an effect: all rows are deleted on the background executor; false leaves
        // the table as it is.
        if (pending) { deleteTable(true); }
    }

    static void deleteTable(final boolean useBackground)
    {
        // With useBackground the call returns at once and rows may still exist afterwards;
        // otherwise deletion finishes on the caller's thread before returning.
        if (useBackground) { SdkState.getExecutor().execute(new DeleteTask()); }
        else { new DeleteTask().run(); }
    }


    /**
     * This runnable is used to delete App Data Usage records
     */
    static class DeleteTask implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                if(!DatabaseUtils.isTableEmpty(AppDataUsageTable.APP_USAGE_TABLE))
                {
                    // Errors are logged with the throwable and not rethrown, so a failed delete
                    // leaves the rows in place silently.
                    DatabaseUtilities.deleteAllRows(DatabaseUtils.getDatabase(), APP_USAGE_TABLE);
                }
            }
            catch (final Exception e)
            {
                SdkLogger.logThrowable(TABLE_NAME,"Error during ADU table delete attempt", e);
            }
        }
    }
}
