/*
 * Stores analytics events and four active-user timestamps in the SQLite file "stats.db" through
 * one shared SQLiteOpenHelper. insertEvent appends rows to events, getAllEvents reads them all
 * into a StatBatch, and deleteEvents removes rows by the ids in such a batch. active_users keeps
 * one row with _id 1, whose four columns are chosen by typeValue 0 to 3 in updateActiveUser and
 * getActiveUserTimestamp. Each method opens the database itself and calls close() afterwards; most
 * failures are caught and logged, leaving a default result such as 0 or -1.
 */
package app.callerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The type Stats database.
 */
public class StatsDatabase extends SQLiteOpenHelper {

    private static final String logTag = StatsDatabase.class.getSimpleName();

    /**
     * The one shared helper, created lazily by getInstance.
     */
    private static StatsDatabase instance;

    /**
     * Private so that only getInstance builds the helper; schema version 1, and a null factory
     * means default cursors.
     */
    private StatsDatabase(Context context) {
        super(context, "stats.db", null, 1);
    }

    /**
     * Gets instance.
     *
     * @param context
     *         the context
     *
     * @return the instance
     */
    public static synchronized StatsDatabase getInstance(Context context) {
        // The method is already synchronized, so the inner check under the class lock repeats the
        // same guard. The context passed on the first call is the one used, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (StatsDatabase.class) {
                if (instance == null) {
                    instance = new StatsDatabase(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each recorded event gets an autoincrement _id, which deleteEvents later uses to remove
        // exactly the rows that were read.
        db.execSQL("create table events(_id integer "
                + "primary key autoincrement, "
                + "event text not null, "
                + "timestamp integer, "
                + "ad_unit text, "
                + "cdo_version text" + ");");
        // _id is a plain integer primary key, so the first row inserted into the empty table gets
        // id 1, the id every later query on this table addresses.
        db.execSQL("create table active_users("
                + "_id integer primary key, "
                + "daily_active integer, "
                + "monthly_active integer, "
                + "daily_inactive integer, "
                + "monthly_inactive integer);");
        Cursor cursor = null;
        boolean columnExist = false;

        try {
            if (db != null) {
                // Checks whether row 1 already exists, so that the zeroed row below is inserted
                // only once.
                cursor = db.rawQuery("Select * from active_users where _id = 1", null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        columnExist = true;
                    } else {
                        columnExist = false;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            Logger.error(logTag, e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (columnExist) {
            Logger.debug(logTag, "Column exists already, returning");
            return;
        }

        // Seeds the single row with zeros, so getActiveUserTimestamp returns 0 for any type that
        // was never updated.
        Logger.debug(logTag, "Creating one column with 0 data");
        ContentValues contentValues = new ContentValues();
        contentValues.put("daily_active", 0);
        contentValues.put("monthly_active", 0);
        contentValues.put("daily_inactive", 0);
        contentValues.put("monthly_inactive", 0);

        if (db != null) {
            try {
                db.insert("active_users", null, contentValues);
            } catch (SQLiteException e) {
                e.printStackTrace();

                Logger.error(logTag, e.toString());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version given to the constructor is higher than the stored one; it
        // simply re-runs onCreate.
        onCreate(db);
    }


    /**
     * Update active user
     *
     * @param typeValue
     *         the type value
     * @param timestamp
     *         the timestamp
     */
    public void updateActiveUser(int typeValue, long timestamp) {
        // Only row 1, the row seeded in onCreate, is updated. If that row is absent, nothing
        // changes.
        String whereClause = "_id IN (" + 1 + ")";

        ContentValues contentValues = new ContentValues();
        // 0 selects daily_active, 1 monthly_active, 2 daily_inactive and 3 monthly_inactive; for
        // example, updateActiveUser(1, t) writes t to monthly_active only. Any other value leaves
        // contentValues empty and only logs a warning.
        switch (typeValue) {
            case 0:
                contentValues.put("daily_active", timestamp);
                break;
            case 1:
                contentValues.put("monthly_active", timestamp);
                break;
            case 2:
                contentValues.put("daily_inactive", timestamp);
                break;
            case 3:
                contentValues.put("monthly_inactive", timestamp);
                break;
            default:
                Logger.warn(logTag, "no type value for active user timestamp");
                break;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("active_users", contentValues, whereClause, null);

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            // Closing after each write means no connection is held between calls; the next call
            // reopens through getWritableDatabase.
            close();
        }
    }

    /**
     * Gets active user timestamp
     *
     * @param typeValue
     *         the type value
     */
    public long getActiveUserTimestamp(int typeValue) {
        long timestamp = 0;
        // Uses the same type-to-column mapping as updateActiveUser, and the two must stay in step.
        String activeColumn = null;
        switch (typeValue) {
            case 0:
                activeColumn = "daily_active";
                break;
            case 1:
                activeColumn = "monthly_active";
                break;
            case 2:
                activeColumn = "daily_inactive";
                break;
            case 3:
                activeColumn = "monthly_inactive";
                break;
            default:
                Logger.warn(logTag, "no type value for active user timestamp");
                break;
        }

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());
        }

        Cursor cursor = null;
        try {
            String Query = "select " + activeColumn + " from active_users where _id = 1";
            cursor = db.rawQuery(Query, null);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());
        }

        try {
            // The value is read from the first column of the first row; if reading fails,
            // timestamp keeps its initial 0.
            cursor.moveToFirst();
            timestamp = cursor.getLong(0);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
                close();
            }
        }

        return timestamp;
    }

    /**
     * Insert event.
     *
     * @param statModel
     *         the stat model
     *
     * @return the long
     */
    public long insertEvent(StatModel statModel) {
        // Stays -1 if an exception is caught; SQLiteDatabase.insert itself also returns -1 when
        // the row cannot be inserted.
        long itemId = -1;

        ContentValues contentValues = new ContentValues();
        contentValues.put("event", statModel.getEvent());
        contentValues.put("timestamp", statModel.getTimestamp());
        contentValues.put("ad_unit", statModel.getAdUnit());
        contentValues.put("cdo_version", statModel.getCdoVersion());

        try {
            SQLiteDatabase db = getWritableDatabase();
            itemId = db.insert("events", null, contentValues);

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            close();
        }

        return itemId;
    }

    /**
     * Delete events.
     *
     * @param statBatch
     *         the stat batch
     */
    public void deleteEvents(StatBatch statBatch) {
        try {
            // The batch ids are joined with commas; for example, ids 3, 4 and 9 give "_id IN
            // (3,4,9)".
            String whereClause = "_id IN (" + TextUtils.join(",", statBatch.getIds()) + ")";

            SQLiteDatabase db = getWritableDatabase();
            int rowsDeleted = db.delete("events", whereClause, null);

            Logger.info(logTag, "rowsDeleted = " + rowsDeleted);

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            close();
        }
    }

    /**
     * Gets all events.
     *
     * @return the all events
     */
    public StatBatch getAllEvents() {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());
        }

        Cursor cursor = null;
        try {
            // The column order here fixes the indexes read below: 0 id, 1 event, 2 timestamp, 3
            // ad_unit, 4 cdo_version.
            String Query = "select _id, event, timestamp, ad_unit, cdo_version from events";
            cursor = db.rawQuery(Query, null);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());
        }

        StatBatch statBatch = new StatBatch();
        try {
            // The cursor starts before the first row, so moveToNext visits each row once; an empty
            // table yields an empty batch.
            while (cursor.moveToNext()) {
                StatModel eventItem = new StatModel(cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4));
                statBatch.add(eventItem);
            }
            Logger.debug(logTag, statBatch.toString());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
                // The helper is closed only when a cursor was obtained.
                close();
            }
        }

        return statBatch;
    }

    /**
     * Gets event names.
     *
     * @return the event names
     */
    public ArrayList getEventNames() {

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        }

        Cursor cursor = null;
        try {
            // Collects just the event column, one entry per row, with duplicates kept.
            String Query = " select event from events";
            cursor = db.rawQuery(Query, null);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());
        }

        ArrayList statEvents = new ArrayList();
        try {

            // moveToFirst returns false on an empty result, so an empty table gives an empty list
            // without reading any row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    statEvents.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
                close();
            }
        }

        return statEvents;
    }
}
