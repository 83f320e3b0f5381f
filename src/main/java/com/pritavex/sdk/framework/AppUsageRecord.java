/*
 * Tracks one app's network byte counts and process uptimes across repeated sampling cycles. The
 * byte totals given to a constructor become a fixed baseline, and each later update stores the new
 * total and derives a delta against that baseline. The two uptime updates add elapsed-realtime
 * spans measured from process start or from the previous cycle; both read lastTimestamp but only
 * updateForegroundUptime advances it. Calling updateTotalUptime after updateForegroundUptime in
 * the same cycle would therefore measure from a timestamp taken moments earlier and add almost
 * nothing. Above API level 25 both uptimes hold the not-set marker instead of a sum.
 */
package com.pritavex.sdk.framework;

import android.os.Build;
import android.os.SystemClock;

class AppUsageRecord
{
    /* The application name/label */
    private String appName = "";

    /* The application package name */
    private String packageName = "";

    /* The application UID */
    private int uid = -1;

    /* The latest total upload byte count of the app */
    private long uploadBytes = -1;

    /* The latest total download byte count of the app */
    private long downloadBytes = -1;

    /* The upload bytes since the start of monitoring */
    private long uploadDelta = -1;

    /* The download bytes since the start of monitoring */
    private long downloadDelta = -1;

    /* The upload byte count at the start of monitoring */
    private long baseUploadBytes = -1;

    /* The download byte count at the start of monitoring */
    private long baseDownloadBytes = -1;

    /* The total amount of time as a foreground app */
    private long foregroundUptime = 0;

    /* The total amount of time the app process has been running */
    private long totalUptime = 0;

    /* The app first install time */
    private long firstInstallTime = -1;

    /* The app last update time */
    private long lastUpdateTime = -1;

    /* The SystemClock value in ms of the last data update cycle for the app */
    private long lastTimestamp = -1;

    /**
     * Leaves firstInstallTime and lastUpdateTime at -1; the baselines equal the first totals, so
     * both deltas start at zero.
     */
    AppUsageRecord(final String name, final String packageName, final int newUID, final long uploadBytes, final long downloadBytes)
    {
        this.appName = name;
        this.packageName = packageName;
        this.uid = newUID;
        this.uploadBytes = uploadBytes;
        this.downloadBytes = downloadBytes;
        this.baseUploadBytes = uploadBytes;
        this.baseDownloadBytes = downloadBytes;
        this.uploadDelta = 0;
        this.downloadDelta = 0;
    }

    AppUsageRecord(final String name,
                   final String packageName,
                   final int newUID,
                   final long uploadBytes,
                   final long downloadBytes,
                   final long firstInstallTimeIn,
                   final long lastUpdateTimeIn)
    {
        this.appName = name;
        this.packageName = packageName;
        this.uid = newUID;
        this.uploadBytes = uploadBytes;
        this.downloadBytes = downloadBytes;
        this.uploadDelta = 0;
        this.downloadDelta = 0;
        this.baseUploadBytes = uploadBytes;
        this.baseDownloadBytes = downloadBytes;
        this.firstInstallTime = firstInstallTimeIn;
        this.lastUpdateTime = lastUpdateTimeIn;
    }

    protected String getAppName()
    {
        return appName;
    }

    protected String getPackageName()
    {
        return packageName;
    }

    protected int getUid()
    {
        return uid;
    }

    /**
     * Returns the same field as getUploadBytes.
     */
    long getUploadBytesRaw()
    {
        return uploadBytes;
    }

    long getDownloadBytesRaw()
    {
        return downloadBytes;
    }

    protected long getUploadDelta()
    {
        return uploadDelta;
    }

    protected long getDownloadDelta()
    {
        return downloadDelta;
    }

    void updateUploadBytes(final long newUploadBytes)
    {
        // A not-set value is skipped entirely, keeping both the previous total and the previous
        // delta.
        if (newUploadBytes != TUException.getHalfNotSetValue())
        {
            // The delta is measured from the baseline, not from the previous sample: with a
            // baseline of 1,000, a sample of 1,500 gives 500, and a later sample of 800 gives
            // -200, clamped to 0, while uploadBytes still becomes 800.
            uploadDelta = newUploadBytes - baseUploadBytes;
            if (uploadDelta < 0) { uploadDelta = 0; }
            uploadBytes = newUploadBytes;
        }
    }

