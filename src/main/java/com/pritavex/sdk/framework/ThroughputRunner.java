package com.pritavex.sdk.framework;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;

/**
 * Runs a chosen test of the configuration: the throughput test (download then upload) or the
 * server response test (UDP packets), and stores the measures, with the connection and the signal
 * they were taken on, as a QoS row before the test's time is recorded: once it is, the next timer
 * tick may store a plain QoS row, after which a result that started earlier would be dropped.
 */
class ThroughputRunner {

    static void runThroughputTest(TestConfig test, int connId, int trigger, Bundle signalInfo)
            throws TUException, InterruptedException {
        long start = System.currentTimeMillis();
        Bundle results = new QoSTester().runTwoWayTest(SdkState.getContext(), test,
                new String[]{test.getDownloadUrl(), test.getUploadUrl()});
        send(results, signalInfo, connId, trigger, start, true);
    }

    static void runServerResponseTest(TestConfig test, int serverResponseId, int trigger, Bundle signalInfo)
            throws TUException, InterruptedException {
        long start = System.currentTimeMillis();
        int connId = ConnectionManager.getConnectionId();
        Bundle results = new QoSTester().performTest(test, test.getServerResponseUrl());
        send(results, signalInfo, connId, trigger, start, false);
    }

    private static void send(Bundle results, Bundle signalInfo, int connId, int trigger, long start, boolean throughput) {
        if (signalInfo != null) {
            results.putAll(signalInfo);
        }
        results.putInt(DefaultSettings.getConnIdExtra(), connId);
        results.putInt(DefaultSettings.testTypeKey(), trigger);
        results.putLong(DefaultSettings.getStartTimeKey(), start);
        results.putLong(DefaultSettings.getEndTimeKey(), System.currentTimeMillis());
        results.putBoolean(DefaultSettings.throughputTestFlagKey(), throughput);
        results.putBoolean(DefaultSettings.getTestPassedKey(), true);
        new ConnectionManager.QosUpdateTask(new Intent(DefaultSettings.getQosResultAction()).putExtras(results)
                .putExtra(DefaultSettings.getTxBytesExtra(), TrafficStats.getTotalTxBytes())
                .putExtra(DefaultSettings.getRxBytesExtra(), TrafficStats.getTotalRxBytes())
                .putExtra(DefaultSettings.getTxPacketsExtra(), TrafficStats.getTotalTxPackets())
                .putExtra(DefaultSettings.getRxPacketsExtra(), TrafficStats.getTotalRxPackets())).run();
        results.putBoolean(DefaultSettings.skipBroadcastKey(), true);
        ProbeRunner.sendResultsBroadcast(results);
    }
}
