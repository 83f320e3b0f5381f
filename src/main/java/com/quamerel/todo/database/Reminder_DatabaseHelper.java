/*
 * Defines the QuickReminder.sqlite3 schema at version 1 and creates or recreates its reminder
 * table. Reminder_DBAdapter opens the database through this helper. The adapter runs the
 * android_metadata create statement itself, through createMetaData.
 */
package com.quamerel.todo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Reminder_DatabaseHelper extends SQLiteOpenHelper 
{

	 public static final String DATABASE_NAME="QuickReminder.sqlite3";
	 private static final int DATABASE_VERSION = 1;
	 
	 public static final String  TABLE_NAME_ANDROID_METADATA	="android_metadata";
	 public static final String  TABLE_NAME_REMINDER="reminder";
	 
	 /**
	  * Both metadata statements are public for outside use. Neither is run by onCreate here.
	  */
	 public static final String DATABASE_CREATE_ANDROID_METADATA ="CREATE TABLE IF NOT EXISTS "+TABLE_NAME_ANDROID_METADATA+" (locale text)";
	 public static final String  INSERT_ANDROID_METADATA="insert into "+TABLE_NAME_ANDROID_METADATA+" (locale) values('en_US')";

	 ///////////CREATE_TABLE/////////////////////
	 private static final String DATABASE_CREATE_REMINDER = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_REMINDER+" (id integer PRIMARY KEY AUTOINCREMENT," +
	 																	"title Text," +
	 																	"description Text," +
	 																	"date Text," +
	 																	"time Text," +
	 																	"note Text," +
	 																	"selectedType integer" +
	 																	")";

	public Reminder_DatabaseHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try 
		{
			// SQLiteOpenHelper calls onCreate only when the database file is first created. An
			// exception is logged and swallowed, so the reminder table can then be absent.
			db.execSQL(DATABASE_CREATE_REMINDER);
		} 
		catch (Exception e) 
		{
			Log.e("Create Table", e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w(Reminder_DatabaseHelper.class.getName(),
                " Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
		// Runs only when DATABASE_VERSION is raised above the stored version. It drops the
		// reminder table, losing every row, then rebuilds it through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REMINDER);
		onCreate(db);
	}
	
	/**
	 * Same lookup as the adapter's getDataFromColumn: the cursor must already be positioned on a
	 * row.
	 */
	public static final String getDataFromColumn(Cursor cursorForDataBase, String column) 
    { 
          int index=cursorForDataBase.getColumnIndex(column);
          return cursorForDataBase.getString(index);
    }

}
