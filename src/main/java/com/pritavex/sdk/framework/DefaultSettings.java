package com.pritavex.sdk.framework;

import android.content.Context;

import java.util.ArrayList;

/**
 * The SDK's defaults, used until the dynamic configuration gives other values, and the names of the
 * bundle keys, actions and extras that its tests and services pass between them.
 */
class DefaultSettings {

    static final long defaultUpdateFrequency = 24 * 60;
    static final boolean defaultUpdateFrequencyEnabled = true;
    static final boolean defaultPassiveTestEnabled = false;
    static final boolean defaultQosTestOnLocationChange = false;
    static final boolean defaultExportOnCellular = true;
    static final boolean defaultExportOnWifi = true;
    static final boolean defaultCollectWifiScans = true;
    static final boolean defaultApplicationDataUsageEnabled = true;
    static final boolean defaultExportErrorLogsWithData = false;
    static final boolean defaultIncludeSystemApps = false;
    static final long defaultMinPassiveTestDelta = 60;
    static final long defaultMinResponseTestDelta = 60;
    static final long defaultMinThroughputTestDelta = 60;
    static final int defaultNumberOfAppsToTrack = 10;
    static final int defaultResponsePacketCount = 20;
    static final int defaultResponsePacketSize = 64;
    static final int defaultResponseTimeout = 10;
    static final int defaultResponseDelayBetweenPackets = 50;
    static final int defaultThroughputDownloadTimeout = 10;
    static final int defaultThroughputUploadTimeout = 10;
    static final int responseTestPacketCount = defaultResponsePacketCount;
    static final int responseTestPacketSize = defaultResponsePacketSize;
    static final int responseTestTimeout = defaultResponseTimeout;
    static final int responseTestPacketDelay = defaultResponseDelayBetweenPackets;
    static final int throughputDownloadTimeout = defaultThroughputDownloadTimeout;
    static final int throughputUploadTimeout = defaultThroughputUploadTimeout;
    static final TestType defaultThroughputTestSize = TestType.MEDIUM_TEST;
    static final TestType throughputTestSize = defaultThroughputTestSize;
    static final SdkPriority defaultLocationRequestType = SdkPriority.PRIORITY_BALANCED_POWER_ACCURACY;
    static final SdkPriority LOCATION_TYPE = defaultLocationRequestType;
    static final ConfigStore.ConsentResult defaultConsentResult = ConfigStore.ConsentResult.UNKNOWN;
    static final ArrayList<Double[]> defaultLocationFilter = new ArrayList<>();
    static final ArrayList<String> defaultSystemAppsToInclude = new ArrayList<>();
    static final ArrayList<String> defaultSsidTestFilter = new ArrayList<>();
    static final ArrayList<String> defaultMccmncTestFilter = new ArrayList<>();
    static final ArrayList<String> defaultMccTestFilter = new ArrayList<>();

    private static Context context;
    private static boolean qosEnabled;

    static Context getContext() {
        return context != null ? context : SdkState.getContext();
    }

    static void setContext(Context newContext) {
        context = newContext;
    }

    static boolean isQoSEnabled() {
        return qosEnabled;
    }

    static void setQoSEnabled(boolean enabled) {
        qosEnabled = enabled;
    }

    /** A measurement that has not been taken. */
    static double getNotSetDouble() {
        return -1;
    }

    /** A measurement that failed. */
    static int getErrorValue() {
        return -1;
    }

    static double getDefaultValue() {
        return 0;
    }

    /** Added to a throughput test's timeout for the connection set-up. */
    static long getExtraTimeoutMillis() {
        return 2000;
    }

    /** The share of the export interval after which an export is due. */
    static double getGraceMultiplier() {
        return 0.9;
    }

    static TestType getDefaultServerSettings() {
        return defaultThroughputTestSize;
    }

    static String getDefaultDynamicString() {
        return "[]";
    }

    static String getDefaultDownloadUrl() {
        return ConfigSettingsProvider.getInstance(getContext()).getDownloadTestUrl();
    }

    static String getDefaultUploadUrl() {
        return ConfigSettingsProvider.getInstance(getContext()).getUploadTestUrl();
    }

    static String getDefaultServerResponseUrl() {
        return ConfigSettingsProvider.getInstance(getContext()).getServerResponseTestUrl();
    }

    static String broadcastActionKey() {
        return "TU: QoS_Result_Action";
    }

