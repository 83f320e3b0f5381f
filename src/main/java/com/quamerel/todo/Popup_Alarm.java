/*
 * Shows a reminder dialog: it holds a dim-screen wake lock, raises the music stream to its
 * maximum, loops an alarm tone, and fills the dialog from the intent's title, description, date,
 * time and type extras. Dismiss, OK, Back, leaving via Home and a one-minute timer all call
 * clearData. clearData undoes that setup in turn: it releases the lock, cancels the notification
 * by the reminder's ID, stops the tone, restores the saved volume, cancels the timer and finishes.
 * clearData is synchronized because the timer calls it from its own thread while the buttons call
 * it on the UI thread.
 */
package com.quamerel.todo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Popup_Alarm extends Activity {

    /**
     * Acquired in onCreate and released in clearData, where isHeld guards against a second
     * release.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Music stream volume saved before it is forced to maximum, and written back in clearData.
     */
    private int originalVolume;
    private AudioManager audioManager;
    private MediaPlayer mMediaPlayer;
    private SharedPreferences preference;
    /**
     * Kept so clearData can read the notification ID later; both methods dereference it, so the
     * activity expects to be started with extras.
     */
    private Bundle bundle;
    /**
     * Fires clearData once after 60000 ms and is cancelled in clearData so it cannot fire after a
     * manual dismiss.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reminder);

        //Get inserted data from Alarm manager and notification manager
        Intent i = getIntent();
        bundle = i.getExtras();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        //Read alarm tone from preference
        preference = getSharedPreferences("QuickReminder_Preference", 0);
        // Null means no tone has been picked; SettingsActivity writes this key from its ringtone
        // picker result.
        String selectedRingtone = preference.getString("Selected_Ringtone", null);

        //Keep the volume to restore it, then set it to maximum
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flags 0 change the volume without showing the volume UI or playing a feedback sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        try {
            // MediaPlayer.create returns null when it cannot prepare the URI, so setLooping then
            // throws and control falls to the catch, which retries with the default notification
            // sound.
            if (selectedRingtone != null) {

                //Play user defined
                mMediaPlayer = MediaPlayer.create(this, Uri.parse(selectedRingtone));
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } else {
                //Play device default alarm sound
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mMediaPlayer = MediaPlayer.create(this, notification);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            // If this fallback also fails, the popup stays silent; clearData's null check on
            // mMediaPlayer covers that case.
            try {
                Log.e("Error 1 ", e.toString());
                //Play device default notification sound
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mMediaPlayer = MediaPlayer.create(this, notification);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } catch (Exception e1) {
                Log.e("Error 2 ", e.toString());
            }
        }

        //Set layout elements
        TextView txtTitleValue = (TextView) findViewById(R.id.txtTitleValue);
        TextView txtDescriptionValue = (TextView) findViewById(R.id.txtDescriptionValue);
        TextView txtDate = (TextView) findViewById(R.id.txtDateValue);
        TextView txtTime = (TextView) findViewById(R.id.txtTimeValue);
        TextView txtReminderType = (TextView) findViewById(R.id.txtReminderType);

        // The title row is shown only for a non-empty extra; otherwise both the label and the
        // value are hidden so that no blank row remains.
        if (bundle.getString(MainActivity.TITLE) != null && !TextUtils.isEmpty(bundle.getString(MainActivity.TITLE))) {
            txtTitleValue.setVisibility(View.VISIBLE);
            txtTitleValue.setText(bundle.getString(MainActivity.TITLE));
        } else {
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setVisibility(View.GONE);
            txtTitleValue.setVisibility(View.GONE);
        }

        // Same rule as the title: the label and value are hidden together when the description is
        // null or empty.
        if (bundle.getString(MainActivity.DESCRIPTION) != null && !TextUtils.isEmpty(bundle.getString(MainActivity.DESCRIPTION))) {
            txtDescriptionValue.setVisibility(View.VISIBLE);
            txtDescriptionValue.setText(bundle.getString(MainActivity.DESCRIPTION));
        } else {
            TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
            txtDescription.setVisibility(View.GONE);
            txtDescriptionValue.setVisibility(View.GONE);
        }

        txtDate.setText(bundle.getString(MainActivity.DATE));
        txtTime.setText(bundle.getString(MainActivity.TIME));

        // One index selects both the label from R.array.reminder_types and the icon from
        // MainActivity.getResourceImage, so it must lie within the array or the lookup throws.
        int index = bundle.getInt(MainActivity.SELECTED_TYPE);
        // Only index 0 forces the view VISIBLE; other indices keep the visibility the layout gives
        // it.
        if (index == 0) {
            String[] types = getResources().getStringArray(R.array.reminder_types);
            txtReminderType.setText(types[index]);
            txtReminderType.setCompoundDrawablesWithIntrinsicBounds(MainActivity.getResourceImage(this, index), null, null, null);
            txtReminderType.setVisibility(View.VISIBLE);
        } else {
            // show reminder type
            String[] types = getResources().getStringArray(R.array.reminder_types);
            txtReminderType.setText(types[index]);
            txtReminderType.setCompoundDrawablesWithIntrinsicBounds(MainActivity.getResourceImage(this, index), null, null, null);
        }

        Button btnDismiss = (Button) findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() inside clearData only schedules closing, so MainActivity is still
                // started afterwards.
                clearData();

                Intent i = new Intent(Popup_Alarm.this, MainActivity.class);
                startActivity(i);
            }
        });


        if (timer != null) {
            timer.cancel();
        }
        //Cancel previously created timertask if any.

        //Set a timer for one minute
        timerTask = new TimerTask() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                // Runs on the Timer's background thread; because clearData is synchronized, it
                // cannot overlap a button press.
                clearData(); //Clear all data after one minute
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 60000);
    }

    /**
     * Every step tolerates a repeat call: the lock is released only if held, the player is
     * released once and then nulled, and cancelling an already-cancelled Timer does nothing.
     */
    private synchronized void clearData() {
        //Release wakelock (clearData can be reached more than once)
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        //Cancel notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the ID the reminder was posted with; getInt gives 0 if the extra is missing.
        notificationManager.cancel(bundle.getInt(MainActivity.ID));
        //Stop alarm tone
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Nulling after release stops a later call from touching a released player.
            mMediaPlayer = null;
        }

        //Reset volume
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }

        //Cancel timer
        if (timer != null) {
            timer.cancel();
        }
        //Close activity
        finish();
    }


    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // super finishes the activity; clearData still stops the tone, restores the volume and
        // cancels the timer.
        super.onBackPressed();
        clearData();
    }

    /*
     * Called when the user leaves the activity, e.g. via the home button.
     */
    @Override
    protected void onUserLeaveHint() {
        // Leaving via Home counts as a dismissal, so the alarm does not keep ringing in the
        // background.
        clearData();
        Log.d("onUserLeaveHint", "Home button pressed");
        super.onUserLeaveHint();
    }

}
