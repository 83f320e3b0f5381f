package com.pritavex.sdk.framework;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One test definition of the dynamic configuration: where it may run (the network and location
 * filters), its throughput and server response parameters, its monthly quota and its id. The
 * numbers are kept as the configuration gives them, as text.
 */
class TestConfig {

    private final JSONArray mccmncTestFilter;
    private final JSONArray mccTestFilter;
    private final JSONArray ssidTestFilter;
    private final JSONArray locationFilter;
    private final String throughputTestSize;
    private final String throughputDownloadTimeout;
    private final String throughputUploadTimeout;
    private final String minThroughputTestDelta;
    private final String monthlyQuota;
    private final String uniqueId;
    private final JSONObject qtServers;
    private final String downloadUrl;
    private final String uploadUrl;
    private final String serverResponseUrl;
    private final String serverResponsePacketSize;
    private final String serverResponsePacketCount;
    private final String serverResponseTimeout;
    private final String serverResponsePacketDelay;

    TestConfig(JSONArray mccmncTestFilter, JSONArray mccTestFilter, JSONArray ssidTestFilter, JSONArray locationFilter,
               String throughputTestSize, String throughputDownloadTimeout, String throughputUploadTimeout,
               String minThroughputTestDelta, String monthlyQuota, String uniqueId, JSONObject qtServers,
               String downloadUrl, String uploadUrl, String serverResponseUrl, String serverResponsePacketSize,
               String serverResponsePacketCount, String serverResponseTimeout, String serverResponsePacketDelay) {
        this.mccmncTestFilter = mccmncTestFilter;
        this.mccTestFilter = mccTestFilter;
        this.ssidTestFilter = ssidTestFilter;
        this.locationFilter = locationFilter;
        this.throughputTestSize = throughputTestSize;
        this.throughputDownloadTimeout = throughputDownloadTimeout;
        this.throughputUploadTimeout = throughputUploadTimeout;
        this.minThroughputTestDelta = minThroughputTestDelta;
        this.monthlyQuota = monthlyQuota;
        this.uniqueId = uniqueId;
        this.qtServers = qtServers;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
        this.serverResponseUrl = serverResponseUrl;
        this.serverResponsePacketSize = serverResponsePacketSize;
        this.serverResponsePacketCount = serverResponsePacketCount;
        this.serverResponseTimeout = serverResponseTimeout;
        this.serverResponsePacketDelay = serverResponsePacketDelay;
    }

    JSONArray getMccmncTestFilter() {
        return mccmncTestFilter;
    }

    JSONArray getMccMncFilter() {
        return mccmncTestFilter;
    }

    JSONArray getMccTestFilter() {
        return mccTestFilter;
    }

    JSONArray getMobileNetworkFilter() {
        return mccTestFilter;
    }

    JSONArray getSsidTestFilter() {
        return ssidTestFilter;
    }

    JSONArray getWifiFilter() {
        return ssidTestFilter;
    }

    JSONArray getLocationFilter() {
        return locationFilter;
    }

    String getThroughputTestSize() {
        return throughputTestSize;
    }

    String getTestType() {
        return throughputTestSize;
    }

    String getTestTypeId() {
        return throughputTestSize;
    }

    String getThroughputDownloadTimeout() {
        return throughputDownloadTimeout;
    }

    String getDownloadTimeout() {
        return throughputDownloadTimeout;
    }

    String getThroughputUploadTimeout() {
        return throughputUploadTimeout;
    }

    String getUploadTimeout() {
        return throughputUploadTimeout;
    }

    String getMinThroughputTestDelta() {
        return minThroughputTestDelta;
    }

    String getMinIntervalSeconds() {
        return minThroughputTestDelta;
    }

    String getMonthlyQuota() {
        return monthlyQuota;
    }

    /** The monthly quota in bytes; 0 is no limit. */
    long getQuotaBytes() {
        return monthlyQuota == null || monthlyQuota.isEmpty() ? 0 : Long.parseLong(monthlyQuota);
    }

    String getUniqueId() {
        return uniqueId;
    }

    String getTestId() {
        return uniqueId;
    }

    JSONObject getQtServers() {
        return qtServers;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    String getUploadUrl() {
        return uploadUrl;
    }

    String getServerResponseUrl() {
        return serverResponseUrl;
    }

    String getServerResponsePacketSize() {
        return serverResponsePacketSize;
    }

    String getPacketPayloadSize() {
        return serverResponsePacketSize;
    }

    String getServerResponsePacketCount() {
        return serverResponsePacketCount;
    }

    String getNumberOfPackets() {
        return serverResponsePacketCount;
    }

    String getTestCount() {
        return serverResponsePacketCount;
    }

    String getServerResponseTimeout() {
        return serverResponseTimeout;
    }

    String getTestTimeout() {
        return serverResponseTimeout;
    }

    String getServerResponsePacketDelay() {
        return serverResponsePacketDelay;
    }

    String getPacketDelay() {
        return serverResponsePacketDelay;
    }
}