    static String getQosResultAction() {
        return "TU: QoS_Result_Action";
    }

    static String resultActionKey() {
        return "TU: Throughput_Done_Action";
    }

    static String hasThroughputKey() {
        return "TU: Has_Throughput";
    }

    static String getHasThroughputExtra() {
        return "TU: Has_Throughput";
    }

    static String throughputTestFlagKey() {
        return "TU: Has_Throughput";
    }

    static String timestampKey() {
        return "TU: Timestamp";
    }

    static String skipBroadcastKey() {
        return "TU: Skip_Broadcast";
    }

    static String testTypeKey() {
        return "TU: Test_Type";
    }

    static String getMetricRExtra() {
        return "TU: Test_Type";
    }

    static String txBytesKey() {
        return "TU: Tx_Bytes";
    }

    static String getTxBytesExtra() {
        return "TU: Tx_Bytes";
    }

    static String rxBytesKey() {
        return "TU: Rx_Bytes";
    }

    static String getRxBytesExtra() {
        return "TU: Rx_Bytes";
    }

    static String txPacketsKey() {
        return "TU: Tx_Packets";
    }

    static String getTxPacketsExtra() {
        return "TU: Tx_Packets";
    }

    static String rxPacketsKey() {
        return "TU: Rx_Packets";
    }

    static String getRxPacketsExtra() {
        return "TU: Rx_Packets";
    }

    static String downloadThroughputKey() {
        return "TU: Download_Throughput";
    }

    static String getDownloadThroughputKey() {
        return "TU: Download_Throughput";
    }

    static String getMetricDExtra() {
        return "TU: Download_Throughput";
    }

    static String uploadThroughputKey() {
        return "TU: Upload_Throughput";
    }

    static String getUploadThroughputKey() {
        return "TU: Upload_Throughput";
    }

    static String getMetricEExtra() {
        return "TU: Upload_Throughput";
    }

    static String downloadBytesKey() {
        return "TU: Download_Bytes";
    }

    static String getMetricFExtra() {
        return "TU: Download_Bytes";
    }

    static String uploadBytesKey() {
        return "TU: Upload_Bytes";
    }

    static String getMetricGExtra() {
        return "TU: Upload_Bytes";
    }

    static String downloadHostKey() {
        return "TU: Download_Server";
    }

    static String getDownloadServerKey() {
        return "TU: Download_Server";
    }

    static String downloadIpKey() {
        return "TU: Download_Server_Ip";
    }

    static String getDownloadServerIpKey() {
        return "TU: Download_Server_Ip";
    }

    static String uploadHostKey() {
        return "TU: Upload_Server";
    }

    static String getUploadServerKey() {
        return "TU: Upload_Server";
    }

    static String uploadIpKey() {
        return "TU: Upload_Server_Ip";
    }

    static String getUploadServerIpKey() {
        return "TU: Upload_Server_Ip";
    }

    static String getAverageLatencyKey() {
        return "TU: Average_Latency";
    }

    static String getMetricHExtra() {
        return "TU: Average_Latency";
    }

    static String getAverageJitterKey() {
        return "TU: Average_Jitter";
    }

    static String getMetricIExtra() {
        return "TU: Average_Jitter";
    }

    static String getPacketsSentKey() {
        return "TU: Packets_Sent";
    }

    static String getMetricJExtra() {
        return "TU: Packets_Sent";
    }

    static String getPacketsLostKey() {
        return "TU: Packets_Lost";
    }

    static String getMetricKExtra() {
        return "TU: Packets_Lost";
    }

    static String getPacketLossPercentageKey() {
        return "TU: Packet_Loss_Percentage";
    }

    static String getMetricLExtra() {
        return "TU: Packet_Loss_Percentage";
    }

    static String getMaximumLatencyKey() {
        return "TU: Maximum_Latency";
    }

    static String getMetricMExtra() {
        return "TU: Maximum_Latency";
    }

    static String getMinimumLatencyKey() {
        return "TU: Minimum_Latency";
    }

    static String getMetricNExtra() {
        return "TU: Minimum_Latency";
    }

    static String getMaximumJitterKey() {
        return "TU: Maximum_Jitter";
    }

    static String getMetricOExtra() {
        return "TU: Maximum_Jitter";
    }

    static String getMinimumJitterKey() {
        return "TU: Minimum_Jitter";
    }

