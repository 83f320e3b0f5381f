package com.pritavex.sdk.framework;

/**
 * How an app's uptime is read: from the /proc stat of its process.
 */
class AppUsageConfig {

    private final int pid;

    AppUsageConfig(int pid) {
        this.pid = pid;
    }

    /**
     * The process's stat, or null when it cannot be read.
     */
    ProcessStat getProcessStat() {
        try {
            return ProcessStat.readStat(pid);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
