package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.EchoServer;

/** Behind the licence: the server-response test measures latency and loss against the UDP echo. */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

    private EchoServer echo;

    @Before
    public void setUp() throws Exception {
        echo = new EchoServer(10050);
        SdkState.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        echo.stop();
    }

    @Test
    public void latencyAndLossComeFromTheEchoedPackets() throws Exception {
        TestConfig test = new TestConfig(new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray(), "1", "10", "10",
                "60", "0", "default", new JSONObject(), "", "", "127.0.0.1", "64", "10", "5", "20");
        Bundle results = new QoSTester().performTest(test, "127.0.0.1");
        assertEquals(10, echo.echoed);
        assertTrue(results.getBoolean(DefaultSettings.getTestCompletedKey()));
        assertEquals(10, results.getInt(DefaultSettings.getPacketsSentKey()));
        assertEquals(0.0, results.getDouble(DefaultSettings.getPacketLossPercentageKey()), 0.0);
        double latency = results.getDouble(DefaultSettings.getAverageLatencyKey());
        assertTrue("latency " + latency, latency >= 0 && latency < 1000);

        // packet numbers above 127 still name their own packets
        test = new TestConfig(new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray(), "1", "10", "10",
                "60", "0", "default", new JSONObject(), "", "", "127.0.0.1", "64", "200", "5", "1");
        results = new QoSTester().performTest(test, "127.0.0.1");
        assertTrue(results.getBoolean(DefaultSettings.getTestCompletedKey()));
        assertEquals(0.0, results.getDouble(DefaultSettings.getPacketLossPercentageKey()), 0.0);
    }
}
