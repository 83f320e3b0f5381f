package com.pritavex.sdk.framework;

/**
 * This class handles the location configuration settings.
 */
class LocationConfig
{
	/**
	 * Set the minimum change in distance in meters before a location update is
	 * triggered
	 * 
	 * @param k
	 *            the value in meters
	 */
	static void setLocationUpdateDistance(int k)
	{
		//set value 
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", k);
	}

	/**
	 * Get the minimum change in distance in meters before a location update is
	 * triggered
	 * 
	 * @return the value in meters
	 */
	static int getLocationUpdateDistance()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", 30);
	}

	/**
	 * Set the minimum change in time in seconds before a location update is
	 * triggered
	 * 
	 * @param k
	 *            in seconds
	 */
	protected static void setLocationUpdateTime(int k)
	{
		// set value
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", k);
	}

	/**
	 * Get the minimum change in time in seconds before a location update is
	 * triggered
	 * 
	 * @return the value in seconds
	 */
	protected static int getLocationUpdateTime()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", 20);
	}

	/**
	 * Set the minimum change in time in seconds before a passive location
	 * update is triggered
	 * 
	 * @param k
	 *            in seconds
	 */
	protected static void setLocationPassiveUpdateTime(int k)
	{
      	// set value
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", k);
	}

	/**
	 * Get the minimum change in time in seconds before a passive location
	 * update is triggered
	 * 
	 * @return the update time in seconds
	 */
	protected static int getLocationPassiveUpdateTime()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", 10);
	}

	/**
	 * Set the location fallback time
	 * 
	 * @param k
	 *            in seconds
	 */
	protected static void setLocationFallbackTime(int k)
	{
		// set value
		PreferenceHelper.setIntPreference(SdkState.getContext(), "l3", k);
	}

	/**
	 * Uses key "l3", which must stay identical to the key in the setter. Defaults to 900 seconds
	 * (15 minutes) when never set.
	 */
	protected static int getLocationFallbackTime()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "l3", 900);
	}

	/**
	 * Set the type of location updates the SDK uses.
	 * 
	 * @param k
	 */
	static void setLocationType(int k)
	{
		//set value 
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationType()", k);
	}
	/**
	 * The preference holds the int priority. When unset it falls back to
	 * DefaultSettings.LOCATION_TYPE's priority, and is then mapped back through
	 * SdkPriority.fromPriority.
	 */
	static SdkPriority getLocationType()
	{
		// get value
		return SdkPriority.fromPriority(PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationType()", DefaultSettings.LOCATION_TYPE.getPriority()));
	}

	/**
	 * Set the location delta for the server response test
	 * 
	 * @param k
	 */
	static void setLocationServerResponseTestDelta(int k)
	{
		//set value 
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", k);
	}

	/**
	 * Returns 1 until the setter above writes this same key.
	 */
	static int getLocationServerResponseTestDelta()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", 1);

	}

	/**
	 * Set the location delta for the throughput test
	 * 
	 * @param k
	 */
	static void setLocationThroughputTestDelta(int k)
	{
		//set value 
		PreferenceHelper.setIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", k);
	}

	/**
	 * Returns 1 until the setter above writes this same key.
	 */
	static int getLocationThroughputTestDelta()
	{
		// get value
		return PreferenceHelper.getIntPreference(SdkState.getContext(), "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", 1);

	}

	/**
	 * Get the minimum location delay
	 * 
	 * @return the minimum delay
	 */
	static long getMinLocationDelay()
	{
		// Fixed value, not stored in preferences, unlike the settings above.
		return 5;
	}

	/**
	 * Get the maximum location delay
	 * 
	 * @return the maximum delay
	 */
	static long getMaxLocationDelay()
	{
		// Fixed value that stays above the minimum delay of 5.
		return 10;
	}
}
