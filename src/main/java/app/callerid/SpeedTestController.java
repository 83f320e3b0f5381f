package app.callerid;

import com.alvonia.insight.speedtest.common.test.TestInterface;

/**
 * Starts, stops and reports on one speed test at a time.
 */
public interface SpeedTestController {

    void setTest(TestInterface test);

    boolean startTest(TestConfig config);

    boolean isRunning();

    boolean isFinished();

    TestInterface getTest();

    TestResult getResult();

    void stop();
}
