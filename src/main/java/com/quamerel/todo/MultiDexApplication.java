/*
 * Application subclass that installs MultiDex as soon as the base context is attached, then in
 * onCreate initializes Firebase, the opt-in setup and CellRebel tracking. It also registers a
 * local receiver that hands each "CLEANER_CLASS_SET_IT_ACTION" broadcast to Calldorado together
 * with a new OptinCallback.
 */
package com.quamerel.todo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calldorado.Calldorado;
import com.cellrebel.sdk.workers.TrackingManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

public class MultiDexApplication extends Application {

    private BroadcastReceiver optinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calldorado.a(context, new com.quamerel.todo.genericOptin.OptinCallback());
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext so secondary dex files can be loaded before
        // onCreate uses any class in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        com.quamerel.todo.genericOptin.OptinInitializer.init(this);

        LocalBroadcastManager registerBroadcast = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("CLEANER_CLASS_SET_IT_ACTION");
        // Only broadcasts sent through LocalBroadcastManager inside this process reach
        // optinReceiver.
        registerBroadcast.registerReceiver(optinReceiver, intentFilter);
        TrackingManager.init(this, getString(R.string.cellrebel_key));
    }
}
