package com.pritavex.sdk.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * This is the database. This will init the database and reset the database. This houses methods that make the database
 * work
 */
class DatabaseUtils {

	private static final String TAG = "TNAT_DB_UtilityFunctions";

	/**
	 * This will initialize the database.
	 *
	 * @param logError Whether a failure is logged together with its exception.
	 * @return true if the database was opened
	 */
	static boolean initializeDatabases(boolean logError) {
		try {
			SdkLogger.logInfo(TAG, "Initialize databases ");
			// The helper is created once and reused, but the writable database is fetched again on
			// every call.
			if (SdkState.getDatabaseHelper() == null) {
				SdkState.setDatabaseHelper(SdkDatabaseHelper.getInstance(SdkState.getContext()));
			}

			SdkState.setDatabase(SdkState.getDatabaseHelper().getWritableDatabase());

			return true;
		} catch (Exception e) {
			// resetDatabases passes false, so failures during a reset are logged only at debug
			// level.
			if (logError) {
				SdkLogger.logThrowable(TAG, "Error initializing database", e);
			} else {
				SdkLogger.logDebug(TAG, "Error initializing database: " + logError);
			}

			return false;
		}
	}

	/**
	 * This function fetches the database object
	 *
	 * @return the current database
	 */
	static SQLiteDatabase getDatabase() {
		return SdkState.getDatabase();
	}

	/**
	 * This will grab the Session Index we are looking for, or -1 when there is no such session.
	 *
	 * @param unixTS the timestamp to look up
	 * @return the session index or -1
	 */
	static int getSessionIndex(long unixTS) {
		// The lookup runs only when the session bundle meets hasCompletedSession; otherwise -1 is
		// returned without querying.
		if (hasCompletedSession()) {
			return ConnectionTable.findSessionIndex(unixTS);
		}
		return -1;
	}

	/**
	 * This will collect the session bundle and the value returned will be dependant on if we have a completed session or not.
	 *
	 * @return true if the session bundle has a start time and an end time of 0
	 */
	static boolean hasCompletedSession() {
		boolean hasCompleted = false;
		Bundle sessionInformation = ConnectionTable.getSessionBundle();
		if (sessionInformation.getBoolean("SUCCESS")) {
			long sctsValue = sessionInformation.getLong("SCTS", -1);
			long ectsValue = sessionInformation.getLong("ECTS", -1);
			// The -1 defaults distinguish a missing key from a stored 0. For example, SCTS 1000
			// with ECTS 0 gives true, while a missing ECTS reads -1 and gives false.
			hasCompleted = ((sctsValue != -1) && (ectsValue != -1) && (ectsValue == 0));
		}
		return hasCompleted;
	}

	/**
	 * Updates the upload time with the given timestamp.
	 *
	 * @param unixTS the timestamp
	 * @return the result of the update
	 */
	static boolean isTimestampValid(long unixTS) {
		// This writes the upload time and returns the update's result; it performs no separate
		// validity check.
		return DeviceTable.updateUploadTime(unixTS);
	}

	/**
	 * This checks if the table is empty
	 *
	 * @param TableName This is the name of the table
	 * @return true if the table is empty
	 */
	/**
	 * Deletes the row with the lowest id of the table.
	 */
	static boolean deleteOldestRow(String tableName, String idColumn) {
		return getDatabase().delete(tableName, idColumn + " = (SELECT MIN(" + idColumn + ") FROM " + tableName + ")",
				null) > 0;
	}

	static boolean isTableEmpty(String TableName) {
		int count = DatabaseUtilities.getRowCount(SdkState.getDatabase(), TableName);
		// A count of zero or below is treated as empty.
		return !(count > 0);
	}

	static boolean tableHasKey(String TableName, String tablePkey) {
		// The result comes from deleteLastRow, so calling this removes a row.
		return DatabaseUtilities.deleteLastRow(SdkState.getDatabase(), TableName, tablePkey);
	}

	/**
	 * This is used to reset the database.
	 *
	 * @return True if we were able to reset our database.
	 */
	static boolean resetDatabases() {
		SQLiteDatabase db = SdkState.getDatabase();
		boolean executedSuccessfully = false;
		// With no open database the method returns false and attempts nothing.
		if (db != null) {
			executedSuccessfully = true;
			try {
				// attempt to drop old tables.
				dropOldTables(db);
			} catch (Exception e) {
				// If dropping fails, the database file is deleted and the cached helper and handle
				// are cleared so initializeDatabases builds new ones. When no file exists, the
				// reset still counts as successful so far.
				if (SdkState.getContext().getDatabasePath("TNData").exists()) {
					executedSuccessfully = SdkState.getContext().deleteDatabase("TNData");
				}
				SdkDatabaseHelper.closeDatabase();
				SdkState.setDatabaseHelper(null);
				SdkState.setDatabase(null);
			}

			if (executedSuccessfully) {
				// This reopens the database, logging failures at debug level only.
				executedSuccessfully = initializeDatabases(false);
				if (executedSuccessfully) {
					db = SdkState.getDatabase();
					if (db == null) {
						executedSuccessfully = false;
					} else {
						// Tables are created on the freshly fetched handle, not on the one that
						// was dropped from.
						DatabaseConstants.createTables(db);
					}
				}
			}

		}

		return executedSuccessfully;
	}

	/**
	 * Drops each of the old database tables and logs that this was done.
	 *
	 * @param db database to delete old tables on
	 */
	protected static void dropOldTables(SQLiteDatabase db) {
		// IF EXISTS lets this run repeatedly, and on databases that never had these tables.
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_1);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_2);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_3);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_4);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_5);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_6);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_7);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseConstants.OLD_TABLE_8);

		SdkLogger.logInfo(TAG, "Hard Updating Old Tables.");
	}

	/**
	 * Closes a Cursor.
	 *
	 * @param cursor Cursor to close
	 */
	protected static void closeCursor(Cursor cursor) {
		try {
			// A null or already closed cursor is skipped, and close failures are logged rather
			// than thrown.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			Logger.log(LogLevel.DEBUG.minCode, TAG, "Exception during cursor closure.", e);
		}
	}

	/**
	 * Safely provides a String value if it exists or null if it doesn't exist.
	 *
	 * @param cursor Cursor to obtain String from
	 * @param column Index of column to obtain String from
	 * @return String if available or null if not
	 */
	protected static String getStringOrNull(Cursor cursor, int column) {
		try {
			// This returns null both for SQL NULL and for any exception, such as an invalid column
			// index.
			if (!cursor.isNull(column)) {
				return cursor.getString(column);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * When the SDK is disabled, the user is outside the inclusion area or the location is not ready,
	 * the app data usage is cleared. In that case the device ID is also reset when the SDK is disabled
	 * or the location is ready.
	 *
	 * @param cont Context of application
	 * @return boolean True if the app data usage was cleared.
	 */
	protected static boolean refreshConfiguration(Context cont) {
		boolean success = false;
		boolean state = SdkState.getState().isEnabled();
		// Data is cleared when the SDK is disabled, the device is outside the inclusion area, or
		// location is not ready.
		if (!state || (!(UtilityFunctions.isInInclusionArea(cont))
				|| !GoogleLocationService.isLocationReady(SdkState.getLastLocationTime()))) {
			// clear app data usage
			AppDataUsageTable.deleteTable(false);
			// reset deviceID when:
			if (!state || (GoogleLocationService.isLocationReady(SdkState.getLastLocationTime()))) {
				DeviceIdUtil.resetDeviceId(SdkState.getContext());
			}
			// This is true whenever usage was cleared, whether or not the id was reset.
			success = true;
		}
		return success;
	}
}
