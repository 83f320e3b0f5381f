package com.quamerel.todo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamerel.todo.data.ReminderData;
import com.quamerel.todo.database.Reminder_DBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The reminder list. A new reminder is saved as a row of the reminder table and its alarm goes to
 * AlarmReceiver with the row's values as extras.
 */
public class MainActivity extends AppCompatActivity {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String SELECTED_TYPE = "selectedType";

    public static Reminder_DBAdapter dbAdapter;
    public static ArrayList<ReminderData> reminderDatas = new ArrayList<ReminderData>();
    public static CustomReminderAdapter customReminderAdapter;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (dbAdapter == null) {
            dbAdapter = new Reminder_DBAdapter(getApplicationContext());
            dbAdapter.open();
        }
        RecyclerView reminderList = (RecyclerView) findViewById(R.id.reminderList);
        reminderList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        customReminderAdapter = new CustomReminderAdapter();
        reminderList.setAdapter(customReminderAdapter);
        loadReminders();

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReminder();
            }
        });
        // The app's opt-in start: registers the opt-in callback and opens the opt-in when needed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CLEANER_CLASS_SET_IT_ACTION"));
        // LocationService removes a reminder from the table and the list once its alarm has fired.
        startService(new Intent(this, LocationService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadReminders() {
        Cursor cursor = dbAdapter.fetchAllData("reminder", "id");
        reminderDatas = new ArrayList<ReminderData>();
        while (cursor.moveToNext()) {
            ReminderData reminderData = new ReminderData();
            reminderData.setId(cursor.getInt(cursor.getColumnIndex("id")));
            reminderData.setTitle(Reminder_DBAdapter.getDataFromColumn(cursor, "title"));
            reminderData.setDescription(Reminder_DBAdapter.getDataFromColumn(cursor, "description"));
            reminderData.setDate(Reminder_DBAdapter.getDataFromColumn(cursor, "date"));
            reminderData.setTime(Reminder_DBAdapter.getDataFromColumn(cursor, "time"));
            reminderData.setNote(Reminder_DBAdapter.getDataFromColumn(cursor, "note"));
            reminderDatas.add(reminderData);
        }
        cursor.close();
        customReminderAdapter.notifyDataSetChanged();
    }

    private void showAddReminder() {
        final View form = getLayoutInflater().inflate(R.layout.add_reminder, null);
        final Calendar when = Calendar.getInstance();
        when.set(Calendar.SECOND, 0);
        when.add(Calendar.HOUR_OF_DAY, 1);
        final Button btnDate = (Button) form.findViewById(R.id.btnDate);
        final Button btnTime = (Button) form.findViewById(R.id.btnTime);
        btnDate.setText(dateFormat.format(when.getTime()));
        btnTime.setText(timeFormat.format(when.getTime()));
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        when.set(year, month, dayOfMonth);
                        btnDate.setText(dateFormat.format(when.getTime()));
                    }
                }, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        when.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        when.set(Calendar.MINUTE, minute);
                        btnTime.setText(timeFormat.format(when.getTime()));
                    }
                }, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), true).show();
            }
        });

        new AlertDialog.Builder(this).setTitle(R.string.add_reminder).setView(form)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put("title", ((EditText) form.findViewById(R.id.edtTitle)).getText().toString());
                        values.put("description", ((EditText) form.findViewById(R.id.edtDescription)).getText().toString());
                        values.put("date", btnDate.getText().toString());
                        values.put("time", btnTime.getText().toString());
                        values.put("note", ((EditText) form.findViewById(R.id.edtNote)).getText().toString());
                        values.put("selectedType", ((Spinner) form.findViewById(R.id.spnType)).getSelectedItemPosition());
                        dbAdapter.insertTableData("reminder", values);
                        setAlarm(dbAdapter.getMaxID(MainActivity.this, "reminder", "id"), values, when.getTimeInMillis());
                        loadReminders();
                    }
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void setAlarm(int id, ContentValues values, long when) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra(ID, id);
        intent.putExtra(TITLE, values.getAsString("title"));
        intent.putExtra(DESCRIPTION, values.getAsString("description"));
        intent.putExtra(DATE, values.getAsString("date"));
        intent.putExtra(TIME, values.getAsString("time"));
        intent.putExtra(SELECTED_TYPE, values.getAsInteger("selectedType").intValue());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    /**
     * The icon of a reminder type, the index into R.array.reminder_types.
     */
    public static Drawable getResourceImage(Context context, int type) {
        int[] icons = {R.drawable.type_general, R.drawable.type_call, R.drawable.type_meeting, R.drawable.type_birthday};
        return context.getResources().getDrawable(icons[type], null);
    }
}
