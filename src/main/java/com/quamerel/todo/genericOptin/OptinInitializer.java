package com.quamerel.todo.genericOptin;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.Utils;
import com.quamerel.todo.cdoviews.AftercallCustomView;

public class OptinInitializer {

    /**
     * At app start: starts the caller-ID SDK with the app's view for its aftercall screen, sets the daily DAUAlarmReceiver alarm (a day after
     * its last run), starts the partner SDKs once the terms are accepted, and reminds a user who saw the opt-in but did not accept it.
     */
    public static void init(Application application) {
        Calldorado.startCalldorado(application, null);
        Calldorado.setAftercallCustomView(new AftercallCustomView(application));

        long lastRun = PreferenceManager.getDefaultSharedPreferences(application).getLong("dau_timestamp_of_last_run", 0);
        PendingIntent dau = PendingIntent.getBroadcast(application, 0, new Intent(application, DAUAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                Math.max(lastRun + AlarmManager.INTERVAL_DAY, System.currentTimeMillis()), AlarmManager.INTERVAL_DAY, dau);

        OptinHelper.startThirdParties(application, "app start");

        if (PreferencesManager.getInstance(application).getOptinCount() > 0 && Utils.isOptinRequired(application)) {
            Utils.sendPermissionNotification(application);
        }
    }
}