    void updateDownloadBytes(final long newDownloadBytes)
    {
        if (newDownloadBytes != TUException.getHalfNotSetValue())
        {
            downloadDelta = newDownloadBytes - baseDownloadBytes;
            if (downloadDelta < 0) { downloadDelta = 0; }
            downloadBytes = newDownloadBytes;
        }
    }

    void setLastUpdateTime(final long newLastUpdateTime)
    {
        this.lastUpdateTime = newLastUpdateTime;
    }

    void updateTotalUptime(final AppUsageConfig appUsageConfig, final long baseTimestamp)
    {
        // On API level 26 and above the sum is replaced by the not-set marker, and lastTimestamp
        // is not touched.
        if(Build.VERSION.SDK_INT > 25)
        {
            totalUptime = TUException.getHalfNotSetValue();
        }
        else
        {
            if(appUsageConfig != null)
            {
                try
                {
                    final ProcessStat processStat = appUsageConfig.getProcessStat();
                    long startTime = 0L;
                    // Start time is read in clock ticks of 1/100 s and converted to ms
                    if (processStat != null) { startTime = processStat.getStartTime() / 100L * 1000L; }
                    final long curTime = SystemClock.elapsedRealtime();
                    // The span starts at the later of process start and baseTimestamp; with no
                    // ProcessStat the start is 0, so baseTimestamp is used.
                    long startupTime = startTime < baseTimestamp ? baseTimestamp : startTime;
                    // Measuring from the previous cycle keeps spans from overlapping: base 10,000,
                    // process start 5,000, last cycle 60,000 and now 90,000 add 30,000 ms.
                    if(lastTimestamp != -1L && startupTime <= lastTimestamp) { startupTime = lastTimestamp; }
                    final long diff = curTime - startupTime;
                    // A negative span is logged and not added, leaving the sum unchanged.
                    if (diff < 0L) { Logger.log(LogLevel.WARNING.minCode, "TUApplicationObject", "Diff1 is negative: " + diff, null); }
                    else { totalUptime += diff; }
                }
                catch (final Exception e) { Logger.log(LogLevel.WARNING.minCode, "TUApplicationObject",
                        "updateTotalAppUptime error likely while obtaining app startTime.", e); }
            }
        }
    }

    void updateForegroundUptime(final AppUsageConfig appUsageConfig,
                                final long baseTimestamp,
                                final boolean appRunningActivity)
    {
        final long curTime;
        if(Build.VERSION.SDK_INT > 25) { foregroundUptime = TUException.getHalfNotSetValue(); }
        else
        {
            long startTime = 0L;
            curTime = SystemClock.elapsedRealtime();
            // When the app is not running an activity nothing is added, yet lastTimestamp still
            // advances below, so that idle span is never counted later.
            if(appRunningActivity && appUsageConfig != null)
            {
                try
                {
                    final ProcessStat processStat = appUsageConfig.getProcessStat();
                    // Integer division drops the sub-second ticks first: 12,345 ticks become
                    // 123,000 ms, not 123,450.
                    if(processStat != null) { startTime = processStat.getStartTime() / 100L * 1000L; }
                    if (startTime < baseTimestamp) { startTime = baseTimestamp; }
                    if(lastTimestamp != -1L && startTime <= lastTimestamp) { startTime = lastTimestamp; }
                    final long diff = curTime - startTime;
                    if (diff < 0L) { Logger.log(LogLevel.WARNING.minCode, "TUApplicationObject", "Diff2 is negative: " + diff, null); }
                    else { foregroundUptime += diff; }
                }
                catch (final Exception e) { Logger.log(LogLevel.WARNING.minCode, "TUApplicationObject",
                        "updateApplicationUptimeDelta error likely while obtaining app startTime.", e); }
            }
            // This is the only place lastTimestamp changes, and it happens on each call below API
            // level 26.
            lastTimestamp = curTime;
        }
    }

    /**
     * Deltas keep the not-set marker until the next byte update recomputes them from the unchanged
     * baseline.
     */
    protected void resetDeltas()
    {
        uploadDelta = TUException.getHalfNotSetValue();
        downloadDelta = TUException.getHalfNotSetValue();
    }

    protected long getUploadBytes()
    {
        return uploadBytes;
    }

    protected long getDownloadBytes()
    {
        return downloadBytes;
    }

    protected long getForegroundUptime()
    {
        return foregroundUptime;
    }

    protected long getTotalUptime()
    {
        return totalUptime;
    }

    /**
     * Stays -1 when the five-argument constructor was used.
     */
    protected long getFirstInstallTime() { return firstInstallTime; }

    protected long getLastUpdateTime() { return lastUpdateTime; }
}
