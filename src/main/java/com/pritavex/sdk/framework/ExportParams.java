package com.pritavex.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * What an export works on: the database, its name, the deployment key it is uploaded under, and
 * whether it was asked for by the SDK's start.
 */
class ExportParams {

    final Context context;
    final String databaseName;
    final SQLiteDatabase database;
    final String deploymentKey;
    final boolean fromStart;

    ExportParams(Context context, String databaseName, SQLiteDatabase database, String deploymentKey, boolean fromStart) {
        this.context = context;
        this.databaseName = databaseName;
        this.database = database;
        this.deploymentKey = deploymentKey;
        this.fromStart = fromStart;
    }
}
