/*
 * Turns a fired reminder alarm into a notification and then hands the reminder on. The intent
 * extras carry the reminder's ID, title and description. After posting, the same extras are
 * broadcast with the refresh action, and a popup activity is started in a new task.
 */
package com.quamerel.todo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quamerel.todo.data.ConstantData;
import com.quamerel.todo.database.Reminder_DBAdapter;

public class AlarmReceiver extends BroadcastReceiver {

    Notification myNotication;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras;
        extras = intent.getExtras();
        // This line needs extras on the intent. The reminder ID also serves as the notification
        // ID, so a second alarm with the same ID replaces the earlier notification.
        int NOTIF_ID = extras.getInt(MainActivity.ID);
        int icon = R.drawable.remindericon;        // icon from resources
        CharSequence tickerText = extras.getString(MainActivity.DESCRIPTION);            // ticker-text
        long when = System.currentTimeMillis();         // notification time


        // The shared adapter is a static field of MainActivity. It can be unset when the process
        // was started only for this alarm, so it is opened here and left open.
        if (MainActivity.dbAdapter == null) {
            MainActivity.dbAdapter = new Reminder_DBAdapter(context);
            MainActivity.dbAdapter.open();
        }

        CharSequence contentTitle = extras.getString(MainActivity.TITLE);  // expanded message title
        CharSequence contentText = extras.getString(MainActivity.DESCRIPTION);      // expanded message text

        NotificationManager notofManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtras(extras);

        // Request code 0 with no flags returns any existing matching PendingIntent. Matching
        // ignores extras, so an older intent's extras can be the ones delivered on tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification.Builder notification  = new Notification.Builder(context);

        notification.setSmallIcon(icon);
        notification.setTicker(tickerText);

        notification.setWhen(when);
        notification.setContentTitle(contentTitle);
        notification.setContentText(contentText);
        notification.setContentIntent(contentIntent);
        notification.setAutoCancel(true);

        // Only the default sound is applied; vibration and lights are not among the defaults set.
        notification.setDefaults(Notification.DEFAULT_SOUND);

        notification.setAutoCancel(true);
        // From Android 8 a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second one, so this can
            // run on every alarm.
            notofManager.createNotificationChannel(new NotificationChannel("reminder", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            notification.setChannelId("reminder");
        }
        // getNotification is the older name for build on Notification.Builder.
        myNotication = notification.getNotification();
        notofManager.notify(NOTIF_ID, myNotication);

        Log.d("del", "1");
        // LocationService deletes the fired reminder and refreshes the list.
        context.sendBroadcast(new Intent(ConstantData.REFRESH_DATA_INTENT).putExtras(extras));


        Intent myIntent = new Intent(context, Popup_Alarm.class);
        myIntent.putExtras(extras);
        // A receiver context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);

    }
}
