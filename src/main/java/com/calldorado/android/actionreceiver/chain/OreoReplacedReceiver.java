package com.calldorado.android.actionreceiver.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoJobSchedulerService;

/**
 * After an update of the app, schedules the SDK's job again.
 */
public class OreoReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            CalldoradoJobSchedulerService.scheduleJob(context, 1);
        }
    }
}
