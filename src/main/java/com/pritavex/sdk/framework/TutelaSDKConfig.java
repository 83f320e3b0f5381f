package com.pritavex.sdk.framework;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * How the host wants the SDK to run: the install referrer to register with, and whether its
 * service runs in the foreground with which notification.
 */
public class TutelaSDKConfig {

    private String referrer;
    private boolean foregroundService;
    private int smallIcon;
    private Bitmap largeBitmap;
    private CharSequence title;
    private CharSequence text;
    private CharSequence ticker;
    private PendingIntent launchIntent;

    public static Builder builder() {
        return new Builder();
    }

    public String getReferrer() {
        return referrer;
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Bitmap getLargeBitmap() {
        return largeBitmap;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getText() {
        return text;
    }

    public CharSequence getTicker() {
        return ticker;
    }

    public PendingIntent getLaunchIntent() {
        return launchIntent;
    }

    public static class Builder {
        private final TutelaSDKConfig config = new TutelaSDKConfig();

        public TutelaSDKConfig build() {
            return config;
        }
    }
}
