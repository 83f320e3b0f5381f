/*
 * Creates the event table in the SQLite database passed in, using one statement; the caller owns
 * and supplies the open database.
 */
package app.callerid;

import android.database.sqlite.SQLiteDatabase;

/**
 * The type Event table.
 */
public final class EventTable {
    /**
     * Create event table.
     *
     * @param db
     *         the db
     */
    public static void createEventTable(SQLiteDatabase db) {

        // There is no "if not exists", so running this on a database that already has an event
        // table throws an SQLException.
        db.execSQL("create table event("
                + "_id integer primary key autoincrement not null, "
                + "screen text, "
                + "type integer, "
                + "phonebook integer, "
                + "incoming integer, "
                + "action text, "
                + "date text, "
                + "datasource_id text, "
                + "phone text, "
                + "rating integer, "
                + "review text "
                + ");");
    }
}
