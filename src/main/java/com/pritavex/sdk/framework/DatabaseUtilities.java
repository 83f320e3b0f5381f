package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Static helpers over an SQLiteDatabase plus process-wide size thresholds. Each method logs its
 * own exceptions and returns a sentinel value (false, null, 0 or a negative code) instead of
 * throwing.
 */
class DatabaseUtilities
{
    private static final String LOG_TAG = "TUDBUtilityFunctions";

    /**
     * Allowed ranges are 5 to 10 MiB for the low threshold and 8 to 16 MiB for the high one. The
     * defaults are the minimums: 5,242,880 and 8,388,608 bytes.
     */
    private static final long MIN_LOW_LIMIT_BYTES = 5 * 1024 * 1024;
    private static final long MIN_HIGH_LIMIT_BYTES = 8 * 1024 * 1024;
    private static final long MAX_LOW_LIMIT_BYTES = 10 * 1024 * 1024;
    private static final long MAX_HIGH_LIMIT_BYTES = 16 * 1024 * 1024;

    /**
     * Set after the low-threshold alert is sent, so that alert goes out only once until
     * setWarningIssued(false) clears it.
     */
    private static boolean warningIssued;
    private static long lowThreshold = MIN_LOW_LIMIT_BYTES;
    private static long highThreshold = MIN_HIGH_LIMIT_BYTES;

