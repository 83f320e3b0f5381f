/*
 * Recovers the SDK's SQLite database after an error. RepairTask.run calls attemptRepair with the
 * error kind, then broadcastRepairResult sends the outcome and the task's timestamp through
 * LocalBroadcaster. attemptRepair sets a database-failure flag in preferences, drops and closes
 * the handles shared through SdkState, and reopens the databases. It then applies a strategy
 * chosen by the error kind: deleting files, resetting, retrying, or waiting out a lock. Success
 * ends with a check that the reopened handle exists, isDatabaseEmpty returns a non-negative value,
 * and the integrity check passes.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * This is a class for recovering the DB after corruption
 *
 *
 */
class DbErrorHandler {
    private static final String LOG_TAG = "TNAT_DB_ErrorHandler";
    /**
     * Upper bound for the DB_LOCKED wait; with 500 ms sleeps this allows about 60 polls (30000 /
     * 500).
     */
    private static final int REPAIR_TIMEOUT_MS = 30000;//30sec
    /**
     * File name inside the app's files directory whose path goes to deleteGarbageFiles when
     * deleteDatabaseFiles is called with backupProvider true.
     */
    private static final String ARCHIVE_NAME = "TEMPZIP.zip";

    /**
     * Attempts to repair the database and returns the success
     *
     * @return status of database repair.
     */
    private static boolean attemptRepair(Context context, DbErrorType dbError) {
        boolean status = false;
        try {
            // The flag is set before any other step, so if anything below throws, the catch
            // returns false with the flag still set.
            PreferenceHelper.setDbFailure(context, true);
            resetDatabaseHandles();
            // The first reopen's result steers the DB_DISK_FULL, DB_READ_ONLY, DB_LOCKED and
            // DB_SQL_EXCEPTION branches; the corruption-type cases rebuild from scratch
            // regardless.
            status = DatabaseUtils.initializeDatabases(false);
            switch (dbError) {
                case DB_CANTOPEN:
                case DB_DISK_IO_ERROR:
                case DB_DISK_MALFORMED:
                    SdkLogger.logDebug(LOG_TAG, "DB error:" + dbError.name());
                    // Deletes the database together with the temp archive path, then creates the
                    // databases again; that second result is what the final check uses.
                    deleteDatabaseFiles(context, true);
                    status = DatabaseUtils.initializeDatabases(false);
                    break;

                case DB_DISK_FULL:
                    SdkLogger.logDebug(LOG_TAG, "DB_DISK_FULL");
                    // After a good reopen a reset is tried first, and files are deleted only if
                    // the reopen or the reset failed; status is not reassigned here, so the final
                    // check uses the first reopen's result.
                    if (status) {
                        if (!DatabaseUtils.resetDatabases()) {
                            deleteDatabaseFiles(context, false);
                        }
                    } else {
                        deleteDatabaseFiles(context, false);
                    }
                    break;

                case DB_READ_ONLY:
                    SdkLogger.logDebug(LOG_TAG, "DB Disk is READ ONLY");
                    // The flag is cleared before the outcome is known, so a read-only result
                    // returns false with the flag already cleared.
                    PreferenceHelper.setDbFailure(context, false);
                    if (status) {
                        SQLiteDatabase db = SdkState.getDatabase();
                        if (db.isReadOnly()){
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;

                case DB_LOCKED:
                    SdkLogger.logDebug(LOG_TAG, "DB_LOCKED");
                    if (status) {
                        SQLiteDatabase db = SdkState.getDatabase();
                        PreferenceHelper.setDbFailure(context, false);
                        // Polls every 500 ms until the current thread no longer holds the lock or
                        // the deadline passes; a lock that is never released ends the loop after
                        // about 60 sleeps.
                        long stopTimestamp = System.currentTimeMillis() + REPAIR_TIMEOUT_MS;
                        while (db.isDbLockedByCurrentThread() &&
                            System.currentTimeMillis() < stopTimestamp) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Still locked after the timeout: the handles are released so they are
                        // opened again later, and the repair is reported as failed.
                        if (db.isDbLockedByCurrentThread()){
                            SdkLogger.logDebug(LOG_TAG, "DB is still locked");
                            resetDatabaseHandles();
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;

                case NOT_DB_ERROR:
                    // Returns success straight after the first reopen, skipping the final
                    // integrity check.
                    return true;

                case DB_SQL_EXCEPTION:
                    SdkLogger.logDebug(LOG_TAG, "DB_SQL_EXCEPTION:" + dbError.name());
                    // One more release-and-reopen attempt, made only when the first reopen failed.
                    if (!status) {
                        resetDatabaseHandles();
                        status = DatabaseUtils.initializeDatabases(false);
                    }
                    break;

                default:
                    break;
            }
            if (status) {
                SQLiteDatabase db = SdkState.getDatabase();

                // All three conditions must hold before the failure flag is cleared; a missing
                // handle fails without further calls.
                if (db != null && DatabaseUtilities.isDatabaseEmpty(db) >= 0 &&
                        db.isDatabaseIntegrityOk()) {
                    PreferenceHelper.setDbFailure(context, false);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            SdkLogger.logStack(LOG_TAG, "Error during auto repair of DB.", "");
        }
        return false;
    }

    private static void resetDatabaseHandles() {
        // The shared references are cleared before closing, so the SdkState accessors return
        // null instead of the handle being closed.
        SdkState.setDatabaseHelper((SdkDatabaseHelper) null);
        SdkState.setDatabase((SQLiteDatabase) null);
        SdkDatabaseHelper.closeDatabase();
        // Every reset pauses a fixed 500 ms after closing, so each call adds at least that much
        // delay to the repair.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles are released before deletion; the "TNData" database is deleted only if its file
     * exists, then leftover files are removed with either the archive path or null.
     */
    private static void deleteDatabaseFiles(Context context, boolean backupProvider) {
        resetDatabaseHandles();
        File dbPath = context.getDatabasePath("TNData");
        if (dbPath.exists()) {
            if (!context.deleteDatabase("TNData")) {
                SdkLogger.logStack(LOG_TAG, "DB was not deleted.", "");
            }
        }
        String path = null;
        if (backupProvider) {
            File tempZip = new File(context.getFilesDir() + "/" + ARCHIVE_NAME);
            path = tempZip.getAbsolutePath();
        }
        if(!UtilityFunctions.deleteGarbageFiles(context, path)){
            SdkLogger.logWarning(LOG_TAG, "Temps not deleted.");
        }
    }

    /**
     * Action and extra keys come from StringKeys; stopTimestamp receives the RepairTask's
     * timestamp, not the lock-wait deadline.
     */
    private static void broadcastRepairResult(Context context,
                                              boolean status,
                                              long stopTimestamp) {
        Intent resultIntent = new Intent(StringKeys.getAutoRepairDbAction());
        resultIntent.putExtra(StringKeys.getAutoRepairDbSuccessExtra(), status);
        resultIntent.putExtra(StringKeys.getAutoRepairDbTsExtra(), stopTimestamp);

        LocalBroadcaster.getInstance(context).sendBroadcast(resultIntent);
    }

    /**
     * Carries the context, error kind and timestamp to whatever thread runs it; repair and
     * broadcast happen in that order on the same thread.
     */
    static class RepairTask implements Runnable {
        Context context;
        DbErrorType dbError;
        long timestamp;

        RepairTask(Context context, DbErrorType tudbError, long timestamp) {
            this.context = context;
            this.dbError = tudbError;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            final boolean status = attemptRepair(context, dbError);
            broadcastRepairResult(context, status, timestamp);
        }
    }
}
