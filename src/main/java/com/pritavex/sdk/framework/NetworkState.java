package com.pritavex.sdk.framework;

/**
 * The state of the active tests and the timing rules of the HTTP throughput probes. While the SDK
 * has paused its tests (pauseQos sets the pause active), running probes stop and no new test runs.
 */
class NetworkState {

    private static volatile boolean running;
    private static volatile boolean paused;

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    static void setActive(boolean pauseActive) {
        paused = pauseActive;
    }

    static boolean isCancelled() {
        return paused;
    }

    static boolean isStopRequested() {
        return paused;
    }

    static boolean isSuspended() {
        return paused;
    }

    static int getConnectTimeout() {
        return 10000;
    }

    static int getReadTimeout() {
        return 10000;
    }

    static int getDownloadConnectTimeout() {
        return 10000;
    }

    static int getDownloadReadTimeout() {
        return 10000;
    }

    static long getMinDurationMillis() {
        return 1000;
    }

    static long getSampleIntervalMillis() {
        return 100;
    }

    static int getStableCountRequired() {
        return 3;
    }

    static double getVarianceThreshold() {
        return 0.05;
    }
}
