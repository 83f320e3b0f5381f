/*
 * Stores and reads QoS test settings as separate preferences through PreferenceHelper, using
 * SdkState.getContext() each time. Each setter and its getter share one literal key string, so
 * changing the key on only one side would make the getter return its fallback. The integer getters
 * pass a DefaultSettings value as that fallback. The throughput size is saved as its int size
 * value and turned back into a TestType when read. The dynamic test string falls back to null.
 */
package com.pritavex.sdk.framework;

class QoSConfig {

    /**
     * Packet count for server response tests. The key is a plain string that only looks like a
     * method call.
     */
    static void setResponsePacketCount(int numberOfPackets) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", numberOfPackets);
    }

    static int getResponsePacketCount() {

        int numberOfPackets = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", DefaultSettings.responseTestPacketCount);
        return numberOfPackets;
    }

    static void setResponsePacketSize(int size) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", size);
    }

    static int getResponsePacketSize() {

        int packetSize = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", DefaultSettings.responseTestPacketSize);
        return packetSize;
    }

    /**
     * The timeout is stored in seconds exactly as given, with no range check here.
     */
    static void setResponseTimeout(int timeoutInSeconds) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", timeoutInSeconds);
    }

    static int getResponseTimeout() {

        int timeoutInSeconds = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", DefaultSettings.responseTestTimeout);
        return timeoutInSeconds;
    }

    /**
     * Delay between response packets, in milliseconds, stored as given.
     */
    static void setResponseDelayBetweenPackets(int delayInMs) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", delayInMs);
    }

    static int getResponseDelayBetweenPackets() {

        int delayTimeInMilliseconds = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", DefaultSettings.responseTestPacketDelay);
        return delayTimeInMilliseconds;
    }

    /**
     * The download and upload timeouts for throughput tests use separate keys, so either one can
     * be changed without affecting the other.
     */
    static void setThroughputDownloadTimeout(int timeoutInSeconds) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", timeoutInSeconds);
    }

    static int getThroughputDownloadTimeout() {

        int timeoutInSeconds = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", DefaultSettings.throughputDownloadTimeout);
        return timeoutInSeconds;
    }

    static void setThroughputUploadTimeout(int timeoutInSeconds) {
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", timeoutInSeconds);
    }

    static int getThroughputUploadTimeout() {

        int timeoutInSeconds = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", DefaultSettings.throughputUploadTimeout);
        return timeoutInSeconds;
    }

    static void setThroughputTestSize(TestType testSize) {

        // Only the numeric size of the TestType is stored, not the enum constant itself.
        int size = testSize.getSizeValue();
        PreferenceHelper.setIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestSize()", size);
    }

    static TestType getThroughputTestSize() {

        int defaultTestSize = DefaultSettings.throughputTestSize.getSizeValue();
        int testSize = PreferenceHelper.getIntPreference(SdkState.getContext(), "TTQoSSDK.getThroughputTestSize()", defaultTestSize);

        // The stored int is passed through TestType.fromSizeValue. When nothing is stored, the
        // default's own size value is what gets converted back.
        TestType type = TestType.fromSizeValue(testSize);
        return type;
    }


    /**
     * Sets the current dynamic test string for user specified test endpoint
     *
     * @param dynamicTestString the string to be added to pre-defined test endpoint
     */
    static void setDynamicTestString(String dynamicTestString) {
        // Uses the same key as getDynamicTestString, which is separate from the keys that start
        // with TTQoSSDK.
        PreferenceHelper.setStringPreference(SdkState.getContext(), "TNAT_SDK_SystemConfiguration.getDynamicTestString", dynamicTestString);
    }

    /**
     * @return the dynamic test string if specified, null otherwise
     */
    static String getDynamicTestString() {
        return PreferenceHelper.getStringPreference(SdkState.getContext(), "TNAT_SDK_SystemConfiguration.getDynamicTestString", null);
    }
}
