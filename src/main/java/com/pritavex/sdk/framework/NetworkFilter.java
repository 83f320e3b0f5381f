package com.pritavex.sdk.framework;

import android.content.Context;

import java.util.ArrayList;

/**
 * Class filters the known connections/networks to determine if a test is allowed to start or not.
 */
class NetworkFilter {

    // Class name for logging
    private static String logTag = "TNAT_SDK_" + NetworkFilter.class.getSimpleName();

    /**
     * Check whether a user's network is within the test configuration file.
     *
     * @param container configuration for the test
     * @return true if the any of the current networks is within the test configuration; false otherwise 
     */
    static boolean passesNetworkFilter(TestConfig container) {

        // Default response is false
        boolean passesFilter = false;

        // Any exception thrown while reading state or parsing filters is caught below and leaves
        // the result false, so a failure blocks the test instead of letting it run. Connection
        // types other than the five named in the branches also leave it false.
        try {

            // Get the current connection type
            int connectionType = (SdkState.getConnectionType());

            // On Wifi connections, only the SSID filter is used
            if (connectionType == NetworkType2.Wifi.getRepNumber() || connectionType == NetworkType2.WifiRoaming.getRepNumber()) {

                // Get acceptable connections while on Wifi
                org.json.JSONArray acceptedWifiRaw = container.getWifiFilter();
                // A null list counts the same as an empty one here: with no SSID filter, every
                // Wi-Fi network passes.
                ArrayList<String> acceptedWifi = ConfigurationContainer.jsonArrayToList(acceptedWifiRaw);

                // If the filters are empty, just allow the test to run
                if (acceptedWifi != null && !acceptedWifi.isEmpty()) {

                    // Get the current SSID in lower case
                    String ssid = SdkState.getWifiSsid().toLowerCase();

                    // Check the SSID
                    passesFilter = matchesFilter(acceptedWifi, ssid);

                } else {

                    // No filter to check against
                    passesFilter = true;
                }
            }

            // If the current connection type is Mobile, None or Mobile Roaming use the MCC/MNC and network id filters
            else if (connectionType == NetworkType2.Mobile.getRepNumber() || connectionType == NetworkType2.None.getRepNumber() || connectionType == NetworkType2.MobileRoaming.getRepNumber()) {

                // Get acceptable filters
                org.json.JSONArray acceptedMccMncsRaw = container.getMccMncFilter();
                // In this branch the network id filter is compared against the whole mobile
                // network id, while the MCC/MNC filter is compared against only its part before
                // the first '|'.
                org.json.JSONArray acceptedSsidsRaw = container.getMobileNetworkFilter();

                // These lists are not null-checked. A null list throws on isEmpty(), the exception
                // is caught, and the test does not run.
                ArrayList<String> acceptedMccMncs = ConfigurationContainer.jsonArrayToList(acceptedMccMncsRaw);
                ArrayList<String> acceptedSsids = ConfigurationContainer.jsonArrayToList(acceptedSsidsRaw);

                // See if there were mccmnc filters in the config
                boolean checkMccMnc = !acceptedMccMncs.isEmpty() ? true : false;

                // See if there were network id filters in the config
                boolean checkSsids = !acceptedSsids.isEmpty() ? true : false;

                // If there are filters for both the mccmnc and the network id, use both
                if (checkMccMnc && checkSsids) {

                    // Parse the current network id and extract the mccmnc
                    String acceptedWifi = SdkState.getMobileNetworkId();
                    // split takes a regex, so the '|' is escaped. Index 0 is the text before the
                    // first '|', or the whole id if it has none; for example "a|b" gives "a". When
                    // both filters are set, matching either one is enough.
                    String mccMnc = acceptedWifi.split("\\|")[0];

                    // Check for acceptance
                    passesFilter = matchesFilter(acceptedMccMncs, mccMnc) || matchesFilter(acceptedSsids, acceptedWifi);
                }

                // There are only filters for network ids, so just use those
                else if (!checkMccMnc && checkSsids) {

                    // Get the current network id
                    String acceptedWifi = SdkState.getMobileNetworkId();

                    // Check for acceptance
                    passesFilter = matchesFilter(acceptedSsids, acceptedWifi);
                }

                // There are only filters for mccmncs, so just use those
                else if (checkMccMnc && !checkSsids) {

                    // Parse the current network id and extract the mccmnc
                    String acceptedWifi = SdkState.getMobileNetworkId();
                    // Same extraction as above. Only the MCC/MNC part is checked here.
                    String mccMnc = acceptedWifi.split("\\|")[0];

                    // Check for acceptance
                    passesFilter = matchesFilter(acceptedMccMncs, mccMnc);
                }

                // There was no filter for network ids or mccmncs, so the test passes either way
                else {
                    // With no mobile filters at all, every mobile, roaming or no-connection state
                    // passes.
                    passesFilter = true;
                }
            }
        } catch (Exception e) {

            // Log error
            SdkLogger.logThrowable(logTag, "Error during network ssid/mccmnc filtering.", e);
        }

        // Return the result
        return passesFilter;
    }

