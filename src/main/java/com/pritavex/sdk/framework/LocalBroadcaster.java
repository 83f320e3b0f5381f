package com.pritavex.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The SDK's in-app broadcasts, on LocalBroadcastManager.
 */
class LocalBroadcaster {

    private final LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context);
    }

    boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    boolean send(Intent intent) {
        return sendBroadcast(intent);
    }

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
