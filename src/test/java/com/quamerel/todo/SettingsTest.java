package com.quamerel.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Intent click(SettingsActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensSettingsAndEachEntrySendsItsIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

        assertEquals(com.calldorado.android.ui.SettingsActivity.class.getName(), click(settings, "call").getComponent().getClassName());
        Intent tone = click(settings, "selectTone");
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, tone.getAction());
        assertEquals(Intent.ACTION_SEND, click(settings, "contactus").getAction());
        assertEquals("market://details?id=com.quamerel.todo", click(settings, "RateThisapp").getDataString());
        assertEquals("http://publisher.example/terms-conditions/", click(settings, "terms").getDataString());

        click(settings, "shareapps");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("edited text");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals("edited text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedToneIsSavedForTheAlarmPopup() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent picker = click(settings, "selectTone");
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), settings.getSharedPreferences("QuickReminder_Preference", 0).getString("Selected_Ringtone", null));
        assertTrue(click(settings, "selectTone").hasExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }
}
