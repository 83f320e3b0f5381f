/*
 * Builds a zip of the database, copies it to a file with a timestamped name in the app's files
 * directory and uploads it, then reports the outcome as three boolean flags in a Bundle.
 * exportDatabase runs this on the caller's thread and only returns the flags. exportDatabaseAsync
 * hands an ExportTask to the shared SDK executor, which runs the same export, clears every table
 * when the clear-request flag is set, and then announces the result through a local broadcast. The
 * clear request is set after a successful upload, when mobile quota is exhausted, and when an
 * exception follows a successful upload.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;

/**
 * Exports the database as a zip file and uploads it.
 */
final class DbExporter {

    private static final String TAG = "TUExportDB";
    /**
     * Keys of the result Bundle. ExportTask.run reads the same keys back through string literals
     * of equal value, so a change here must also be made there.
     */
    private static final String EXPORT_RESULT_FLAG = "Export_Result_Flag";
    private static final String CONNECTIVITY_ISSUE_FLAG = "CONNECTIVITY_ISSUE_Flag";
    private static final String DB_CLEAR_REQUEST_FLAG = "DB_CLEAR_REQUEST_Flag";


    /**
     * Exports the database on a background executor.
     */
    protected static void exportDatabaseAsync(Context context, String databaseName, SQLiteDatabase db, String intialKey, boolean isManual) {
        // Returns at once. The export, any table clearing and the result broadcast happen later on
        // the executor thread, and failures there are only logged.
        SdkState.getExecutor().execute(new ExportTask(new ExportParams(context, databaseName, db, intialKey, isManual)));
    }

    /**
     * Export Database synchronously.
     * @param context
     * @param databaseName
     * @param initialKey
     * @param exportZipOnly
     * @return the export result flags
     */
    protected static Bundle exportDatabase(Context context, String databaseName, String initialKey, boolean exportZipOnly) {
        // Unlike the async path, this neither clears tables nor broadcasts, so the caller must act
        // on the returned flags itself.
        return buildExportBundle(context, databaseName, initialKey, exportZipOnly);
    }

