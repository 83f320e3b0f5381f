package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class that stores test settings by test id or size:
 * the last full configuration, the quota start time, the last test time
 * and the quota used up
 */
class TestSizePreferences {

    /* The logging tag name for this class  */
    private static final String preferenceLogTag = "TNAT_SDK_QoSTEST_Preference";

    /* The filename for storing the test_size_settings information as SharedPreferences */
    private static final String PREFS_NAME = "com.Tutela.NAT.SDK:QoSTests";

    /* The prefix for accessing, and storing test quota usage according to test id or test size */
    private static final String KEY_QUOTA_PREFIX = "TestSizeCurrentQuota:";

    /* The prefix for accessing, and storing the start of a test's quota time */
    private static final String KEY_QUOTA_START_PREFIX = "TestSizeQuotaStartTime:";

    /* The prefix for accessing, and storing the last time of a test according to size or id  */
    private static final String KEY_LAST_TEST_PREFIX = "TestSizeLastTestTime:";

    /* The prefix for accessing, and storing the last observed full config file */
    private static final String KEY_FULL_CONFIG_PREFIX = "TestSize_FullConfig:";


    // ----------------------------------------------------------------------------------
    // Public Interfaces
    // ----------------------------------------------------------------------------------

    /* Retrieve the preferences name */
    private static String getPrefsName() {
        // All keys live in one private preferences file, so clearPreferences removes every quota,
        // time and config entry together.
        return PREFS_NAME;
    }

    /**
     * Saves a full configuration string in memory for comparison at a later date
     *
     * @param context - the master applicationed context
     * @param configurationString - the raw JSON string of the configuration
     * @return - success or failure of storing the config string
     */
    static boolean saveFullConfig(Context context, String configurationString) {
        // The prefix alone is the key, so only one full config is kept and each save replaces the
        // previous one.
        return putStringPref(context, KEY_FULL_CONFIG_PREFIX, configurationString);
    }

    /**
     * Retrieves the last full configuration string stored in preferences
     *
     * @param context - the master context
     * @param defaultString - the default string to return if error or none previously set
     * @return - the raw JSON string for the full configuration or defaultString if none
     */
    static String getFullConfig(Context context, String defaultString) {
        return getStringPref(context, KEY_FULL_CONFIG_PREFIX, defaultString);
    }

    /**
     * Saves the quota start time for the given test id
     */
    static boolean saveQuotaStartTime(Context context, String testId, long quotaTime) {
        // A key is the prefix plus the test id: id "x" gives "TestSizeQuotaStartTime:x". A null id
        // becomes the text "null" through concatenation.
        String key = KEY_QUOTA_START_PREFIX + testId;
        return putLongPref(context, key, quotaTime);
    }

    /**
     * Retrieves the quota start time for the given test id
     */
    static long getQuotaStartTime(Context context, String testId, long defaultQuotaTime) {
        String key = KEY_QUOTA_START_PREFIX + testId;
        return getLongPref(context, key, defaultQuotaTime);
    }

    /**
     * Saves the last test time for the quota for a particular test
     * @param context - master context
     * @param testId - the test id to look up
     * @param testTime - the time of the test
     */
    static boolean saveLastTestTime(Context context, String testId, long testTime) {
        String key = KEY_LAST_TEST_PREFIX + testId;
        return putLongPref(context, key, testTime);
    }

    /**
     * Retrieves the last test time for the quota for a particular test
     * @param context - the master context
     * @param testId - the test id to look up
     * @param defaultTestTime - the default test time to return
     */
    static long getLastTestTime(Context context, String testId, long defaultTestTime) {
        String key = KEY_LAST_TEST_PREFIX + testId;
        return getLongPref(context, key, defaultTestTime);
    }

    /**
     * Saves the quota used for a particular test
     * @param context - master context
     * @param testId - the test id to look up
     * @param currentQuota - the quota used
     */
    static boolean saveCurrentQuota(Context context, String testId, long currentQuota) {
        // Quota, quota start and last test time use different prefixes, so the same test id never
        // collides across them.
        String key = KEY_QUOTA_PREFIX + testId;
        return putLongPref(context, key, currentQuota);
    }

    /**
     * Retrieves the quota used for a particular test
     * @param context - the master context
     * @param testId - the test id to look up
     * @param defaultQuota - the default quota to return
     */
    static long getCurrentQuota(Context context, String testId, long defaultQuota) {
        String key = KEY_QUOTA_PREFIX + testId;
        return getLongPref(context, key, defaultQuota);
    }

    // ----------------------------------------------------------------------------------
    // Shared Prefs Helpers
    // ----------------------------------------------------------------------------------

    /* Store a long preference */
    private static boolean putLongPref(Context context, String prefName, long prefValue) {

        // Default save value
        boolean savePassed = false;

        // Check for a valid context
        if (context != null) {
            // A null context skips the write and returns false without logging.
            try {
                SharedPreferences.Editor settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                settings.putLong(prefName, prefValue);
                // apply() writes asynchronously. A true result means the edit was queued, not that
                // it reached disk.
                settings.apply();
                savePassed = true;
            } catch (Exception e) {
                String errorString = "Error setting the " + prefName + " Preference with: " + prefValue;
                SdkLogger.logCoded(LogLevel.WARNING.minCode, preferenceLogTag, errorString, e);
            }
        }

        // Return flag
        return savePassed;
    }

    /* Retrieve a long preference */
    private static long getLongPref(Context context, String prefName, long defaultValue) {


        // Check for a valid context
        if (context != null) {
            // A null context returns the caller's default without logging.
            try {
                SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                // getLong throws ClassCastException if the key holds a non-long value. It is
                // caught, and the caller's default is returned.
                defaultValue = settings.getLong(prefName, defaultValue);
            } catch (Exception e) {
                SdkLogger.logThrowable(preferenceLogTag, "Error getting the " + prefName + " preference", e);
                // Default case, this is used if no such preference is found or an error occurs
            }
        }

        // The value to return
        return defaultValue;
    }

    /* Store a string preference */
    private static boolean putStringPref(Context context, String prefName, String prefValue) {

        // Default save value
        boolean savePassed = false;

        // Check for a valid context
        if (context != null) {
            try {
                SharedPreferences.Editor settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                settings.putString(prefName, prefValue);
                settings.apply();
                savePassed = true;
            } catch (Exception e) {
                SdkLogger.logThrowable(preferenceLogTag, "Error setting the " + prefName + " Preference with: " + prefValue, e);
            }
        }

        // Return flag
        return savePassed;
    }

    /* Retrieve a string preference */
    private static String getStringPref(Context context, String prefName, String defaultValue) {


        // Check for a valid context
        if (context != null) {
            try {
                SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                defaultValue = settings.getString(prefName, defaultValue);
            } catch (Exception e) {
                SdkLogger.logThrowable(preferenceLogTag, "Error getting the " + prefName + " preference. " + defaultValue + " will be used as the supplied default instead.", e);
                // Default case, this is used if no such preference is found or an error occurs
            }
        }

        // The value to return
        return defaultValue;
    }

    /* Clear a preference file */
    static boolean clearPreferences(Context context) {

        // Create a save flag
        boolean cleared = false;

        if (context != null) {

            // Try to clear the preferences
            try {
                SharedPreferences.Editor settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                // This removes every key in the file, across all test ids and the saved full
                // config.
                settings.clear();
                settings.apply();
                cleared = true;
            } catch (Exception e) {
                SdkLogger.logThrowable(preferenceLogTag, "Error clearing the QOS Test Preferences", e);
            }
        }

        // The result is false only for a null context or a failed edit.
        return cleared;
    }

}
