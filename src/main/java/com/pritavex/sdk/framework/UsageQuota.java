/*
 * Tracks data usage per test profile against a byte quota over a rolling 30-day window. The
 * used-byte count and the window start are stored through TestSizePreferences, keyed by the
 * profile's unique id. isWithinQuota first rolls the window, resetting usage once the period has
 * passed, then estimates a test's traffic including packet header overhead and reserves it only if
 * it fits. recordUsage subtracts the same estimate from the stored usage, floored at zero. Usage
 * updates in tryConsume and reserveQuota share one lock; the window roll runs outside it.
 */
package com.pritavex.sdk.framework;

import android.content.Context;

class UsageQuota {
    // Keep locked
    private static final Object lock = new Object();

    // MTU size of 1500.
    private static final int MAX_CHUNK_SIZE = 1500;

    // Header: IP header size (20 bytes) + TCP header size(20 bytes)
    private static final int HEADER_OVERHEAD = 40;

    static final long DEFAULT_EXPIRY_SECONDS = 30;

    // 30 days
    static long m_resetPeriodMS = 30L * 24 * 60 * 60 * 1000;

    //-------------------------------------------------------------------------------
    /**
     * Check the usage, if the test size(s) pair is inside the quota for the period.
     *
     * @return true if inside the quota, false if outside
     */
    protected static boolean isWithinQuota(Context context, TestConfig testSize) {
        // if the config says they can perform unlimited, then allow and skip checks
        if (testSize.getQuotaBytes() == 0) {
            // A quota of zero means unlimited, so nothing is reserved and the window is not
            // rolled.
            return true;
        }

        // The test type id is parsed as an integer, so a non-numeric id throws
        // NumberFormatException to the caller. The profile's volume and duration are the two sizes
        // used for the overhead estimate.
        TestProfile profile = new TestProfile(TestType.fromValue(Integer.parseInt(testSize.getTestTypeId())));
        long upSize =  profile.getVolume();
        long downSize = profile.getDuration();

        return checkAndReserve(context, downSize, upSize, testSize);
    }

    //-------------------------------------------------------------------------------
    /**
     * Releases the usage reserved for the test from the stored value.
     *
     * @param testSize  req
     * @return True if success
     */
    protected static boolean recordUsage(Context context, TestConfig testSize) {
        TestProfile profile = new TestProfile(TestType.fromValue(Integer.parseInt(testSize.getTestTypeId())));
        long upSize =  profile.getVolume();
        long downSize = profile.getDuration();

       // The argument order differs from checkAndReserve, but totalOverhead is symmetric, so the
       // amount subtracted equals the amount isWithinQuota reserved.
       return reserveQuota(context, upSize, downSize, testSize.getUniqueId());
    }

    //-------------------------------------------------------------------------------
    /**
     * Deducts reserved quota bytes from the stored usage, not going below zero.
     *
     * @return True if success
     */
    private static boolean reserveQuota(Context context, long upSize, long downSize, String profileId) {
        synchronized(lock) {
            // Example: stored usage of 5200 minus a test overhead of 9240 gives -4040, which is
            // saved as 0.
            long remaining = getUsedBytes(context, profileId) - totalOverhead(downSize, upSize);
            return TestSizePreferences.saveCurrentQuota(context, profileId, remaining >= 0 ? remaining : 0);
        }
    }

    //-------------------------------------------------------------------------------
    static boolean isWindowElapsed(Context context, long now, TestConfig test) {
        long maxInterval = Long.parseLong(test.getMinIntervalSeconds());
        long lastResetTime =  getStoredTime(context, test.getUniqueId(), 0);
        long timeSinceReset = now - lastResetTime;

        // The window has elapsed once the configured minimum interval has passed since the stored
        // last test time. With no stored time, the difference is measured from 0.
        return timeSinceReset >= maxInterval;
    }

    //-------------------------------------------------------------------------------
    private static long getStoredTime(Context context, String profileId, long defaultVal) {
        long time = TestSizePreferences.getLastTestTime(context, profileId, defaultVal);
        return time;
    }

