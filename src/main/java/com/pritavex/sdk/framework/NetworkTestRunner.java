package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * This class checks the quota for network tests on mobile connections
 */
class NetworkTestRunner
{
	/**
	 * Checks the quota for the server response test
	 * 
	 * @param cont
	 *            context of the application
	 * @param numberOfServerResponseTestPackets
	 *            number of packets thr server response test will send
	 * @param serverResponseTestPacketSize
	 *            the size of the packets the server response test will send
	 * @return the quota check result on a mobile connection, true otherwise
	 */
	static boolean runServerResponseTest(Context cont, int numberOfServerResponseTestPackets, int serverResponseTestPacketSize)
	{
		// Off mobile no quota check is made, so the result is always true there.
		boolean over_quota = true;

		if (ConnectionInformation.isOnMobile(cont))
		{
			over_quota = QuotaChecker.checkServerResponseQuota(cont, numberOfServerResponseTestPackets, serverResponseTestPacketSize);
		}
		return over_quota;
	}

	/**
	 * Checks the quota for the throughput test
	 * 
	 * @param cont
	 *            context of the application
	 * @param tSize
	 *            the size of the test to run
	 * @return the quota check result on a mobile connection, true otherwise
	 */
	static boolean runThroughputTest(Context cont, TestType tSize)
	{
		boolean over_quota = true;
		if (ConnectionInformation.isOnMobile(cont))
		{
			// The packet count and size come from QoSConfig. Only the volume and duration depend
			// on tSize.
			TestProfile tProfile = new TestProfile(tSize);
			long duration = tProfile.getDuration();
			long test_size = tProfile.getVolume();
			over_quota = QuotaChecker.checkThroughputQuota(cont, QoSConfig.getResponsePacketCount(), QoSConfig.getResponsePacketSize(), test_size, duration);
		}
		return over_quota;
	}
}
