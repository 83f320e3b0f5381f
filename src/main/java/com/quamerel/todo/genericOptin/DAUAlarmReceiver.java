/*
 * Daily alarm receiver that calls Calldorado.b with fixed job keys. Two core keys run every time,
 * partner keys run only for accepted providers, and further keys are gated on location permissions
 * and on OptinApi.Legality.a. At the end it records the run time in default shared preferences.
 */
package com.quamerel.todo.genericOptin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;

import java.util.Calendar;

public class DAUAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = DAUAlarmReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "DAUAlarm broadcast received, starting alarm");
        //Start core daily work
        Calldorado.b(context, "daily_init_app_data");
        // These two keys run on every alarm, before any consent or permission check.
        Calldorado.b(context, "daily_init_data_partner_cellrebel");


        //Check if user accepts Elnezo and the device runs API 17 or higher, then start DAU for them
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Reached only on API 17 and above. On older devices the Elnezo keys are skipped
            // entirely, while the Open Signal block below still runs.
            if (OptinHelper.isProviderAccepted(context, ThirdPartyConstants.Providers.ELNEZO)) {
                Log.d(TAG, "Sending Elnezo DAU");
                Calldorado.b(context, "daily_init_data_partner_cu");
                // Coarse location is checked separately for each provider, so a single grant
                // enables the location key of every accepted provider.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //Start location based DAU
                    Calldorado.b(context, "dau_cu_location");
                }
                //Start Elnezo consent
                if (OptinApi.Legality.a(context)) {
                    Calldorado.b(context, "dau_cu_consent");
                }
            }
        }

        //Check if user accepts Open Signal, then start DAU for them
        if(OptinHelper.isProviderAccepted(context, ThirdPartyConstants.Providers.OPEN_SIGNAL)){
            Log.d(TAG, "onReceive: os dau");
            Calldorado.b(context, "daily_init_data_partner_os");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Start location based DAU
                Calldorado.b(context, "dau_os_location");
            }
            //Start Open Signal consent
            if (OptinApi.Legality.a(context)) {
                Calldorado.b(context, "dau_os_consent");
            }
        }

        // The CellRebel location key needs fine location, unlike the coarse checks above, and does
        // not depend on any provider being accepted.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            Calldorado.b(context, "dau_cellrebel_location");
        }

        // Stores wall-clock milliseconds. apply writes asynchronously, so the value may not be on
        // disk yet when onReceive returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("dau_timestamp_of_last_run", Calendar.getInstance().getTimeInMillis()).apply();

        Log.d(TAG, "onReceive: ");
    }

}
