package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Follows the data that each app moves (TrafficStats per uid) from the start of monitoring, and
 * gives the apps that moved most.
 */
class AppUsageCollector {

    private static final Map<String, AppUsageRecord> records = new HashMap<>();
    private static final Set<String> excludedPackages = new HashSet<>();
    private static double lastLatitude = Double.NaN;
    private static double lastLongitude = Double.NaN;

    static synchronized List<AppUsageRecord> getTopApplications(Context context, boolean includeSystemApps,
                                                                List<String> systemAppsToInclude, int count) {
        PackageManager pm = context.getPackageManager();
        List<AppUsageRecord> result = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || excludedPackages.contains(info.packageName)) {
                continue;
            }
            boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system && !includeSystemApps && (systemAppsToInclude == null || !systemAppsToInclude.contains(info.packageName))) {
                continue;
            }
            long tx = TrafficStats.getUidTxBytes(app.uid);
            long rx = TrafficStats.getUidRxBytes(app.uid);
            if (tx == TrafficStats.UNSUPPORTED || rx == TrafficStats.UNSUPPORTED) {
                continue;
            }
            AppUsageRecord record = records.get(info.packageName);
            if (record == null) {
                record = new AppUsageRecord(String.valueOf(pm.getApplicationLabel(app)), info.packageName, app.uid, tx, rx,
                        info.firstInstallTime, info.lastUpdateTime);
                records.put(info.packageName, record);
            } else {
                record.updateUploadBytes(tx);
                record.updateDownloadBytes(rx);
            }
            result.add(record);
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getUploadDelta() + b.getDownloadDelta(),
                a.getUploadDelta() + a.getDownloadDelta()));
        return new ArrayList<>(result.subList(0, Math.min(Math.max(count, 0), result.size())));
    }

    static Set<String> getExcludedPackages() {
        return excludedPackages;
    }

    static synchronized void resetState() {
        records.clear();
        excludedPackages.clear();
    }

    /** Usage is counted per place: a new location starts the counts again. */
    static synchronized void updateLocation(Context context, double latitude, double longitude) {
        if (latitude != lastLatitude || longitude != lastLongitude) {
            for (AppUsageRecord record : records.values()) {
                record.resetDeltas();
            }
            lastLatitude = latitude;
            lastLongitude = longitude;
        }
    }
}
