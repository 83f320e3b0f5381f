/*
 * Wraps the reminder SQLite database. open() must be called first: it builds a
 * Reminder_DatabaseHelper and keeps its writable database, which every other instance method uses.
 * close() shuts the database through the helper. Inserts, updates and deletes wrap single calls in
 * transactions and return row ids or counts. The query methods return Cursors that the caller must
 * close.
 */
package com.quamerel.todo.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Reminder_DBAdapter 
{
	private Context context;
	private SQLiteDatabase database;
	private Reminder_DatabaseHelper dbHelper;
	
	//////// DATABASE //////////////////////////////
	public Reminder_DBAdapter(Context context)
	{
		this.context = context;
	}
	
	//////// OPEN //////////////////////////////
	public Reminder_DBAdapter open() throws SQLException
	{
		// Each call makes a new helper. On first use, getWritableDatabase triggers the helper's
		// onCreate, which builds the reminder table.
		dbHelper=new Reminder_DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	//////// CREATE_META_DATABASE //////////////////////////////
	public boolean createMetaData()
    {
    	// Any exception from execSQL is caught, so a failure shows up only as a false return.
    	boolean result=false;
        try 
        {
        	database.execSQL(Reminder_DatabaseHelper.DATABASE_CREATE_ANDROID_METADATA);
        	result=true;
        }
        catch (Exception e1) 
        {
        	result=false;
		}
        return result;
    }
	
	//////// CLOSE //////////////////////////////
	public void close()
	{
		dbHelper.close();
	}
	
	//////// INSERT_TABLE //////////////////////////////
	public long insertTableData(String TABLE_NAME,ContentValues contentValues)
	{
		database.beginTransaction();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long rowAffected = database.insert(TABLE_NAME, null, contentValues);
		database.setTransactionSuccessful();
		database.endTransaction();
		return rowAffected;
	}
	
	//////// UPDATE_TABLE //////////////////////////////
	public long updateTableData(String TABLE_NAME,ContentValues contentValues,String whereClause,String[] whereArgs)
	{
		database.beginTransaction();
		long rowAffected = database.update(TABLE_NAME, contentValues, whereClause, whereArgs);
		database.setTransactionSuccessful();
		database.endTransaction();
		return rowAffected;
	}
	
	//////// RETRIVE_MAX ID //////////////////////////////
	public int getMaxID(Activity activity,String Table_Name,String columnName)
	{
		// MAX_ID starts at -1 and is overwritten by each row's max_id. The aggregate query yields
		// a single row, so the loop normally runs once.
		int MAX_ID=-1;
		String query="SELECT Max("+columnName+") AS max_id FROM "+Table_Name;
	    Cursor cursor= database.rawQuery(query,null);
	    // Handing the cursor to the activity ties its lifecycle to that activity, and this method
	    // never closes it.
	    activity.startManagingCursor(cursor);
	    
	    if(cursor.getCount()>0)
	    {
	    	while(cursor.moveToNext())
	    	{
	    		MAX_ID = cursor.getInt(cursor.getColumnIndex("max_id"));
	    		Log.e("Max ID:- ", ""+MAX_ID);
	    	}
	    }
	    return MAX_ID;
	}
	
	//////// DELETE_TABLE //////////////////////////////
	public void deleteTableData(String TABLE_NAME)
	{
		// The null where clause removes every row of the table, between raw BEGIN and END
		// statements.
		database.execSQL("BEGIN TRANSACTION;");
		database.delete(TABLE_NAME,null,null);
		database.execSQL("END TRANSACTION;");
	}
	
	//////// DELETE_LANGUAGE //////////////////////////////
	public synchronized boolean deleteLanguage(String TABLE_NAME, String id)
    {
	  // Removes the row with this id. Returns true if it was removed.
	  return  database.delete(TABLE_NAME, "id = ?", new String[]{id}) > 0;
    }    
	
	//////// FETCH_EXECUTE_ALL //////////////////////////////
	public synchronized Cursor fetchAllData(String TABLE_NAME,String orderBy)
	{
		// Passing null columns selects all columns, ordered by the orderBy clause given.
		Cursor c= database.query(TABLE_NAME, null, null, null, null, null,orderBy);
		return c;
	}
	
	//////// EXECUTE_QUERY //////////////////////////////
	public synchronized Cursor execQuery(String sql, String[] selectionArgs)
    {
	   Cursor c= database.rawQuery(sql, selectionArgs);
	  return c;
    }

	public synchronized void execSQL(String sql)
	{
		database.execSQL(sql);
	}
	
	////////////////////get datafrom column //////////
	public static final String getDataFromColumn(Cursor cursorForDataBase, String column) 
    { 
          // Reads the named column from the cursor's current row, so the caller must have moved
          // the cursor onto a row first.
          int index=cursorForDataBase.getColumnIndex(column);
          return cursorForDataBase.getString(index);
    }
	
	///////////////DELETE_RECORD/////////////////////
	public synchronized int delete(String tableName, String where_clause, String[] where_column)
    {
       
      database.beginTransaction();
      // Returns the number of rows removed, which is also logged at error level.
      int row=database.delete(tableName, where_clause, where_column);
      database.setTransactionSuccessful();
      database.endTransaction();
      Log.e("No.of rows deleted:", ""+row);
       return row;
    }
}
