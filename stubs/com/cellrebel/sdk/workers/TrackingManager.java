package com.cellrebel.sdk.workers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the CellRebel SDK's TrackingManager (not served): a third party's network
 * measurement, whose start is only logged here.
 */
public class TrackingManager {

    public static void init(Context context, String key) {
        Log.d("TrackingManager", "init for " + context.getPackageName());
    }
}
