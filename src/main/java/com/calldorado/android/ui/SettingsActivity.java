package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.callerid.BaseStrings;
import app.callerid.Localization;
import app.callerid.UiUtils;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;
import com.calldorado.optin.OptinApi;

import java.util.ArrayList;

/**
 * The caller-ID settings: after which calls the aftercall screen shows (missed, completed, not
 * answered, unknown caller), whether also for callers in the contacts, and whether the location
 * may be used. Changes are kept as the client Setting and logged as stats when the screen closes.
 */
public class SettingsActivity extends Activity {

    private final ArrayList<String> events = new ArrayList<>();
    private Switch missedCall, completedCall, noAnswer, unknownCaller, contacts, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Localization.StringSet strings = (Localization.StringSet) BaseStrings.getInstance(this);
        Setting setting = CalldoradoApplication.getInstance(this).getConfig().getClientSetting();
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(new HeaderView(this, strings.callerIdSettings, this::finish));
        missedCall = addRow(rows, strings.missedCall, strings.missedCallDescription, setting.isMissedCall(), "missed_call");
        completedCall = addRow(rows, strings.completedCall, strings.completedCallDescription, setting.isCompletedCall(), "completed_call");
        noAnswer = addRow(rows, strings.noAnswerTitle, strings.noAnswerDescription, setting.isNoAnswer(), "no_answer");
        unknownCaller = addRow(rows, strings.unknownCaller, strings.unknownCallerDescription, setting.isUnknownCaller(), "unknown_caller");
        contacts = addRow(rows, strings.extras, strings.showCallerIdForContacts,
                setting.isMissedCallInContacts() || setting.isCompletedCallInContacts() || setting.isNoAnswerInContacts(), "contacts");
        location = addRow(rows, strings.useLocationForSearch, "", setting.isLocationEnabled(), "location");
        TextView about = text(strings.readTermsAndPrivacy + "\n" + strings.version + " "
                + CalldoradoApplication.getInstance(this).getCdoVersion(), 14);
        about.setOnClickListener(v -> OptinApi.Legality.showMoreInfo(this));
        rows.addView(about);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rows);
        setContentView(scrollView);
    }

    private TextView text(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        int padding = UiUtils.dpToPx(16, this);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    private Switch addRow(LinearLayout rows, String title, String description, boolean on, final String event) {
        Switch toggle = new Switch(this);
        toggle.setText(title);
        toggle.setTextSize(16);
        int padding = UiUtils.dpToPx(16, this);
        toggle.setPadding(padding, padding, padding, 0);
        toggle.setChecked(on);
        toggle.setOnCheckedChangeListener((button, checked) -> {
            save();
            events.add("settings_" + event + (checked ? "_on" : "_off"));
        });
        rows.addView(toggle);
        if (!description.isEmpty()) {
            rows.addView(text(description, 13));
        }
        return toggle;
    }

    private void save() {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(this).getConfig();
        Setting old = clientConfig.getClientSetting();
        boolean inContacts = contacts.isChecked();
        clientConfig.setClientSetting(new Setting(old.isWic(), old.isWicInContacts(), noAnswer.isChecked(),
                noAnswer.isChecked() && inContacts, missedCall.isChecked(), missedCall.isChecked() && inContacts,
                completedCall.isChecked(), completedCall.isChecked() && inContacts, unknownCaller.isChecked(),
                location.isChecked()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!events.isEmpty()) {
            StatsReceiver.logSettingsEventList(this, new ArrayList<>(events));
            events.clear();
        }
    }
}
