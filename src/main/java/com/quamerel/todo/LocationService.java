/*
 * Background service that keeps the reminder list in step after an alarm fires. Each start
 * registers an inner receiver for the refresh action. On that broadcast, the receiver deletes the
 * reminder whose ID is in the extras, reloads every row of the reminder table into MainActivity's
 * static list, and tells MainActivity's static adapter to redraw. The database handle it uses
 * depends on whether this app owns the top task. If it does, the receiver reuses or opens the
 * shared adapter in MainActivity and leaves it open. Otherwise it opens its own adapter and closes
 * it when done. The service does not support binding.
 */
package com.quamerel.todo;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quamerel.todo.data.ConstantData;
import com.quamerel.todo.data.ReminderData;
import com.quamerel.todo.database.Reminder_DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service {

    private static final String RAJTAG = LocationService.class.getSimpleName();
    private ListRefreshReceiver listRefreshReceiver;
    private String EnteringintoReminderDBtable;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A single receiver instance is kept for the service's lifetime and unregistered in
        // onDestroy.
        if (listRefreshReceiver == null) {
            listRefreshReceiver = new ListRefreshReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(ConstantData.REFRESH_DATA_INTENT);
        registerReceiver(listRefreshReceiver, intentFilter);
        // The base implementation chooses the restart mode, which is START_STICKY for current
        // target SDKs.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy that runs without any start command having created
        // the receiver.
        if (listRefreshReceiver != null)
            unregisterReceiver(listRefreshReceiver);
        super.onDestroy();
    }

    private class ListRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConstantData.REFRESH_DATA_INTENT)) {
                Bundle extras = intent.getExtras();
                // ID of the reminder that just fired, taken from the extras that AlarmReceiver
                // forwarded; a missing key yields 0.
                int id = extras.getInt(MainActivity.ID);

                //getting top activity name
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for one task, the most recent, and reads its top activity to tell whether
                // this app is in front.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;

                // Foreground case: the shared adapter in MainActivity is reused, or opened if
                // unset, and is not closed here, so MainActivity can keep using it.
                if (componentInfo.getPackageName().equalsIgnoreCase(getPackageName())) {
                    Log.e("Activity Open", "Yes");
                    try {

                        if (MainActivity.dbAdapter == null) {
                            MainActivity.dbAdapter = new Reminder_DBAdapter(context);
                            MainActivity.dbAdapter.open();
                        }
                        String query = "delete from reminder where id = " + id;
                        Cursor dbcursor = MainActivity.dbAdapter.execQuery(query, null);
                        if (dbcursor != null) {
                            // rawQuery runs the statement when the cursor is first read.
                            dbcursor.getCount();
                            dbcursor.close();
                        }

                        query = "SELECT * from reminder";
                        dbcursor = MainActivity.dbAdapter.execQuery(query, null);
                        // A new list is assigned before reading, so an empty table leaves
                        // MainActivity with an empty list rather than old entries.
                        MainActivity.reminderDatas = new ArrayList<ReminderData>();
                        if (dbcursor != null) {
                            if (dbcursor.getCount() > 0) {
                                Log.d(RAJTAG, "EnteringintoReminderDBtable = " + EnteringintoReminderDBtable);
                                // Each row becomes one ReminderData in cursor order, with columns
                                // looked up by name for every row.
                                while (dbcursor.moveToNext()) {
                                    ReminderData reminderData = new ReminderData();
                                    reminderData.setId(dbcursor.getInt(dbcursor.getColumnIndex("id")));
                                    reminderData.setTitle(dbcursor.getString(dbcursor.getColumnIndex("title")));
                                    reminderData.setDescription(dbcursor.getString(dbcursor.getColumnIndex("description")));
                                    reminderData.setDate(dbcursor.getString(dbcursor.getColumnIndex("date")));
                                    reminderData.setTime(dbcursor.getString(dbcursor.getColumnIndex("time")));
                                    reminderData.setNote(dbcursor.getString(dbcursor.getColumnIndex("note")));
                                    MainActivity.reminderDatas.add(reminderData);
                                }
                            }
                            dbcursor.close();
                        }
                        if (MainActivity.reminderDatas != null) {
                            MainActivity.customReminderAdapter.notifyDataSetChanged();
                        }
                        MainActivity.customReminderAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        Log.e("Exception in Receiver: ", e.toString());
                    }
                } else {
                    // Background case: a separate adapter is opened for this one pass and closed
                    // in finally, and the shared handle in MainActivity is not touched.
                    Log.e("Activity Closed", "Yes");
                    Reminder_DBAdapter db = null;
                    try {

                        db = new Reminder_DBAdapter(context);
                        db.open();
                        // Here the row is removed through delete with a where clause instead of a
                        // raw statement read through a cursor.
                        db.delete("reminder", "id = " + id, null);
                        String query = "SELECT * from reminder";
                        Cursor dbcursor = db.execQuery(query, null);
                        MainActivity.reminderDatas = new ArrayList<ReminderData>();
                        if (dbcursor != null) {
                            if (dbcursor.getCount() > 0) {
                                while (dbcursor.moveToNext()) {
                                    ReminderData reminderData = new ReminderData();
                                    reminderData.setId(dbcursor.getInt(dbcursor.getColumnIndex("id")));
                                    reminderData.setTitle(dbcursor.getString(dbcursor.getColumnIndex("title")));
                                    reminderData.setDescription(dbcursor.getString(dbcursor.getColumnIndex("description")));
                                    reminderData.setDate(dbcursor.getString(dbcursor.getColumnIndex("date")));
                                    reminderData.setTime(dbcursor.getString(dbcursor.getColumnIndex("time")));
                                    reminderData.setNote(dbcursor.getString(dbcursor.getColumnIndex("note")));
                                    MainActivity.reminderDatas.add(reminderData);
                                }
                            }
                            dbcursor.close();
                        }
                        if (MainActivity.reminderDatas != null) {
                            Log.e("Remider Data Size.", "" + MainActivity.reminderDatas.size());
                            // customReminderAdapter is static, so this redraws whichever adapter
                            // MainActivity last stored, even though the activity is not in front.
                            MainActivity.customReminderAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e("ExceptionReceivClosed:", e.toString());
                    } finally {
                        // db stays null if the constructor threw, so close runs only on an adapter
                        // that was created.
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            }
        }
    }


}