    // Check whether value is a valid member of the filter
    private static boolean matchesFilter(ArrayList<String> filter, String value) {
        // Matching uses equals, so it is exact and case-sensitive. A Wi-Fi filter entry must equal
        // the lower-cased SSID to match.
        return filter.contains(value);
    }

    /**
     * Decides whether a test should be allowed to run at the present time for the current connection type.
     *
     * @param filter Type of test being run.
     * @param container Configuration of the test
     * @return True if the test is due and allowed, false otherwise.
     */
    static boolean shouldRunTest(Context context, TagType filter, TestConfig container) {
        // Tag types other than the three handled below leave this false.
        boolean doTest = false;
        // The time is read once, so every check in this call sees the same instant.
        long currentTimeInSeconds = UtilityFunctions.toSeconds(System.currentTimeMillis());
        switch (filter) {
            case PassiveTAG:
                // Passive tests skip the network and location filters and check only elapsed time.
                doTest = isPassiveTestDue(context, currentTimeInSeconds);
                break;
            case ResponseTAG:
                doTest = isTestDue(container, context, currentTimeInSeconds, false);
                break;
            case ThroughputTAG:
                doTest = isTestDue(container, context, currentTimeInSeconds, true);
                break;
        }
        return doTest;
    }

    /**
     * Checks to see if container is allowed to run and if the time is within acceptable limits
     *
     * @param container - the test configuration
     * @param context - master context
     * @param currentTimeInSeconds - current time in seconds
     * @param isThroughputTest - is it currently a throughput test?
     * @return boolean - is it allowed?
     */
    static boolean isTestDue(TestConfig container, Context context, long currentTimeInSeconds, boolean isThroughputTest) {

        // Is test allowed?
        boolean containerAllowed = isContainerAllowed(container);
        // The && short-circuits, so the time check runs only after the network and location
        // filters pass.
        boolean testDue = containerAllowed && isDue(context, currentTimeInSeconds, isThroughputTest);

        // Return allowed boolean
        return containerAllowed && testDue;
    }

    /**
     * Increments current test counter and checks whether counter has met or exceeded the test delta.
     *
     * @param context - master context
     * @param isThroughput - whether we are checking a throughput test or regular response test
     *
     * @return boolean - test should run/should stop
     */
    static boolean incrementAndCheckCount(Context context, boolean isThroughput) {

        // Get current counter value from preferences
        int counterValue;
        // Worked example with a delta of 3: stored 0 becomes 1 (false), 1 becomes 2 (false), 2
        // becomes 3 (true, reset to 0). Every third call returns true. A delta of 0 or 1 makes
        // every call return true.
        int test_delta;
        if (isThroughput) {
            counterValue = PreferenceHelper.getLocationThroughputTestCounter(context);
            test_delta = SdkState.getSettings().locationThroughputTestDelta;
        } else {
            counterValue = PreferenceHelper.getLocationServerResponseTestCounter(context);
            test_delta = SdkState.getSettings().locationServerResponseTestDelta;
        }

        // Increment counter
        counterValue++;

        // Check to see if we met/exceeded the test delta value
        boolean shouldTest = counterValue >= test_delta;

        // If the counter was reached, reset the counter
        if (shouldTest) {
            // Resetting instead of saving makes the count start again from zero each time the
            // threshold is reached.
            resetCount(context, isThroughput);
        }

        // Save the current count
        else {
            saveCount(context, counterValue, isThroughput);
        }

        // Return whether we should/should not run the test
        return shouldTest;
    }

    /* Save current test counter to preferences */
    private static void saveCount(Context context, int counterValue, boolean isThroughput) {
        if (isThroughput) {
            PreferenceHelper.setLocationThroughputTestCounter(context, counterValue);
        } else {
            PreferenceHelper.setLocationServerResponseTestCounter(context, counterValue);
        }
    }

