package com.pritavex.sdk.framework;

/**
 * One QoS record before it is written: the connection and trigger it belongs to, the traffic
 * counters, the signal, the location, and, where tests ran, the throughput and server response
 * measures (as the QoS result broadcast carries them).
 */
class QosContainer {

    private final int connectionId;
    private final boolean hasThroughput;
    private final long timestamp;
    private final long endTime;
    private final long creationDate = UtilityFunctions.toSeconds(System.currentTimeMillis());
    private final long txBytes, rxBytes, txPackets, rxPackets;
    private final int trigger;
    private final int rssi, rsrp, rsrq, rssnr, cqi, timingAdvance, linkSpeed;
    private final String locationArray;
    private boolean hasServerResponse;
    private double downloadThroughput = TUException.getHalfNotSetValue();
    private double uploadThroughput = TUException.getHalfNotSetValue();
    private double downloadBytes = TUException.getHalfNotSetValue();
    private double uploadBytes = TUException.getHalfNotSetValue();
    private double averageLatency = TUException.getHalfNotSetValue();
    private long maximumLatency = TUException.getHalfNotSetValue();
    private long minimumLatency = TUException.getHalfNotSetValue();
    private long minimumJitter = TUException.getHalfNotSetValue();
    private double maximumJitter = TUException.getHalfNotSetValue();
    private String serverResponseServer = "";
    private String downloadServer = "";
    private String uploadServer = "";

    /** A passive record: no test measures. */
    QosContainer(int connectionId, boolean hasThroughput, long timestamp, long endTime, boolean testPassed,
                 long txBytes, long rxBytes, long txPackets, long rxPackets, int trigger, int rssi, int rsrp,
                 int rsrq, int rssnr, int cqi, int timingAdvance, int linkSpeed, String locationArray) {
        this.connectionId = connectionId;
        this.hasThroughput = hasThroughput;
        this.timestamp = timestamp;
        this.endTime = endTime;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.txPackets = txPackets;
        this.rxPackets = rxPackets;
        this.trigger = trigger;
        this.rssi = rssi;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.rssnr = rssnr;
        this.cqi = cqi;
        this.timingAdvance = timingAdvance;
        this.linkSpeed = linkSpeed;
        this.locationArray = locationArray;
    }

    /** A record with the measures of a throughput or server response test. */
    QosContainer(int connectionId, boolean hasThroughput, long timestamp, long endTime, boolean testPassed,
                 long txBytes, long rxBytes, long txPackets, long rxPackets, long minimumJitter, long packetsDiscarded,
                 int trigger, double downloadThroughput, double uploadThroughput, double downloadBytes,
                 double uploadBytes, double averageLatency, double averageJitter, int packetsSent, long packetsLost,
                 double lossPercentage, long maximumLatency, long minimumLatency, double maximumJitter,
                 double outOfSequence, double discardPercentage, String serverResponseServer, String downloadServer,
                 String uploadServer, int rssi, int rsrp, int rsrq, int rssnr, int cqi, int timingAdvance,
                 int linkSpeed, String locationArray) {
        this(connectionId, hasThroughput, timestamp, endTime, testPassed, txBytes, rxBytes, txPackets, rxPackets,
                trigger, rssi, rsrp, rsrq, rssnr, cqi, timingAdvance, linkSpeed, locationArray);
        this.downloadThroughput = downloadThroughput;
        this.uploadThroughput = uploadThroughput;
        this.downloadBytes = downloadBytes;
        this.uploadBytes = uploadBytes;
        this.averageLatency = averageLatency;
        this.maximumLatency = maximumLatency;
        this.minimumLatency = minimumLatency;
        this.minimumJitter = minimumJitter;
        this.maximumJitter = maximumJitter;
        this.serverResponseServer = serverResponseServer;
        this.downloadServer = downloadServer;
        this.uploadServer = uploadServer;
        this.hasServerResponse = packetsSent > 0;
    }

    int getConnectionId() { return connectionId; }

    boolean hasThroughputResults() { return hasThroughput; }

    boolean hasServerResponseResults() { return hasServerResponse; }

    long getTimestamp() { return timestamp; }

    long getCreationDate() { return creationDate; }

    int getTrigger() { return trigger; }

    long getTxBytes() { return txBytes; }

    long getRxBytes() { return rxBytes; }

    long getTxPackets() { return txPackets; }

    long getRxPackets() { return rxPackets; }

    int getRssi() { return rssi; }

    int getRsrp() { return rsrp; }

    int getRsrq() { return rsrq; }

    int getRssnr() { return rssnr; }

    int getCqi() { return cqi; }

    int getTimingAdvance() { return timingAdvance; }

    int getLinkSpeed() { return linkSpeed; }

    String getLocationArray() { return locationArray; }

    double getDownloadThroughput() { return downloadThroughput; }

    double getUploadThroughput() { return uploadThroughput; }

    double getDownloadStat1() { return downloadThroughput; }

    double getDownloadStat2() { return downloadBytes; }

    double getDownloadStat3() { return downloadThroughput; }

    double getUploadStat1() { return uploadThroughput; }

    double getUploadStat2() { return uploadBytes; }

    double getUploadStat3() { return uploadThroughput; }

    long getPingStat1() { return minimumLatency; }

    long getPingStat2() { return maximumLatency; }

    double getPingStat3() { return averageLatency; }

    long getJitterStat1() { return minimumJitter; }

    double getJitterStat3() { return maximumJitter; }

    long getDownloadTestSize() { return (long) downloadBytes; }

    long getUploadTestSize() { return (long) uploadBytes; }

    String getDownloadServer() { return downloadServer; }

    String getUploadServer() { return uploadServer; }

    String getServerResponseServer() { return serverResponseServer; }
}
