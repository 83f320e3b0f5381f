package com.pritavex.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;

/**
 * The device's memory and storage, and whether there is room for the SDK to keep collecting.
 */
class StorageStats {

    private static final long MIN_FREE_DISK_BYTES = 50L * 1024 * 1024;

    static Bundle getMemoryStats(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        Bundle bundle = new Bundle();
        bundle.putLong("MEMORY_TOTAL", info.totalMem);
        bundle.putLong("MEMORY_FREE", info.availMem);
        return bundle;
    }

    static Bundle getDiskStats(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
        Bundle bundle = new Bundle();
        bundle.putLong("DISK_TOTAL", stat.getTotalBytes());
        bundle.putLong("DISK_FREE", stat.getAvailableBytes());
        return bundle;
    }

    /**
     * The free share of the app's storage, in percent.
     */
    static int getStats() {
        Bundle disk = getDiskStats(SdkState.getContext());
        long total = disk.getLong("DISK_TOTAL");
        return total <= 0 ? 0 : (int) (100 * disk.getLong("DISK_FREE") / total);
    }

    /**
     * Whether there is room to keep collecting: at least 50 MB free.
     */
    static boolean isAllowed(boolean atStart, long time) {
        return getDiskStats(SdkState.getContext()).getLong("DISK_FREE") >= MIN_FREE_DISK_BYTES;
    }
}