    /* Reset (count = 0) the test counter for either throughput or regular server test counter */
    private static void resetCount(Context context, boolean isThroughput) {
        if (isThroughput) {
            PreferenceHelper.setLocationThroughputTestCounter(context, 0);
        } else {
            PreferenceHelper.setLocationServerResponseTestCounter(context, 0);
        }
    }

    /**
     * Checks whether a Passive (lightweight) test is due by examining the passive test time interval.
     *
     * @return boolean true if a test should be run, false otherwise
     */
    protected static boolean isPassiveTestDue(Context context, long currentTimeInSeconds) {

        // Get the min time delta for passive tests
        long minTimeDelta = SdkState.getSettings().minPassiveTestDelta;

        // Check to see if the time since the last test is greater than or equal to the minTimeDelta
        return currentTimeInSeconds - getLastTestTime(context, TagType.PassiveTAG) >= minTimeDelta;
    }

    /* Checks whether the time is greater than the last response test taken */
    private static boolean isResponseTestDue(Context context, long currentTimeInSeconds) {

        // Get the min time delta for server response tests
        long minTimeDelta = SdkState.getSettings().minResponseTestDelta;

        // Check to see if the time since the last test is greater than or equal to the min time delta
        return currentTimeInSeconds - getLastTestTime(context, TagType.ResponseTAG) >= minTimeDelta;
    }

    /* Checks whether the time is greater than the last throughput test taken */
    private static boolean isThroughputTestDue(Context context, long currentTimeInSeconds) {

        // Get the min time delta in seconds
        long minTimeDelta = SdkState.getSettings().minThroughputTestDelta;

        // Check to see if the time since the last test is greater than or equal to the min time delta
        return currentTimeInSeconds - getLastTestTime(context, TagType.ThroughputTAG) >= minTimeDelta;
    }

    /**
     * Checks whether a container is can run (network filter) and is inside the location boundary
     *
     * @param containerObject configuration for the test
     * @return boolean true if a container is allowed to run, false otherwise
     */
    protected static boolean isContainerAllowed(TestConfig containerObject) {

        // Check filter and location
        boolean containerAllowed = passesNetworkFilter(containerObject) && UtilityFunctions.isLocationInFilter(SdkState.getSettings().locationFilter, true, null);

        // Return true or false
        return containerAllowed;
    }

    /**
     * Checks whether a throughput or a server response test is due.
     */
    protected static boolean isDue(Context context, long currentTimeInSeconds, boolean isThroughputTest) {

        // Throughput Test
        if (isThroughputTest) {
            return isThroughputTestDue(context, currentTimeInSeconds);
        }
        // Regular Response Test
        else {
            return isResponseTestDue(context, currentTimeInSeconds);
        }
    }

    /**
     * Passes the given time to the passive test preference.
     *
     * @return the result of the preference helper
     */
    static boolean isIntervalElapsed(Context context, long currentTimeInSeconds) {
        // This writes the given time through the passive test counter setter. getLastTestTime
        // reads that value back as the last passive test time.
        return PreferenceHelper.setPassiveTestCounter(context, currentTimeInSeconds);
    }

    /**
     * Returns the last test time for the given network tag type.
     */
    static long getLastTestTime(Context context, TagType networkTag) {

        // Time to pass back
        long lastTestTime = 0;

        // Check the different network filters
        switch (networkTag) {
            // The passive counter value serves as the last passive test time. Unhandled tags
            // return 0, which makes almost any positive delta count as elapsed.
            case PassiveTAG:
                lastTestTime = PreferenceHelper.getPassiveTestCounter(context);
                break;
            case ResponseTAG:
                lastTestTime = getLastResponseTestTime(context);
                break;
            case ThroughputTAG:
                lastTestTime = getLastThroughputTestTime(context);
                break;
        }

        // Return the result
        return lastTestTime;
    }

    /* Get last throughput test time */
    protected static long getLastThroughputTestTime(Context cont) {
        String lastTestTime = SdkPreferences.readDefaultPref(cont, "TTQoS: LAST_THROUGHPUT_TEST_TIME");
        // A missing preference counts as 0, so the first throughput test is due at once. A
        // non-numeric stored value makes parseLong throw to the caller.
        return lastTestTime != null ? Long.parseLong(lastTestTime) : 0;
    }

    /* Get last server response test time */
    protected static long getLastResponseTestTime(Context cont) {
        String lastTestTime = SdkPreferences.readDefaultPref(cont, "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME");
        // Same rule as for throughput: missing means 0, and a non-numeric value throws.
        return lastTestTime != null ? Long.parseLong(lastTestTime) : 0;
    }
}
