package com.calldorado.analytics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callerid.StatsDatabase;

import com.calldorado.optin.PreferencesManager;

/**
 * Test helper: the SDK's process-wide singletons keep the context of the test that made them;
 * each test starts them afresh. The Application registered its receivers before the reset: a test
 * that needs them runs the Application's onCreate again.
 */
public class SdkReset {

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{StatsDatabase.class, PreferencesManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        StatsWork.queue.clear();
    }
}
