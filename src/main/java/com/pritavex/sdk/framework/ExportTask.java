package com.pritavex.sdk.framework;

import android.content.Intent;

/**
 * A queued export of the SDK's database: it pauses the tests, closes the open connection, and
 * zips and uploads the data. The result comes as the export-complete broadcast.
 */
class ExportTask implements Runnable {

    private final boolean force;
    private final boolean fromStart;
    private final boolean isFirstTimerStart;

    ExportTask(boolean force, boolean fromStart, boolean isFirstTimerStart) {
        this.force = force;
        this.fromStart = fromStart;
        this.isFirstTimerStart = isFirstTimerStart;
    }

    @Override
    public void run() {
        SdkState.setExporting(true);
        ConnectionManager.pauseQos();
        long exportStartTime = UtilityFunctions.toSeconds(System.currentTimeMillis());
        if (ConnectionTable.hasOpenConnection()
                && ConnectionTable.deleteBefore(exportStartTime) == TUException.getNotSetValue()) {
            cancelExport(false, fromStart, false);
            return;
        }
        DatabaseUtils.refreshConfiguration(SdkState.getContext());
        new DbExporter.ExportTask(new ExportParams(SdkState.getContext(), "TNData",
                SdkState.getDbHelper().getWritableDatabase(), SdkState.getDeploymentKey(), fromStart)).run();
    }

    /**
     * Ends an export that does not run, so that those waiting on it go on.
     */
    static void cancelExport(boolean success, boolean fromStart, boolean dbEmpty) {
        SdkState.setExporting(false);
        Intent intent = new Intent(StringKeys.getExportComplete());
        intent.putExtra(StringKeys.getExportSuccess(), success);
        intent.putExtra(StringKeys.getExportFromStart(), fromStart);
        intent.putExtra(StringKeys.getExportDbEmptyExtra(), dbEmpty);
        LocalBroadcaster.getInstance(SdkState.getContext()).sendBroadcast(intent);
    }
}
