/*
 * Preference screen whose entries come from R.xml.preference, with a click handler for each named
 * entry. The entries send a contact email, compose and share a message with the app's store link,
 * open the store page for rating, open an external settings screen (after an interstitial when one
 * is loaded), open a terms page, and pick an alarm tone. The tone picker is started with request
 * code 5, and onActivityResult stores the picked URI under "Selected_Ringtone" in the same
 * preferences file Popup_Alarm reads. exuri mirrors that stored value so the picker opens with the
 * current choice marked. onResume asks InterstitialSingleton to load an ad each time the screen
 * returns.
 */
package com.quamerel.todo;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    private SharedPreferences preference;
    /**
     * Built in onCreate from the package name and placed in the share message body.
     */
    private String APP_LINK;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addPreferencesFromResource(R.xml.preference);

        // getActionBar returns null when the theme has no action bar; the empty catch then keeps
        // the default bar colour.
        try {
            ActionBar bar = getActionBar();
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#044e53")));
        } catch (Exception e) {
        }

        //Read alarm tone from preference
        preference = getSharedPreferences("QuickReminder_Preference", 0);
        // Handed to the picker as its existing selection and refreshed after each successful pick.
        exuri = Uri.parse(preference.getString("Selected_Ringtone", ""));
        Log.d("uri", String.valueOf(exuri));

        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // findPreference returns null when a key is not in R.xml.preference, so each lookup in
        // this method relies on its key being present there.
        Preference mailTo = (Preference) findPreference("contactus");
        mailTo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // Fixed recipient, subject prefixed with the app name, and an empty body the user
                // fills in.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                String aEmailList[] = {"support@mail.example"};
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact from - " + getString(R.string.app_name));
                String body = "";
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(sendIntent);
                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs.
                return false;
            }});

        Preference shareapps = (Preference) findPreference("shareapps");
        shareapps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
                // Inflated with a null parent because the dialog supplies the container once
                // setView is called.
                View promptsView = li.inflate(R.layout.edit, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        SettingsActivity.this);

                // use the edit layout as the dialog's view
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setView(promptsView);

                final EditText edtText = (EditText) promptsView
                        .findViewById(R.id.edtName);
                // Joins top text, app name, middle text, link and bottom text with single spaces;
                // the user can edit the result before sending.
                String body = getString(R.string.Share_App_Body_top)
                        + " " + getString(R.string.app_name)
                        + " " + getString(R.string.Share_App_Body_middle)
                        + " " + APP_LINK
                        + " " + getString(R.string.Share_App_Body_bottom);
                edtText.setText(body);
                // Not cancelable, so only Send or Cancel closes the dialog.
                alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Send),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String finalString = edtText.getText().toString();
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setType("text/plain");
                                email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                                // NEW_TASK starts the chooser in a task of its own.
                                email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                email.putExtra(android.content.Intent.EXTRA_SUBJECT, " "+getString(R.string.app_name) + " " + getString(R.string.Share_App_Sub));
                                email.putExtra(android.content.Intent.EXTRA_TEXT, finalString);
                                try {
                                    // If no app handles text/plain, the exception is swallowed and
                                    // nothing opens.
                                    startActivity(Intent.createChooser(email, "Send Message..."));
                                } catch (ActivityNotFoundException ex) {
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
        });

        Preference RateThisapp = (Preference) findPreference("RateThisapp");
        RateThisapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The market scheme needs a store app installed; without one, startActivity
                    // throws and the empty catch ignores the click.
                    Uri marketUri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                    startActivity(marketIntent);
                } catch (Exception e) {
                }
                return false;
            }});

        Preference Call = (Preference) findPreference("call");
        Call.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    final Intent i = new Intent(SettingsActivity.this, com.calldorado.android.ui.SettingsActivity.class);
                    // Clears any existing instance above the target and keeps the launched screen
                    // out of the recents list.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // With no loaded ad, the target opens at once; otherwise the ad shows first
                    // and the target opens only when it closes.
                    if (InterstitialSingleton.getInstance().mInterstitialAd == null || !InterstitialSingleton.getInstance().mInterstitialAd.isLoaded()) {
                        Log.d("Ads", "Null activity is starting");
                        startActivity(i);
                    } else {
                        InterstitialSingleton.getInstance().showSettingsInterstitial(new InterstitialInterface() {
                            @Override
                            public void eventAdClosed() {
                                // Checked because the ad may close after the user has left the
                                // app, and the target should not then open.
                                if (isAppForground())
                                    startActivity(i);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        Preference Terms = (Preference) findPreference("terms");
        Terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Opens the terms page in any browsable handler; a failure is ignored.
                    intent.setData(Uri.parse("http://publisher.example/terms-conditions/"));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return false;
            }});

        Preference selectTone = (Preference) findPreference("selectTone");
        selectTone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            Uri u1 = (Uri.parse(preference.getString("Selected_Ringtone", "")));

            public boolean onPreferenceClick(Preference preference) {
                try {

                    // The device's current default alarm URI is passed as the picker's Default
                    // entry; Silent is hidden while Default is offered.
                    currentTone = RingtoneManager.getActualDefaultRingtoneUri(
                            SettingsActivity.this, RingtoneManager.TYPE_ALARM);
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, currentTone);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.Select_Alarm_Tone));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, exuri);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    // Request code 5 is matched in onActivityResult.
                    startActivityForResult(intent, 5);
                } catch (Exception e) {
                }
                return false;
            }});


    }

    /**
     * Walks the running processes and returns true on the first one with this app's uid at
     * IMPORTANCE_FOREGROUND; if none matches it returns false.
     */
    private boolean isAppForground() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();

            if (info.uid == getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so coming back from an ad or another screen requests a fresh
        // interstitial.
        InterstitialSingleton.getInstance().loadSettingsInterstitial(this);
    }

    /**
     * String form of the most recent pick; set back to null when the picker returns no URI.
     */
    private String chosenRingtone = null;

    /**
     * Default alarm URI given to the picker; refreshed on each click.
     */
    Uri currentTone;

    Uri uri;

    /**
     * Current saved selection passed as EXTRA_RINGTONE_EXISTING_URI.
     */
    Uri exuri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker returns RESULT_CANCELED and is ignored, leaving the saved tone
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick shows a toast and leaves the stored preference as it was.
            if (uri != null) {
                chosenRingtone = uri.toString();
                SharedPreferences.Editor edit = preference.edit();
                edit.putString("Selected_Ringtone", chosenRingtone);
                // commit writes synchronously, so the read two lines below already sees the new
                // value and exuri is ready for the next picker launch.
                edit.commit();
                Log.d("save", chosenRingtone);
                exuri = Uri.parse(preference.getString("Selected_Ringtone", ""));
                Log.d("uri", String.valueOf(exuri));
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "No Ringtone Selected", Toast.LENGTH_SHORT);
                // Lifts the toast 70 dp above the bottom; at density 2.0 that is 140 px.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SettingsActivity.dpToPx(70));
                toast.show();
                chosenRingtone=null;
            }
        }
    }

    /**
     * Multiplies by the system display density and truncates toward zero: 70 dp at density 1.5
     * gives 105 px, and at 1.75 it gives 122.5, stored as 122.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
