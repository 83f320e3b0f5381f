package com.calldorado.optin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.Calldorado;

/**
 * The tap on the re-opt-in notification: opens the opt-in again, marked as coming from the
 * notification.
 */
public class OptinNotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(Utils.FROM_NOTIFICATION_KEY, false)) {
            PreferencesManager.getInstance(context).setFromNotification(true);
            Calldorado.b(context, "optin_notification_clicked");
            context.startActivity(new Intent(context, OptinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
