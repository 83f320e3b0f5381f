package com.calldorado.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callerid.AdZoneIds;
import app.callerid.WaterfallItem;
import callerid.AdProvider;
import callerid.AdQueue;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;

/**
 * Asks the providers of the aftercall zone's waterfall for an ad, in order, and keeps each outcome
 * in its queue; "ad-received-status" tells the listeners.
 */
public class AdLoadingService extends Service {

    public class LocalBinder extends Binder {
        public AdLoadingService getService() {
            return AdLoadingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final AdQueue adQueue = new AdQueue();
    private int startCmdId;
    private int activeWaterfalls;
    private long debugAdTimeout;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCmdId = startId;
        activeWaterfalls++;
        AdProvider provider = CalldoradoApplication.getInstance(this).getAdProvider();
        for (WaterfallItem item : provider.getWaterfallManager().getWaterfalls(AdZoneIds.getZoneId(0)).getItems()) {
            adQueue.add(provider.request(item));
            StatsReceiver.logAdServiceEvent(this, "ad_" + item.getName() + "_" + item.getStatus().replace(' ', '_'));
        }
        activeWaterfalls--;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ad-received-status"));
        return START_NOT_STICKY;
    }

    public int getStartCmdId() {
        return startCmdId;
    }

    public int getActiveWaterfalls() {
        return activeWaterfalls;
    }

    public int getBufferSize() {
        return adQueue.size();
    }

    public AdQueue getAdQueue() {
        return adQueue;
    }

    public void setDebugAdTimeout(long debugAdTimeout) {
        this.debugAdTimeout = debugAdTimeout;
    }
}