    /**
     * Deletes all rows from every table except android_metadata and sqlite_sequence.
     *
     * @param db                  The database being used
     * @param clearSqliteSequence Whether the sqlite_sequence table is cleared as well, which resets the id counters.
     *                            Fails (and is logged) when the sqlite_sequence table does not exist.
     */
    protected static void clearAllTables(SQLiteDatabase db, boolean clearSqliteSequence)
    {
        Cursor tableCursor = null;
        try
        {
            // Get list of tables
            tableCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'",
                                      null);

            // Clear sqlite sequences, which resets the ID counters
            if (clearSqliteSequence)
            {
                // This runs before the table loop. If it throws, control jumps to the catch and no
                // table rows are deleted either.
                db.delete("sqlite_sequence", null, null);
            }

            // Delete all rows in that table
            if (tableCursor.moveToFirst())
            {
                while (!tableCursor.isAfterLast())
                {
                    String tableName = tableCursor.getString(0);

                    // android_metadata and sqlite_sequence are skipped here; sqlite_sequence is
                    // only cleared when requested above.
                    if (!(tableName.equals("android_metadata") || tableName.equals("sqlite_sequence")))
                    { db.delete(tableName, null, null); }

                    tableCursor.moveToNext();
                }
            }
        }
        catch (final Exception e)
        {
            Logger.log(LogLevel.ERROR.maxCode,
                         LOG_TAG,
                         "Clear DB failed: " + e.getMessage(), e);
        }
        finally
        {
            if (tableCursor != null && !tableCursor.isClosed())
            {
                try
                {
                    // A failure to close is only printed, so it never replaces the logged outcome
                    // of the clear.
                    tableCursor.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Deletes the last row for a given table.
     *
     * @param db          The database being used
     * @param dbTable     The table being modified
     * @param dbRowIdName The name of the unique identifier column
     * @return True if a row was deleted, false otherwise
     */
    protected static boolean deleteLastRow(SQLiteDatabase db, String dbTable, String dbRowIdName)
    {
        boolean retVal = false;
        try
        {
            // Matches only the row holding the largest id. On an empty table MAX is NULL, nothing
            // matches and false is returned. Table and column names are concatenated into the SQL,
            // so they must be valid identifiers.
            String where = dbRowIdName + " = (SELECT MAX( "
                    + dbRowIdName + ") FROM " + dbTable + ")";

            int count = db.delete(dbTable, where, null);
            if (count > 0)
            { retVal = true; }
        }
        catch (final Exception e)
        {
            Logger.log(LogLevel.ERROR.maxCode,
                         LOG_TAG,
                         "Delete Last Table Row failed: " + e.getMessage(), e);
        }

        return retVal;
    }

    /**
     * Deletes all rows from a given table
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @return True if any rows were deleted. False otherwise
     */
    protected static boolean deleteAllRows(SQLiteDatabase db, String dbTable)
    {
        boolean retVal = false;
        try
        {
            // A "1" where clause makes delete() report how many rows were removed.
            int count = db.delete(dbTable, "1", null);
            if (count > 0)
            { retVal = true; }
        }
        catch (final Exception e)
        {
            Logger.log(LogLevel.ERROR.maxCode,
                         LOG_TAG,
                         "Delete table rows failed: " + e.getMessage(), e);
        }

        return retVal;
    }

    /**
     * Checks whether a given database is empty
     *
     * @param db The database being checked
     * @return 1 if DB is empty, 0 if DB isn't empty, -1 on error, -2 on # of tables < 3
     */
    protected static int isDatabaseEmpty(SQLiteDatabase db)
    {
        int retVal = 0;
        Cursor tableCursor = null;
        try
        {
            // Get list of tables
            tableCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'",
                                      null);

            // A database with fewer than three tables returns -2 before any row is counted.
            if (tableCursor != null && tableCursor.getCount() >= 3)
            {
                if (tableCursor.moveToFirst())
                {
                    while (!tableCursor.isAfterLast())
                    {
                        String tableName = tableCursor.getString(0);
                        if (!(tableName.equals("android_metadata")
                                || tableName.equals("sqlite_sequence")))
                        {
                            // Check to see if anything is
                            // entered for this table
                            int rowCount = getRowCount(db, tableName);
                            // getRowCount also returns 0 when its query fails, so such a table is
                            // treated as empty. The early return yields 0, and finally still
                            // closes the cursor.
                            if (rowCount > 0)
                            {
                                return retVal;
                            }
                        }
                        tableCursor.moveToNext();
                    }

                    // Reached only when every table other than the two system ones has no rows.
                    retVal = 1;
                }
                else
                {
                    // No
                    // tables
                    retVal = -1;
                }
            }
            else
            {
                Logger.log(LogLevel.WARNING.maxCode,
                             LOG_TAG,
                             "DB contains: less than 3 tables but should have 7 tables.", null);
                retVal = -2;
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.maxCode,
                         LOG_TAG,
                         "Is DB Empty query failed: " + e.getMessage(), e);

            retVal = -1;
        }
        finally
        {
            if (tableCursor != null && !tableCursor.isClosed())
            {
                tableCursor.close();
            }
        }

        return retVal;
    }

    /**
     * Gets all of the data from a given table.
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @return A cursor containing all of the returned data
     * @throws SQLException
     */
    protected static Cursor getAllData(SQLiteDatabase db, String dbTable)
            throws SQLException
    {
        // The caller owns the returned cursor and must close it; null means the query failed. The
        // table needs an _id column.
        Cursor retVal = null;
        String query = "SELECT " + dbTable + ".* "
                + "FROM " + dbTable + " ORDER BY "
                + "_id";
        try
        {
            retVal = db.rawQuery(query, null);
        }
        catch (SQLException e)
        {
            Logger.log(LogLevel.WARNING.minCode,
                         LOG_TAG,
                         "Get all data from table failed:1 " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.minCode,
                         LOG_TAG,
                         "Get all data from table failed:2 " + e.getMessage(), e);
        }

        return retVal;
    }

    /**
     * Gets all column names for a specified table.
     *
     * @param db       The database being used
     * @param dbString The table being modified
     * @return Returns the table column names
     */
    protected static String[] getColumnNames(SQLiteDatabase db, String dbString)
    {
        String[] retStr = null;
        // LIMIT 1 keeps the query small. Column names come from the statement itself, so they are
        // returned even for an empty table. The result is null on failure.
        String query = "SELECT * FROM " + dbString + " LIMIT 1";

        Cursor tempCursor = null;
        try
        {
            tempCursor = db.rawQuery(query, null);
            retStr = tempCursor.getColumnNames();
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode,
                         LOG_TAG,
                         "Get column names failed: " + e.getMessage(), e);
        }
        finally
        {
            if (tempCursor != null && !tempCursor.isClosed())
            {
                tempCursor.close();
            }
        }

        return retStr;
    }

    /**
     * Gets the last row ID.
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @return The last row number
     */
    protected static int getLastId(SQLiteDatabase db, String dbTable)
    {
        Cursor idCursor = null;
        String queryStr = "SELECT MAX(_id) FROM " + dbTable;
        // MAX is an aggregate and always yields one row, so -1 remains only if the query throws.
        int retVal = -1;
        try
        {
            idCursor = db.rawQuery(queryStr, null);
            if (idCursor != null)
            {
                while (idCursor.moveToNext())
                {
                    retVal = idCursor.getInt(0);
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.maxCode,
                         LOG_TAG,
                         "Get Last Record from table failed: " + dbTable
                                 + " msg:" + e.getMessage(), e);
        }
        finally
        {
            if (idCursor != null && !idCursor.isClosed())
            {
                idCursor.close();
            }
        }

        return retVal;
    }

    /**
     * Gets the total number of records in a given table.
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @return The total number of rows in table
     */
    protected static int getRowCount(SQLiteDatabase db, String dbTable)
    {

        Cursor idCursor = null;
        String queryStr = "SELECT COUNT(*) FROM " + dbTable;
        // 0 is returned both for an empty table and on failure.
        int retVal = 0;
        try
        {
            idCursor = db.rawQuery(queryStr, null);
            if (idCursor != null)
            {
                while (idCursor.moveToNext())
                {
                    retVal = idCursor.getInt(0);
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.maxCode,
                         LOG_TAG,
                         "Get Total count from table " + dbTable + " failed: " + e.getMessage(), e);
        }
        finally
        {
            if (idCursor != null && !idCursor.isClosed())
            {
                idCursor.close();
            }
        }

        return retVal;
    }

    /**
     * Gets the total number of records in a given table based on the ID.
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @return The total number of rows based on the ID in the table
     */
    protected static int getMaxId(SQLiteDatabase db, String dbTable)
    {
        Cursor idCursor = null;
        String queryStr = "SELECT MAX(_id) FROM " + dbTable;
        int retVal = -1;
        try
        {
            idCursor = db.rawQuery(queryStr, null);
            // -1 only when no row comes back or the query throws; otherwise this is the value of
            // MAX(_id).
            if (!idCursor.moveToFirst())
            {
                return retVal;
            }
            return idCursor.getInt(0);

        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode,
                         LOG_TAG,
                         "Get Total count based on ID from table " + dbTable + " failed: ", e);

        }
        finally
        {
            if (idCursor != null && !idCursor.isClosed())
            {
                idCursor.close();
            }
        }

        return retVal;
    }

    /**
     * Provides a cursor of data within a given range.
     *
     * @param db      The database being used
     * @param dbTable The table being modified
     * @param low     The start id
     * @param high    The end id
     * @return Cursor containing the data within the range
     */
    protected static Cursor getRowRange(SQLiteDatabase db, String dbTable, int low, int high)
    {
        Cursor retVal = null;
        // BETWEEN includes both ends: low 11 and high 20 returns at most 10 rows. The caller must
        // close the cursor; null means failure.
        String query = "SELECT " + dbTable + ".* "
                + "FROM " + dbTable + " WHERE " + "_id"
                + " BETWEEN " + low + " AND "
                + high + "  ORDER BY " + "_id";

        try
        {
            retVal = db.rawQuery(query, null);
        }
        catch (SQLException e)
        {
            Logger.log(LogLevel.ERROR.minCode,
                         LOG_TAG,
                         "Get cursor for table " + dbTable + " failed: " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode,
                         LOG_TAG,
                         "Get cursor for table " + dbTable + " failed: " + e.getMessage(), e);
        }

        return retVal;
    }

    /**
     * Converts returned data to an array.
     *
     * @param c The cursor being converted
     * @return Array of returned data
     */
    protected static String[][] cursorToArray(Cursor c)
    {
        // Closes c in every case, so the caller must not reuse it. Returns null for a null or
        // empty cursor or on failure. Every cell is read as a string: 3 rows of 4 columns gives
        // String[3][4].
        String[][] retStr = null;

        try
        {
            if (!c.moveToFirst())
            { return null; }

            int columnCount = c.getColumnCount();
            int rowCount = c.getCount();
            retStr = new String[rowCount][columnCount];
            for (int i = 0; i < rowCount; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    retStr[i][j] = c.getString(j);
                }
                // The loop bound comes from getCount(), so the cursor never needs an isAfterLast
                // check.
                c.moveToNext();
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode,
                         LOG_TAG,
                         "Get cursor data failed: " + e.getMessage(), e);
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }

        return retStr;
    }

    /**
     * Gets the database size for a given database.
     *
     * @param cont           The context being used
     * @param deploymentCode The name of the database file
     * @return The Database size
     */
    private static long getDatabaseSize(Context cont, String deploymentCode)
    {
        // deploymentCode is used as the database file name. A missing file reports length 0.
        File f = cont.getDatabasePath(deploymentCode);

        return f.length();
    }

    /**
     * Checks the database size of a given application.
     *
     * @param cont The context being used
     * @return True if the size has reached the high threshold, false otherwise
     */
    protected static boolean checkDatabaseSize(Context cont, String deploymentKey)
    {
        boolean retVal = false;
        // The total counts the temporary zip as well as the database file.
        long sizeInBytes = UtilityFunctions.getTempZipSize(cont) + getDatabaseSize(cont, deploymentKey);

        // The high limit is tested first and alerts on every call. The low limit alerts only once.
        // With the defaults, a 6 MiB total sends one soft alert, while 9 MiB sends a hard alert
        // and returns true.
        if (sizeInBytes >= getHighThreshold())
        {
            broadcastSizeAlert(cont, true);
            retVal = true;
        }
        else if (sizeInBytes >= getLowThreshold())
        {
            if (!isWarningIssued())
            {
                broadcastSizeAlert(cont, false);
                setWarningIssued(true);
            }
        }

        return retVal;
    }

    /**
     * Getter for field warningIssued.
     *
     * @return warningIssued
     */
    private static boolean isWarningIssued()
    {
        return warningIssued;
    }

    /**
     * Setter for the warningIssued field.
     *
     * @param warningIssued whether a warning has been issued by the SDK
     */
    protected static void setWarningIssued(boolean warningIssued)
    {
        DatabaseUtilities.warningIssued = warningIssued;
    }

    /**
     * Broadcasts an alert when the size exceeds the threshold.
     *
     * @param cont             The context being used
     * @param exceededHardSize Whether the high threshold has been exceeded
     */
    private static void broadcastSizeAlert(Context cont, boolean exceededHardSize)
    {
        Intent sizeIntent = new Intent();
        sizeIntent.setAction(StringKeys.getDatabaseLimitReached());
        // The extra is true for the hard (high) limit and false for the soft one.
        sizeIntent.putExtra(StringKeys.getSoftOrHard(),
                            exceededHardSize);
        LocalBroadcaster.getInstance(cont).sendBroadcast(sizeIntent);
    }

    /**
     * Returns the low database size threshold in bytes.
     *
     * @return db size in bytes
     */
    protected static long getLowThreshold()
    {
        return lowThreshold;
    }

    /**
     * Sets the low database size threshold in bytes.
     *
     * @throws TUException
     */
    protected static void setLowThreshold(long sizeLimitInBytes) throws TUException
    {
        //Validate input
        if (sizeLimitInBytes < MIN_LOW_LIMIT_BYTES || sizeLimitInBytes > highThreshold || sizeLimitInBytes > MAX_LOW_LIMIT_BYTES)
        {throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");}
        else
        {DatabaseUtilities.lowThreshold = sizeLimitInBytes;}
    }

    /**
     * Returns the high database size threshold in bytes.
     *
     * @return db size in bytes
     */
    protected static long getHighThreshold()
    {
        return highThreshold;
    }

    /**
     * Sets the high database size threshold in bytes.
     *
     * @throws TUException
     */
    protected static void setHighThreshold(long sizeLimitInBytes) throws TUException
    {
        // The value must lie within 8 to 16 MiB and must not be below the current low threshold,
        // while the low one may not exceed the high one. To go from 5/8 to 10/16 MiB, set high to
        // 16 first; setting low to 10 first is rejected.
        if (sizeLimitInBytes < MIN_HIGH_LIMIT_BYTES || sizeLimitInBytes < lowThreshold || sizeLimitInBytes > MAX_HIGH_LIMIT_BYTES)
        {throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");}
        else
        {DatabaseUtilities.highThreshold = sizeLimitInBytes;}
    }

}