    //-------------------------------------------------------------------------------
    private static boolean checkAndReserve(Context context, long downSize, long upSize, TestConfig testSize) {
        // Rolling first means a test that arrives after the window expired is checked against a
        // fresh usage of zero.
        rollWindow(context, testSize);

        long expectedUsage = totalOverhead(downSize, upSize);

        return tryConsume(context, expectedUsage, testSize);
    }

    //-------------------------------------------------------------------------------
    private static long getWindowStart(Context context, TestConfig testSize) {
        long defaultStart = System.currentTimeMillis();
        long savedStart = TestSizePreferences.getQuotaStartTime(context, testSize.getUniqueId(), defaultStart);

        // A missing start is detected when the default comes back. The current time is then
        // stored, so the window begins at this first check.
        if (savedStart == defaultStart) {
            TestSizePreferences.saveQuotaStartTime(context, testSize.getUniqueId(), defaultStart);
        }

        return savedStart;
    }

    //-------------------------------------------------------------------------------
    private static void resetWindowStart(Context context,  String profileId) {
        TestSizePreferences.saveQuotaStartTime(context, profileId, System.currentTimeMillis());
    }

    //-------------------------------------------------------------------------------
    private static boolean rollWindow(Context context,  TestConfig testSize) {
        long start = getWindowStart(context, testSize);
        long end = System.currentTimeMillis();

        long delta = end - start;
        // Example: a start stored 31 days ago gives a delta above 30 days, so the start moves to
        // now and usage drops to 0.
        if ( delta >= m_resetPeriodMS) {
            resetWindowStart(context, testSize.getUniqueId());
            clearUsage(context, testSize.getUniqueId());
            return true;
        }

        return false;
    }

    //-------------------------------------------------------------------------------
    /**
     *  getUsage
     *
     * @return the stored used bytes
     */
    private static long getUsedBytes(Context context,  String profileId) {
        return TestSizePreferences.getCurrentQuota(context, profileId, 0);
    }

    //-------------------------------------------------------------------------------
    /**
     *  tryConsume
     *
     * @param reserveBytes
     *
     * @return true if usage was deducted within quota, false if no quota
     */
    private static boolean tryConsume(Context context, long reserveBytes, TestConfig testSize) {
        synchronized(lock) {
            long remaining = getRemaining(context, testSize);

            // Example: a quota of 10000 with 2000 used leaves 8000, so a 9240-byte reservation is
            // refused and nothing is recorded.
            if (remaining >= reserveBytes) {
                addUsage(context, reserveBytes, testSize.getUniqueId());
                return true;
            }

            return false;
        }
    }

    //-------------------------------------------------------------------------------
    private static long getRemaining(Context context, TestConfig testSize) {
        long quota =  testSize.getQuotaBytes();
        long used = getUsedBytes(context, testSize.getUniqueId());
        long remaining = quota - used;

        return remaining;
    }

    //-------------------------------------------------------------------------------
    private static void addUsage(Context context, long reserveBytes, String profileId) {
        long used = getUsedBytes(context, profileId);
        long total = used + reserveBytes;
        TestSizePreferences.saveCurrentQuota(context, profileId, total);
    }

    //-------------------------------------------------------------------------------
    private static void clearUsage(Context context, String profileId) {
        TestSizePreferences.saveCurrentQuota(context, profileId, 0);
    }

    //-------------------------------------------------------------------------------
    private static long totalOverhead(long downSize, long upSize) {
        return chunkedSize(downSize) + chunkedSize(upSize);
    }

    //-------------------------------------------------------------------------------
    private static long chunkedSize(long fileSize) {
        // Zero bytes cost nothing. Otherwise a file up to one MTU in size becomes a single chunk
        // of its own size.
        if (fileSize == 0) {
            return 0;
        }

        long chunkSize = MAX_CHUNK_SIZE;
        if (fileSize <= MAX_CHUNK_SIZE) {
            chunkSize = fileSize;
        }

        // Estimated chunks plus extra chunks, each with header overhead
        long result = ((fileSize / chunkSize) + 1 + 3) * (chunkSize + HEADER_OVERHEAD);

        // Worked cases: 3000 bytes gives (2+1+3)*1540 = 9240, and 1000 bytes gives (1+1+3)*1040 =
        // 5200.
        return result;
    }
}
