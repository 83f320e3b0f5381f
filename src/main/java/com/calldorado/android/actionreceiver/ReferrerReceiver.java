package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;

/**
 * Keeps the install referrer that the store broadcasts.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            CalldoradoApplication.getInstance(context).getConfig().setReferrer(referrer);
        }
    }
}