    private static Bundle buildExportBundle(
            Context context,
            String databaseName,
            String initialKey,
            boolean exportZipOnly) {

        Bundle bundle = new Bundle();
        // Declared outside the try so the catch block can still report whether the upload had
        // finished before the exception.
        boolean uploadSuccess = false;

        try {

            // Seconds since the epoch, used only to give the uploaded copy a per-second unique
            // name of the form <databaseName>_<seconds>.zip.
            long timestamp = System.currentTimeMillis() / (long) 1000;

            // When exportZipOnly is true the database is not archived again, and whatever
            // TEMPZIP.zip already holds is sent.
            if(!exportZipOnly) {
                UtilityFunctions.archiveDatabase(context, databaseName);
            }

            File dbFile = new File(context.getFilesDir() + "/TEMPZIP.zip");

            // With no archive to send, the else branch cleans up and reports a plain failure with
            // no connectivity issue and no clear request.
            if(dbFile.exists() && dbFile.isFile()) {

                // Quota Handling for Mobile
                boolean isMobile = ConnectionInformation.isOnMobile(context);
                // Only a mobile connection checks the archive size against the remaining quota;
                // other networks skip the check.
                if (isMobile && !QuotaChecker.hasQuotaFor(context, dbFile.length())) {
                    // Handle exceeded quota for export
                    boolean dbReturn = UtilityFunctions.deleteGarbageFiles(context, dbFile.getAbsolutePath());
                    if (!dbReturn) {
                        Logger.log(LogLevel.WARNING.maxCode, TAG, "Could not delete dbFile - no quota left", null);
                    }

                    bundle.putBoolean(EXPORT_RESULT_FLAG, false);
                    bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, false);
                    // When quota is exhausted the data is dropped rather than kept, so the clear
                    // request is true even though nothing was uploaded.
                    bundle.putBoolean(DB_CLEAR_REQUEST_FLAG, true);
                } else {

                    final String exportFilename = context.getFilesDir() + "/" + databaseName + "_" + String.valueOf(timestamp) + ".zip";
                    final File dbZip = new File(exportFilename);

                    // The upload works on a copy with a timestamped name, while TEMPZIP.zip
                    // remains the archive source.
                    boolean copySuccess = UtilityFunctions.copyFile(dbFile, dbZip);

                    // A missing or empty copy is handled like a failed copy and is not uploaded.
                    if (copySuccess && dbZip.exists() && (dbZip.length() != 0)) {
                        uploadSuccess = FileUploader.uploadFile(context, initialKey, databaseName, dbZip, false);

                        if (uploadSuccess) {
                            bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, false);
                            // After success the cleanup is called with a null path, while the
                            // failure branch passes the archive path. The flags do not depend on
                            // whether cleanup succeeds.
                            boolean deleted = UtilityFunctions.deleteGarbageFiles(context, null);
                            if (!deleted) {
                                Logger.log(LogLevel.WARNING.maxCode, TAG, "Could not delete dbFile 2)", null);
                            }
                        } else {
                            // Failed upload - flag a connectivity issue.
                            bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, true);
                            boolean deleted = UtilityFunctions.deleteGarbageFiles(context, dbFile.getAbsolutePath());
                            if (!deleted) {
                                Logger.log(LogLevel.WARNING.maxCode, TAG, "Could not delete temp files 3", null);
                            }
                        }
                        bundle.putBoolean(EXPORT_RESULT_FLAG, uploadSuccess);
                        // The tables are cleared only once the server has the data; a failed
                        // upload keeps them for the next attempt.
                        bundle.putBoolean(DB_CLEAR_REQUEST_FLAG, uploadSuccess);
                    } else {
                        // The cleanup result is ignored here; only the flags matter.
                        UtilityFunctions.deleteGarbageFiles(context, null);
                        bundle.putBoolean(EXPORT_RESULT_FLAG, false);
                        bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, false);
                        bundle.putBoolean(DB_CLEAR_REQUEST_FLAG, false);
                    }
                }
            } else {
                UtilityFunctions.deleteGarbageFiles(context, null);
                bundle.putBoolean(EXPORT_RESULT_FLAG, false);
                bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, false);
                bundle.putBoolean(DB_CLEAR_REQUEST_FLAG, false);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, TAG, "Exception during Exporting files: " + e.getMessage(), e);
            try {
                boolean deleted = UtilityFunctions.deleteGarbageFiles(context, null);
                if (!deleted) {
                    Logger.log(LogLevel.WARNING.maxCode, TAG, "Could not delete temp files 4", null);
                }
            } catch (Exception e2) {
                Logger.log(LogLevel.ERROR.maxCode, TAG, "Could not delete temp files 5.", e2);
            }
            bundle.putBoolean(EXPORT_RESULT_FLAG, false);
            // Any exception is reported as a connectivity issue. The clear request keeps the
            // upload outcome, so tables are still cleared if the server already has the data.
            bundle.putBoolean(CONNECTIVITY_ISSUE_FLAG, true);
            bundle.putBoolean(DB_CLEAR_REQUEST_FLAG, uploadSuccess);
        }

        return bundle;
    }

    private static void notifyExportResult(Context context, Boolean result, Boolean fromStart) {

        try {
            // result is a Boolean that is unboxed here. A successful export resets the
            // warning-issued state before listeners hear of it.
            if(result) {
                DatabaseUtilities.setWarningIssued(false);
            }
            broadcastExportResult(context, result, fromStart);

        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, TAG, "Warning: " + e.getMessage(), e);
        }
    }

    private static void broadcastExportResult(Context context, boolean result, boolean fromStart) {

        Intent broadcasted = new Intent();
        broadcasted.setAction(StringKeys.getExportComplete());
        broadcasted.putExtra(StringKeys.getExportSuccess(), result);
        broadcasted.putExtra(StringKeys.getExportFromStart(), fromStart);
        // Sent through LocalBroadcaster, so only receivers registered with it get the action along
        // with the success and from-start extras.
        LocalBroadcaster.getInstance(context).sendBroadcast(broadcasted);
    }

    /**
     * Runnable that exportDatabaseAsync submits to the SDK executor. It owns one ExportParams and
     * runs the export, the optional table clearing and the notification, in that order.
     */
    static class ExportTask implements Runnable {
        private ExportParams params;

        protected ExportTask(ExportParams receivedParams) {
            this.params = receivedParams;
        }

        @Override
        public void run() {

            try {
                final ExportParams initialParams = this.params;

                // Always builds a fresh archive (exportZipOnly is false) before uploading.
                Bundle b = DbExporter.buildExportBundle(
                        initialParams.context,
                        initialParams.databaseName,
                        initialParams.deploymentKey,
                        false
                );

                // The from-start marker is added to the bundle so it travels with the flags into
                // ExportResult and is read back below for the broadcast.
                b.putBoolean("FROM_START", initialParams.fromStart);
                if (b.getBoolean("DB_CLEAR_REQUEST_Flag", false)) {

                    try {
                        // Clearing happens before the broadcast, so listeners told of success see
                        // empty tables. A failure to clear is logged and does not stop the
                        // notification.
                        DatabaseUtilities.clearAllTables(initialParams.database, true);
                    } catch (Exception e2) {
                        Logger.log(LogLevel.ERROR.maxCode, TAG, "Cannot clear DB after manual export attempt", e2);
                    }
                }

                ExportResult result = new ExportResult(b, initialParams);
                final ExportParams dbExportParams = result.params;
                final Bundle bundle = result.bundle;

                // Missing keys default to false, so a bundle without a result reads as a failed
                // export.
                boolean exportResult = bundle.getBoolean("Export_Result_Flag", false);
                boolean fromStart = bundle.getBoolean("FROM_START", false);
                DbExporter.notifyExportResult(dbExportParams.context, exportResult, fromStart);

            } catch(Exception e) {
                Logger.log(LogLevel.ERROR.maxCode, TAG, "Exception during manual export(ExportDBRunnable).", e);
            }
        }
    }
}