    static String getMetricPExtra() {
        return "TU: Minimum_Jitter";
    }

    static String getPacketsDiscardedKey() {
        return "TU: Packets_Discarded";
    }

    static String getMetricQExtra() {
        return "TU: Packets_Discarded";
    }

    static String getPacketsOutOfSequenceKey() {
        return "TU: Packets_Out_Of_Sequence";
    }

    static String getMetricSExtra() {
        return "TU: Packets_Out_Of_Sequence";
    }

    static String getPacketDiscardPercentageKey() {
        return "TU: Packet_Discard_Percentage";
    }

    static String getMetricTExtra() {
        return "TU: Packet_Discard_Percentage";
    }

    static String getServerUrlKey() {
        return "TU: Server_Url";
    }

    static String getRangeStartExtra() {
        return "TU: Server_Url";
    }

    static String getServerIpKey() {
        return "TU: Server_Ip";
    }

    static String getRangeEndExtra() {
        return "TU: Server_Ip";
    }

    static String getRange2StartExtra() {
        return "TU: Download_Server";
    }

    static String getRange2EndExtra() {
        return "TU: Download_Server_Ip";
    }

    static String getRange3StartExtra() {
        return "TU: Upload_Server";
    }

    static String getRange3EndExtra() {
        return "TU: Upload_Server_Ip";
    }

    static String getTestStoppedKey() {
        return "TU: Test_Stopped";
    }

    static String getTestCompletedKey() {
        return "TU: Test_Completed";
    }

    static String getStartTimeKey() {
        return "TU: Start_Time";
    }

    static String getStartTimeExtra() {
        return "TU: Start_Time";
    }

    static String getEndTimeKey() {
        return "TU: End_Time";
    }

    static String getEndTimeExtra() {
        return "TU: End_Time";
    }

    static String getThroughputOccurredKey() {
        return "TU: Throughput_Occurred";
    }

    static String getTestPassedKey() {
        return "TU: Test_Passed";
    }

    static String getTestPassedExtra() {
        return "TU: Test_Passed";
    }

    static String getQosBroadcastAction() {
        return "TU: QoS_Insert_Action";
    }

    static String getQosCreationDateKey() {
        return "TU: QoS_Creation_Date";
    }

    static String getQosTimestampKey() {
        return "TU: QoS_Timestamp";
    }

    static String getServerResponseFlagKey() {
        return "TU: Server_Response_Flag";
    }

    static String getThroughputFlagKey() {
        return "TU: Throughput_Flag";
    }

    static String getConnIdExtra() {
        return "TU: Conn_Id";
    }

    static String getSdkStopAction() {
        return "TU: Sdk_Stop_Action";
    }

    static String getStateAction() {
        return "TU: Sdk_State_Action";
    }

    static String getStopAction() {
        return "TU: Stop_Request_Action";
    }

    static String getRunTestsExtra() {
        return "TU: Run_Tests_Extra";
    }

    static String getArchiveCompleteAction() {
        return "TU: Archive_Complete_Action";
    }

    static String getConfigChangedAction() {
        return "TU: Config_Changed_Action";
    }

    static String getConfigChangedExtra() {
        return "TU: Config_Changed_Extra";
    }

    static String getDscResultAction() {
        return "TU: Dsc_Result_Action";
    }

    static String getDscSuccessExtra() {
        return "TU: Dsc_Success_Extra";
    }

    static String getDscRequestedExtra() {
        return "TU: Dsc_Requested_Extra";
    }

    /** The deployment-key test of TutelaSDKStandard waits for the start's result (getDscResultAction). */
    static String deploymentKeyAction() {
        return getDscResultAction();
    }

    static String deploymentKeyStatusExtra() {
        return getDscSuccessExtra();
    }

    static String deploymentKeyFlagExtra() {
        return "TU: Deployment_Key_Flag_Extra";
    }

    static String keyExtra() {
        return "TU: Key_Extra";
    }

    static String referrerExtra() {
        return "TU: Referrer_Extra";
    }

    static String getUnregisterKeyExtra() {
        return "TU: Key_Extra";
    }

    static String getUnregisterReferrerExtra() {
        return "TU: Referrer_Extra";
    }

    static String getUnregisterIsDkExtra() {
        return "TU: Deployment_Key_Flag_Extra";
    }

    static String getStopLocationExtra() {
        return "TU: Stop_Location_Extra";
    }
}
