package com.quamerel.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamerel.todo.database.Reminder_DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReminderAppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshStatics() {
        MainActivity.dbAdapter = null;
    }

    private MainActivity addReminder(String title, String description) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.edtDescription)).setText(description);
        ((EditText) dialog.findViewById(R.id.edtNote)).setText("note");
        ((Spinner) dialog.findViewById(R.id.spnType)).setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent reminderAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                return shadowOf(alarm.operation).getSavedIntent();
            }
        }
        return null;
    }

    private int rows() {
        Cursor cursor = MainActivity.dbAdapter.execQuery("SELECT * from reminder", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void addedReminderIsListedStoredAndScheduled() {
        MainActivity activity = addReminder("Dentist", "Bring the card");

        Cursor cursor = MainActivity.dbAdapter.execQuery("SELECT * from reminder", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Dentist", Reminder_DBAdapter.getDataFromColumn(cursor, "title"));
        assertEquals("note", Reminder_DBAdapter.getDataFromColumn(cursor, "note"));
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("selectedType")));
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        cursor.close();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reminderList);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Dentist", ((TextView) list.getChildAt(0).findViewById(R.id.txtItemTitle)).getText().toString());

        Intent fired = reminderAlarm();
        assertEquals(id, fired.getIntExtra(MainActivity.ID, -1));
        assertEquals("Bring the card", fired.getStringExtra(MainActivity.DESCRIPTION));
        assertEquals(2, fired.getIntExtra(MainActivity.SELECTED_TYPE, -1));
    }

    @Test
    public void firedAlarmNotifiesOpensPopupAndLeavesTheList() {
        MainActivity activity = addReminder("Call mum", "");
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent fired = reminderAlarm();
        new AlarmReceiver().onReceive(context, fired);
        ShadowLooper.idleMainLooper();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Call mum", shadowOf(notificationManager).getAllNotifications().get(0).extras.getString("android.title"));
        assertTrue((shadowOf(notificationManager).getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND) != 0);
        assertEquals(0, rows());
        assertEquals(0, activity.<RecyclerView>findViewById(R.id.reminderList).getAdapter().getItemCount());

        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertEquals(Popup_Alarm.class.getName(), popupIntent.getComponent().getClassName());
        Popup_Alarm popup = Robolectric.buildActivity(Popup_Alarm.class, popupIntent).setup().get();
        assertEquals("Call mum", ((TextView) popup.findViewById(R.id.txtTitleValue)).getText().toString());
        assertEquals("Meeting", ((TextView) popup.findViewById(R.id.txtReminderType)).getText().toString());
        assertNotNull(((TextView) popup.findViewById(R.id.txtReminderType)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, popup.findViewById(R.id.txtDescription).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.txtDescriptionValue).getVisibility());

        popup.findViewById(R.id.btnOK).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void popupShowsTheDescriptionWhenGiven() {
        Intent intent = new Intent(context, Popup_Alarm.class).putExtra(MainActivity.TITLE, "t")
                .putExtra(MainActivity.DESCRIPTION, "d").putExtra(MainActivity.SELECTED_TYPE, 3);
        Popup_Alarm popup = Robolectric.buildActivity(Popup_Alarm.class, intent).setup().get();
        assertEquals("d", ((TextView) popup.findViewById(R.id.txtDescriptionValue)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.txtDescription).getVisibility());
        assertEquals("Birthday", ((TextView) popup.findViewById(R.id.txtReminderType)).getText().toString());
        popup.findViewById(R.id.btnDismiss).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(null, shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void refreshWithTheAppInBackgroundDeletesOnlyThatRow() {
        Reminder_DBAdapter db = new Reminder_DBAdapter(context).open();
        ContentValues values = new ContentValues();
        values.put("title", "a");
        db.insertTableData("reminder", values);
        values.put("title", "b");
        db.insertTableData("reminder", values);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("other.app", "other.app.Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        context.sendBroadcast(new Intent(com.quamerel.todo.data.ConstantData.REFRESH_DATA_INTENT).putExtra(MainActivity.ID, 1));
        ShadowLooper.idleMainLooper();

        assertEquals(1, MainActivity.reminderDatas.size());
        assertEquals("b", MainActivity.reminderDatas.get(0).getTitle());

        // the adapter's delete by id removes that row alone
        values.put("title", "c");
        db.insertTableData("reminder", values);
        assertTrue(db.deleteLanguage("reminder", "2"));
        Cursor cursor = db.execQuery("SELECT title FROM reminder", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("c", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void testScreenBroadcastsTheDemoReferrerAndReadsTheReferrer() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.vending.INSTALL_REFERRER", sent.getAction());
        assertEquals("cdo_test_referral", sent.getStringExtra("referrer"));
        assertEquals("com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver",
                shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).get(0).getClass().getName());

        activity.findViewById(R.id.btnReferral).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Referral connection established with code "));
    }
}
