/*
 * Holds the SDK's server-pushed configuration: a container instance takes a snapshot of the
 * persisted settings, while the static methods fetch, parse and apply deployment configuration. A
 * refresh goes through refreshConfiguration or updateAndReschedule to updateConfiguration, which
 * reads the "meta" and "nat" sections from the shared ConfigState. parseNatConfig flattens the nat
 * "default" profile and its "qos" block into strings and hands them to applyConfiguration, which
 * writes each value, or its fallback, into ConfigStore, LocationConfig, ClientInfo, QoSConfig and
 * SdkPreferences. applyConfiguration then builds a default TestConfig and, from the "dynamic"
 * JSON, lists of TestConfig grouped by throughput test size for SdkState. parseMetaConfig controls
 * the periodic refresh through the static update frequency fields, and each update that
 * updateConfiguration completes ends with a local broadcast.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage storing and retrieving server configuration and applying that to the current
 * running session
 */
class ConfigurationContainer {

	private static final String TAG = "TNAT_SDK_ConfigurationContainer";
	/**
	 * Set to true at the start of every applyConfiguration call, before any value is parsed, so it
	 * stays true even when that call later fails and returns false.
	 */
	static boolean configApplied = false;
	/**
	 * Refresh interval taken from the meta section's updateFrequency; parseMetaConfig sets it to 0
	 * when that value is 0, but leaves it unchanged when the value is missing, empty or not a
	 * number.
	 */
	static long updateFrequency = DefaultSettings.defaultUpdateFrequency;
	/**
	 * False whenever parseMetaConfig has stopped the periodic refresh, which happens for a 0,
	 * missing, empty or non-numeric updateFrequency.
	 */
	static boolean updateFrequencyEnabled = DefaultSettings.defaultUpdateFrequencyEnabled;
	static TestType serverSettings = DefaultSettings.getDefaultServerSettings();
	/**
	 * Occurrence counts keyed by the text of a dynamic test's JSON hash; uniqueIdFor reads and
	 * bumps them, and parseDynamicConfigs clears the map before each array so that suffixes
	 * restart for every new array.
	 */
	static private Map<String, Integer> uniqueIdCounts = new HashMap<>();
	/**
	 * Every instance field below is assigned again in the constructor body from the stores, so
	 * these initializers only hold until that body runs.
	 */
	boolean passiveTestEnabled = DefaultSettings.defaultPassiveTestEnabled;
	boolean serverResponseTestEnabled = true;
	boolean throughputTestOverWifi = false;
	boolean serverResponseTestOverWifi = false;
	/**
	 * The literal defaults in these fields (60, 300, 1440, 30, 20, 10, 900, 1 and the two file
	 * size limits) are the same values that applyConfiguration writes when the matching server key
	 * is null.
	 */
	int serverResponseFrequency = 60;
	boolean throughputTestEnabled = true;
	int throughputFrequency = 300;
	protected boolean qosTestOnConnectivityChange = true;
	protected boolean qosTestOnLocationChange =
			DefaultSettings.defaultQosTestOnLocationChange;
	boolean serverResponseOverCellularEnabled = true;
	boolean throughputOverCellularEnabled = false;
	boolean exportEnabled = true;
	int exportFrequency = 1440;
	/**
	 * Not loaded from storage: the constructor derives it with randomizeFrequency, so it lies
	 * roughly between half and one and a half times exportFrequency, or is 0 when exportFrequency
	 * is 0.
	 */
	int exportFrequencyOffset = 0;
	boolean exportOnCellular = DefaultSettings.defaultExportOnCellular;
	boolean exportOnWifi = DefaultSettings.defaultExportOnWifi;
	/**
	 * Both limits are copied from ClientInfo in the constructor and then pushed into
	 * DatabaseUtilities as its low and high thresholds.
	 */
	long softFileSizeLimit = 5242880L;
	long hardFileSizeLimit = 8388608L;
	int locationUpdateDistance = 30;
	protected int locationUpdateTime = 20;
	protected int locationPassiveUpdateTime = 10;
	protected int locationBackgroundUpdateTime = 900;
	SdkPriority locationRequestType = DefaultSettings.defaultLocationRequestType;
	int locationServerResponseTestDelta = 1;
	int locationThroughputTestDelta = 1;
	boolean collectWifiScans = DefaultSettings.defaultCollectWifiScans;
	boolean systemAppsIncluded = false;
	boolean applicationDataUsageEnabled =
			DefaultSettings.defaultApplicationDataUsageEnabled;
	boolean exportErrorLogsWithData = DefaultSettings.defaultExportErrorLogsWithData;
	/**
	 * Each entry is a Double array for one location filter, in the form produced by
	 * UtilityFunctions.parseLocationFilter.
	 */
	ArrayList<Double[]> locationFilter = DefaultSettings.defaultLocationFilter;
	long minPassiveTestDelta = DefaultSettings.defaultMinPassiveTestDelta;
	long minResponseTestDelta = DefaultSettings.defaultMinResponseTestDelta;
	long minThroughputTestDelta = DefaultSettings.defaultMinThroughputTestDelta;
	/**
	 * Consent answer used by isTrafficCollectionAllowed; UNKNOWN defers to the device restriction,
	 * while any answer other than YES denies collection.
	 */
	ConfigStore.ConsentResult trafficStatus = DefaultSettings.defaultConsentResult;
	int numberOfAppsToTrack = DefaultSettings.defaultNumberOfAppsToTrack;
	boolean includeSystemApps = DefaultSettings.defaultIncludeSystemApps;
	ArrayList<String> systemAppsToInclude = DefaultSettings.defaultSystemAppsToInclude;

	/**
	 * Loads the currently stored configuration values into this container.
	 */
	protected ConfigurationContainer() {
		// These getters read the same stores that applyConfiguration's setters write, so a
		// container created after an apply holds the values that apply stored.
		trafficStatus = ConfigStore.getTrafficStatus();
		applicationDataUsageEnabled = ConfigStore.isApplicationDataUsageEnabled();
		numberOfAppsToTrack = ConfigStore.getNumberOfAppsToTrack();
		includeSystemApps = ConfigStore.isIncludeSystemApps();
		systemAppsToInclude = ConfigStore.getSystemAppsToInclude();
		systemAppsIncluded = ConfigStore.isSystemAppsIncluded();
		collectWifiScans = ConfigStore.isCollectWifiScans();
		exportEnabled = ConfigStore.isExportEnabled();
		exportFrequency = ConfigStore.getExportFrequency();
		// Randomized once per container. For a stored 1440 the result falls between 720 and 2159,
		// and a draw of exactly 1440 becomes 1441.
		exportFrequencyOffset = randomizeFrequency(exportFrequency);
		exportOnCellular = ConfigStore.isExportOnCellular();
		exportOnWifi = ConfigStore.isExportOnWifi();
		throughputTestEnabled = ConfigStore.isThroughputTestEnabled();
		throughputFrequency = ConfigStore.getThroughputFrequency();
		serverResponseTestEnabled = ConfigStore.isServerResponseTestEnabled();
		serverResponseFrequency = ConfigStore.getServerResponseFrequency();
		serverResponseOverCellularEnabled = ConfigStore.isServerResponseOverCellularEnabled();
		throughputOverCellularEnabled = ConfigStore.isThroughputOverCellularEnabled();
		throughputTestOverWifi = ConfigStore.isThroughputTestOverWifi();
		serverResponseTestOverWifi = ConfigStore.isServerResponseTestOverWifi();
		exportErrorLogsWithData = ConfigStore.isExportErrorLogsWithData();
		locationFilter = ConfigStore.getLocationFilter();
		qosTestOnConnectivityChange = ConfigStore.isQosTestOnConnectivityChange();
		qosTestOnLocationChange = ConfigStore.isQosTestOnLocationChange();
		passiveTestEnabled = ConfigStore.isPassiveTestEnabled();
		minPassiveTestDelta = ConfigStore.getMinPassiveTestDelta();
		minResponseTestDelta = ConfigStore.getMinResponseTestDelta();
		minThroughputTestDelta = ConfigStore.getMinThroughputTestDelta();
		locationUpdateDistance = LocationConfig.getLocationUpdateDistance();
		locationUpdateTime = LocationConfig.getLocationUpdateTime();
		locationPassiveUpdateTime = LocationConfig.getLocationPassiveUpdateTime();
		locationBackgroundUpdateTime = LocationConfig.getLocationFallbackTime();
		locationRequestType = LocationConfig.getLocationType();
		locationServerResponseTestDelta = LocationConfig.getLocationServerResponseTestDelta();
		locationThroughputTestDelta = LocationConfig.getLocationThroughputTestDelta();
		softFileSizeLimit = ClientInfo.getSoftFileSizeLimit();
		hardFileSizeLimit = ClientInfo.getHardFileSizeLimit();
		// The thresholds are pushed only after both limits are read. Any exception from
		// DatabaseUtilities is only printed, so construction still completes with every field set.
		try {
			DatabaseUtilities.setLowThreshold(softFileSizeLimit);
			DatabaseUtilities.setHighThreshold(hardFileSizeLimit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Application data usage is only collected below API 26, with a context available and when
	 * traffic collection is allowed.
	 */
	protected boolean shouldCollectApplicationDataUsage() {
		// All four conditions must hold. A missing context stops the check before
		// isTrafficCollectionAllowed, which would otherwise treat a missing context as restricted
		// anyway.
		return Build.VERSION.SDK_INT < 26 && SdkState.getContext() != null
				&& isTrafficCollectionAllowed() && applicationDataUsageEnabled;
	}

	/**
	 * Decides from the stored consent answer: YES always allows, UNKNOWN allows only when a
	 * context exists and the device is not restricted, and every other answer denies.
	 */
	protected boolean isTrafficCollectionAllowed() {
		boolean allowed = true;
		// A missing context counts as restricted, so UNKNOWN consent denies collection until the
		// SDK has a context.
		boolean restricted = SdkState.getContext() != null
				? DeviceSettings.getInstance(SdkState.getContext()).isRestricted() : true;
		if (trafficStatus == ConfigStore.ConsentResult.UNKNOWN) {
			// Without an explicit answer, fall back to the device restriction
			if (restricted) {
				allowed = false;
			}
		} else if (trafficStatus != ConfigStore.ConsentResult.YES) {
			allowed = false;
		}
		return allowed;
	}

	/**
	 * Gets the shared ConfigState, creating it if needed, without starting a refresh, then marks
	 * it stopped.
	 */
	static void stopConfigRefresh() {
		getConfigStorage(SdkState.getContext(), false, false).markStopped();
	}

	/**
	 * Based off of input apply the configuration to the current session, this could return back false
	 * for an invalid configuration, true otherwise
	 * 
	 * @param SREnabled determines if SR is allowed
	 * @param TPEnabled determines if TPT is allowed
	 * @param ConChangeQoSTest if needed run QoS test after connectivity change
	 * @param MobileTPEnabled if TPT is allowed over mobile network
	 * @param MobileSREnabled if SR is allowed over mobile network
	 * @param ScanForWifi if it needs to scan for wifi
	 * @param exportFrequency how often to export data
	 * @param exportOnCell boolean to tell if you can export over a mobile network
	 * @param exportOnWifi boolean to tell if you can export over a wifi network
	 * @param collectApplicationDataUsage determines if we are checking application data usage
	 * @param LocDist location update distance
	 * @param LocTimeActive update time of the active location listener
	 * @param LocTimePassive update time of the passive location listener
	 * @param LocTimeBackground update time of the background location listener
	 * @param LocType type of location to request
	 * @param locationServerResponseTestDelta location delta for server response tests
	 * @param locationThroughputTestDelta location delta for throughput tests
	 * @param SRFreq time between SR runs
	 * @param TPFreq time between TPT runs
	 * @param SoftFileLimit soft limit for size of file for storing db data
	 * @param HardFileLimit hard limit size of file for storing db data
	 * @param sRPackets no. of packets to be sent for calculating SR
	 * @param sRPacketSize size of packets to be sent for calculating SR
	 * @param SRTimeout timeout for each of the packets sent
	 * @param DLTPTimeout timeout for download TPT test
	 * @param tSize which preset throughput test size to use
	 * @param ULTPTimeout timeout for upload TPT test
	 * @param sRURL custom url for SR packets
	 * @param dlTPURL custom url for download TPT test
	 * @param ulTPURL custom url for upload TPT test
	 * @param qtServersJson array of servers to use for throughput tests
	 * @param passiveModeEnabled boolean to allow passive testing mode
	 * @param qosTestOnLocChange if QoS should test to run on location change
	 * @param exportErrorLogsWithData boolean to include all error logs with export data
	 * @param networkSSIDTestFilter list of SSIDs to filter out of running tests
	 * @param networkMCCMNCTestFilter list of mccmncs to filter out of running tests
	 * @param networkMCCCountryTestFilter list of mccs to filter out of running tests
	 * @param locationFilter list of location geofences to filter running tests
	 * @param minPassiveTestDelta how close after having a successful test should we run another
	 * passive test
	 * @param minResponseTestDelta how close after having a successful test should we run another SR
	 * test
	 * @param minThroughputTestDelta how close after having a successful test should we run another
	 * throughput test
	 * @param numberOfApplicationToTrack how many apps to include in data aggregations
	 * @param includeSystemApps boolean to include system apps in data aggregations
	 * @param systemAppsToInclude list of system apps to include in data
	 * @param WiFiTPEnabled if throughput tests should run over Wi-Fi
	 * @param WifiSREnabled if server response tests should run over Wi-Fi
	 * @param sRPacketDelay delay between server response test packets
	 * @param dynamicTest list of test JSONs to run under different conditions
	 * @return true if config is applied, false otherwise
	 */
	static boolean applyConfiguration(String SREnabled, String TPEnabled,
									  String ConChangeQoSTest, String MobileTPEnabled,
									  String MobileSREnabled, String ScanForWifi, String exportFrequency,
									  String exportOnCell, String exportOnWifi,
									  String collectApplicationDataUsage, String LocDist,
									  String LocTimeActive, String LocTimePassive,
									  String LocTimeBackground, String LocType,
									  String locationServerResponseTestDelta,
									  String locationThroughputTestDelta, String SRFreq,
									  String TPFreq, String SoftFileLimit, String HardFileLimit,
									  String sRPackets, String sRPacketSize, String SRTimeout,
									  String DLTPTimeout, String tSize, String ULTPTimeout,
									  String sRURL, String dlTPURL, String ulTPURL,
									  JSONArray qtServersJson, String passiveModeEnabled,
									  String qosTestOnLocChange, String exportErrorLogsWithData,
									  JSONArray networkSSIDTestFilter,
									  JSONArray networkMCCMNCTestFilter,
									  JSONArray networkMCCCountryTestFilter, JSONArray locationFilter,
									  String minPassiveTestDelta, String minResponseTestDelta,
									  String minThroughputTestDelta,
									  String numberOfApplicationToTrack, String includeSystemApps,
									  JSONArray systemAppsToInclude, String WiFiTPEnabled,
									  String WifiSREnabled, String sRPacketDelay,
									  String dynamicTest) {
		// Values are written one at a time in this order. A parse failure part way through, such
		// as a non-numeric frequency, leaves every earlier setting already stored, keeps the
		// previous values for every later one, and makes the method return false.
		try {
			// check all of the parameters if they are nill, set to default or return false.
			configApplied = true;

			if (passiveModeEnabled != null) {
				// Boolean.parseBoolean never throws: only a case-insensitive "true" yields true,
				// so any other non-null text, including "1" or "yes", stores false rather than the
				// default.
				ConfigStore.setPassiveTestEnabled(Boolean.parseBoolean(passiveModeEnabled));
			} else {
				ConfigStore.setPassiveTestEnabled(DefaultSettings.defaultPassiveTestEnabled);
			}

			if (qosTestOnLocChange != null) {
				ConfigStore.setQosTestOnLocationChange(Boolean.parseBoolean(qosTestOnLocChange));
			} else {
				ConfigStore.setQosTestOnLocationChange(
						DefaultSettings.defaultQosTestOnLocationChange);
			}

			if (SREnabled != null) {
				ConfigStore.setServerResponseTestEnabled(Boolean.parseBoolean(SREnabled));
			} else {
				ConfigStore.setServerResponseTestEnabled(true);
			}

			if (TPEnabled != null) {
				ConfigStore.setThroughputTestEnabled(Boolean.parseBoolean(TPEnabled));
			} else {
				ConfigStore.setThroughputTestEnabled(true);
			}

			if (ConChangeQoSTest != null) {
				ConfigStore.setQosTestOnConnectivityChange(Boolean.parseBoolean(ConChangeQoSTest));
			} else {
				ConfigStore.setQosTestOnConnectivityChange(true);
			}

			// The null fallbacks differ per setting: throughput over cellular defaults to off,
			// while server response over cellular defaults to on.
			if (MobileTPEnabled != null) {
				ConfigStore.setThroughputOverCellularEnabled(Boolean.parseBoolean(MobileTPEnabled));
			} else {
				ConfigStore.setThroughputOverCellularEnabled(false);
			}

			if (MobileSREnabled != null) {
				ConfigStore
						.setServerResponseOverCellularEnabled(Boolean.parseBoolean(MobileSREnabled));
			} else {
				ConfigStore.setServerResponseOverCellularEnabled(true);
			}

			if (WiFiTPEnabled != null) {
				ConfigStore.setThroughputTestOverWifi(Boolean.parseBoolean(WiFiTPEnabled));
			} else {
				ConfigStore.setThroughputTestOverWifi(false);
			}

			if (WifiSREnabled != null) {
				ConfigStore.setServerResponseTestOverWifi(Boolean.parseBoolean(WifiSREnabled));
			} else {
				ConfigStore.setServerResponseTestOverWifi(false);
			}

			if (exportErrorLogsWithData != null) {
				ConfigStore.setExportErrorLogsWithData(
						Boolean.valueOf(Boolean.parseBoolean(exportErrorLogsWithData)));
			} else {
				ConfigStore
						.setExportErrorLogsWithData(DefaultSettings.defaultExportErrorLogsWithData);
			}

			if (ScanForWifi != null) {
				ConfigStore.setCollectWifiScans(Boolean.parseBoolean(ScanForWifi));
			} else {
				ConfigStore.setCollectWifiScans(false);
			}
			// Text of exactly "0" disables export, and 0 is still stored as the frequency. A null
			// value leaves the export-enabled flag untouched and stores 1440. Non-numeric text
			// makes Integer.parseInt throw, which aborts the rest of the apply.
			if (exportFrequency != null) {
				if (exportFrequency.equals("0")) {
					ConfigStore.setExportEnabled(false);
				} else {
					ConfigStore.setExportEnabled(true);
				}
				ConfigStore.setExportFrequency(Integer.parseInt(exportFrequency));
			} else {
				ConfigStore.setExportFrequency(1440);
			}
			if (exportOnCell != null) {
				ConfigStore.setExportOnCellular(Boolean.parseBoolean(exportOnCell));
			} else {
				ConfigStore.setExportOnCellular(DefaultSettings.defaultExportOnCellular);
			}
			if (exportOnWifi != null) {
				ConfigStore.setExportOnWifi(Boolean.valueOf(Boolean.parseBoolean(exportOnWifi)));
			} else {
				ConfigStore.setExportOnWifi(Boolean.valueOf(DefaultSettings.defaultExportOnWifi));
			}
			if (collectApplicationDataUsage != null) {
				ConfigStore.setApplicationDataUsageEnabled(
						Boolean.parseBoolean(collectApplicationDataUsage));
			} else {
				ConfigStore.setApplicationDataUsageEnabled(
						DefaultSettings.defaultApplicationDataUsageEnabled);
			}
			if (numberOfApplicationToTrack != null) {
				ConfigStore.setNumberOfAppsToTrack(
						Integer.parseInt(numberOfApplicationToTrack));
			} else {
				ConfigStore.setNumberOfAppsToTrack(
						DefaultSettings.defaultNumberOfAppsToTrack);
			}

			if (includeSystemApps != null) {
				ConfigStore.setIncludeSystemApps(Boolean.parseBoolean(includeSystemApps));
			} else {
				ConfigStore
						.setIncludeSystemApps(DefaultSettings.defaultIncludeSystemApps);
			}

			// Unlike the network filters below, a present array that is empty, or whose first
			// element is JSON null, stores an empty list here; only a null array falls back to the
			// default list.
			if (systemAppsToInclude != null) {
				ArrayList<String> newSystemAppsToInclude = new ArrayList<>();
				if (!systemAppsToInclude.isNull(0) && (systemAppsToInclude.length() != 0)) {
					newSystemAppsToInclude = jsonArrayToList(systemAppsToInclude);
				}
				ConfigStore.setSystemAppsToInclude(newSystemAppsToInclude);
			} else {
				ConfigStore.setSystemAppsToInclude(
						DefaultSettings.defaultSystemAppsToInclude);
			}

			// Each network filter starts from its default list and is replaced only when the array
			// is non-null and its first element is not JSON null. The chosen list is kept in a
			// local because it also seeds the default TestConfig built below.
			ArrayList<String> ssidTestFilter = DefaultSettings.defaultSsidTestFilter;

			if (networkSSIDTestFilter != null) {
				if (!networkSSIDTestFilter.isNull(0) && (networkSSIDTestFilter.length() != 0)) {
					ssidTestFilter = jsonArrayToList(networkSSIDTestFilter);
				}
			}
			ConfigStore.setSsidTestFilter(ssidTestFilter);

			ArrayList<String> mccmncTestFilter = DefaultSettings.defaultMccmncTestFilter;
			if (networkMCCMNCTestFilter != null) {
				if (!networkMCCMNCTestFilter.isNull(0) && (networkMCCMNCTestFilter.length() != 0)) {
					mccmncTestFilter = jsonArrayToList(networkMCCMNCTestFilter);
				}

			}
			ConfigStore.setMccmncTestFilter(mccmncTestFilter);

			ArrayList<String> mccTestFilter = DefaultSettings.defaultMccTestFilter;
			if (networkMCCCountryTestFilter != null) {
				if (!networkMCCCountryTestFilter.isNull(0)
						&& (networkMCCCountryTestFilter.length() != 0)) {
					mccTestFilter = jsonArrayToList(networkMCCCountryTestFilter);
				}

			}
			ConfigStore.setMccTestFilter(mccTestFilter);

			// Location filters follow the same rule, with the entries turned into Double arrays by
			// UtilityFunctions.parseLocationFilter.
			ArrayList<Double[]> newLocationFilter =
					DefaultSettings.defaultLocationFilter;
			if (locationFilter != null) {
				if (!locationFilter.isNull(0) && (locationFilter.length() != 0)) {
					newLocationFilter = UtilityFunctions.parseLocationFilter(locationFilter);
				}
			}
			ConfigStore.setLocationFilter(newLocationFilter);

			if (minPassiveTestDelta != null) {
				ConfigStore.setMinPassiveTestDelta(Long.parseLong(minPassiveTestDelta));
			} else {
				ConfigStore.setMinPassiveTestDelta(
						DefaultSettings.defaultMinPassiveTestDelta);
			}

			if (minResponseTestDelta != null) {
				ConfigStore.setMinResponseTestDelta(Long.parseLong(minResponseTestDelta));
			} else {
				ConfigStore.setMinResponseTestDelta(
						DefaultSettings.defaultMinResponseTestDelta);
			}

			// Kept in a local, like the QoS values below, so that the value stored here is also
			// the one placed in the default TestConfig.
			long longMinThroughputTestDelta = DefaultSettings.defaultMinThroughputTestDelta;
			if (minThroughputTestDelta != null) {
				longMinThroughputTestDelta = Long.parseLong(minThroughputTestDelta);
			}
			ConfigStore.setMinThroughputTestDelta(longMinThroughputTestDelta);

			if (TPFreq != null) {
				ConfigStore.setThroughputFrequency(Integer.parseInt(TPFreq));
			} else {
				ConfigStore.setThroughputFrequency(300);
			}

			if (SRFreq != null) {
				ConfigStore.setServerResponseFrequency(Integer.parseInt(SRFreq));
			} else {
				ConfigStore.setServerResponseFrequency(60);
			}

			if (LocDist != null) {
				LocationConfig.setLocationUpdateDistance(Integer.parseInt(LocDist));
			} else {
				LocationConfig.setLocationUpdateDistance(30);
			}

			if (LocTimeActive != null) {
				LocationConfig.setLocationUpdateTime(Integer.parseInt(LocTimeActive));
			} else {
				LocationConfig.setLocationUpdateTime(20);
			}

			if (LocTimePassive != null) {
				LocationConfig.setLocationPassiveUpdateTime(Integer.parseInt(LocTimePassive));
			} else {
				LocationConfig.setLocationPassiveUpdateTime(10);
			}

			if (LocTimeBackground != null) {
				LocationConfig.setLocationFallbackTime(Integer.parseInt(LocTimeBackground));
			} else {
				LocationConfig.setLocationFallbackTime(900);
			}

			if (LocType != null) {
				LocationConfig.setLocationType(Integer.parseInt(LocType));
			} else {
				LocationConfig
						.setLocationType(DefaultSettings.defaultLocationRequestType.getPriority());
			}

			if (locationServerResponseTestDelta != null) {
				LocationConfig.setLocationServerResponseTestDelta(
						Integer.parseInt(locationServerResponseTestDelta));
			} else {
				LocationConfig.setLocationServerResponseTestDelta(1);
			}

			if (locationThroughputTestDelta != null) {
				LocationConfig.setLocationThroughputTestDelta(
						Integer.parseInt(locationThroughputTestDelta));
			} else {
				LocationConfig.setLocationThroughputTestDelta(1);
			}

			// Both limits are parsed with Integer.parseInt, so text above Integer.MAX_VALUE throws
			// NumberFormatException and fails the apply, even though the null fallbacks are long
			// literals.
			if (SoftFileLimit != null) {
				ClientInfo.setSoftFileSizeLimit(Integer.parseInt(SoftFileLimit));
			} else {
				ClientInfo.setSoftFileSizeLimit(5242880L);
			}

			if (HardFileLimit != null) {
				ClientInfo.setHardFileSizeLimit(Integer.parseInt(HardFileLimit));
			} else {
				ClientInfo.setHardFileSizeLimit(8388608L);
			}

			int intSRPackets = DefaultSettings.defaultResponsePacketCount;
			if (sRPackets != null) {
				intSRPackets = Integer.parseInt(sRPackets);
			}
			QoSConfig.setResponsePacketCount(intSRPackets);

			int intSRPacketSize = DefaultSettings.defaultResponsePacketSize;
			if (sRPacketSize != null) {
				intSRPacketSize = Integer.parseInt(sRPacketSize);
			}
			QoSConfig.setResponsePacketSize(intSRPacketSize);

			int intSRTimeout = DefaultSettings.defaultResponseTimeout;
			if (SRTimeout != null) {
				intSRTimeout = Integer.parseInt(SRTimeout);
			}
			QoSConfig.setResponseTimeout(intSRTimeout);

			int intSRDelay = DefaultSettings.defaultResponseDelayBetweenPackets;
			if (sRPacketDelay != null) {
				intSRDelay = Integer.parseInt(sRPacketDelay);
			}
			QoSConfig.setResponseDelayBetweenPackets(intSRDelay);

			int intDLTPTimeout = DefaultSettings.defaultThroughputDownloadTimeout;
			if (DLTPTimeout != null) {
				intDLTPTimeout = Integer.parseInt(DLTPTimeout);
			}
			QoSConfig.setThroughputDownloadTimeout(intDLTPTimeout);

			int intULTPTimeout = DefaultSettings.defaultThroughputUploadTimeout;
			if (ULTPTimeout != null) {
				intULTPTimeout = Integer.parseInt(ULTPTimeout);
			}
			QoSConfig.setThroughputUploadTimeout(intULTPTimeout);

			// TestType.fromValue maps the numeric size code. The default TestConfig records that
			// type's value rather than the raw tSize text.
			TestType testType = DefaultSettings.defaultThroughputTestSize;
			if (tSize != null) {
				testType = TestType.fromValue(Integer.parseInt(tSize));
			}
			QoSConfig.setThroughputTestSize(testType);

			// Each URL falls back to its built-in default when absent and is saved under a fixed
			// preference key, which getDefaultTestConfig reads back.
			String defaultDlTPURL = DefaultSettings.getDefaultDownloadUrl();
			if (dlTPURL != null) {
				defaultDlTPURL = dlTPURL;
			}
			SdkPreferences.writePref(SdkState.getContext(), "DownloadURL", defaultDlTPURL);

			String defaultULTPURL = DefaultSettings.getDefaultUploadUrl();
			if (ulTPURL != null) {
				defaultULTPURL = ulTPURL;
			}
			SdkPreferences.writePref(SdkState.getContext(), "UploadURL", defaultULTPURL);

			String defaultSRTURL = DefaultSettings.getDefaultServerResponseUrl();
			if (sRURL != null) {
				defaultSRTURL = sRURL;
			}
			SdkPreferences
					.writePref(SdkState.getContext(), "ServerResponseURL", defaultSRTURL);

			// Without server-provided servers an empty object is saved, which serializes as "{}".
			// With them, the array is wrapped under a "qtServers" key.
			JSONObject qtServers = new JSONObject();
			if (qtServersJson != null) {
				qtServers = new JSONObject().put("qtServers", qtServersJson);
			}
			SdkPreferences.writePref(SdkState.getContext(), "QTServers", qtServers.toString());

			// The default TestConfig gathers the values just applied, uses "0" as the monthly
			// quota and "default" as its ID, and supplies every field that a dynamic test leaves
			// out.
			TestConfig defaultObject =
					new TestConfig(new JSONArray(mccmncTestFilter), new JSONArray(mccTestFilter),
							new JSONArray(ssidTestFilter), new JSONArray(newLocationFilter),
							String.valueOf(testType.getValue()),
							String.valueOf(intDLTPTimeout), String.valueOf(intULTPTimeout),
							String.valueOf(longMinThroughputTestDelta), "0",
							"default", qtServers, defaultDlTPURL, defaultULTPURL,
							defaultSRTURL, String.valueOf(intSRPacketSize),
							String.valueOf(intSRPackets), String.valueOf(intSRTimeout),
							String.valueOf(intSRDelay));

			// A changed dynamic JSON clears the per-test-size preferences before the new text is
			// saved, while re-applying identical text keeps them. Without dynamic tests the
			// preferences are cleared and only the default config remains.
			if ((dynamicTest != null) && (dynamicTest.length() != 0)) {
				String oldConfig = TestSizePreferences.getFullConfig(SdkState.getContext(), "");
				if (!oldConfig.equals(dynamicTest)) {
					TestSizePreferences.clearPreferences(SdkState.getContext());
				}

				TestSizePreferences.saveFullConfig(SdkState.getContext(), dynamicTest);

				SdkState.setTestConfigs(parseDynamicConfigs(dynamicTest, defaultObject));
			} else {
				TestSizePreferences.clearPreferences(SdkState.getContext());
				SdkState.setTestConfigs(parseDynamicConfigs("", defaultObject));
			}

			return true;
		} catch (Exception e) {
			// Any exception, including a NumberFormatException from the parsing above or a
			// JSONException while wrapping qtServers, is logged and turned into a false result.
			SdkLogger.logThrowable(TAG, "Input configuration  error   ", e);
		}

		return false;
	}

	/**
	 * Returns null when the section is absent or empty, is not a JSON object, or has a value that
	 * cannot be read. Otherwise each top-level key maps to its value as text.
	 */
	static Map<String, String> getDeploymentConfig(ConfigState storage, String dep) {
		Map<String, String> config = null;
		try {

			String depConfigData = storage.getConfigValue(dep);
			if ((depConfigData != null) && !depConfigData.equals("")) {
				JSONObject data = new JSONObject(depConfigData);
				config = ConfigurationContainer.jsonToMap(data);
			}
		} catch (Exception e) {
			SdkLogger.logThrowable(TAG, "get configuration for deployment  error1   ", e);
		}
		return config;
	}

	/**
	 * Creates the shared ConfigState on first use and caches it in SdkState, so later callers
	 * reuse the same instance. A refresh starts only when one is requested and the current time is
	 * past the state's download date; refreshBroadcast is passed through to setRunning.
	 */
	static ConfigState getConfigStorage(Context cont, boolean refresh, boolean refreshBroadcast) {
		ConfigState config = SdkState.getConfigState();
		if (config == null) {
			config = ConfigStateFactory.create(cont);
			SdkState.setConfigState(config);
		}
		if (refresh && (new Date().after(config.getDownloadDate()))) {
			config.setRunning(refreshBroadcast);
		}
		return config;
	}

	/**
	 * Flattens only the top level: nested objects and arrays come back as their JSON text. That is
	 * why callers parse values such as "qos", "conditions" and "config" a second time.
	 */
	static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
		Map<String, String> retMap = new HashMap<>();

		Iterator<String> keyReader = json.keys();
		while (keyReader.hasNext()) {
			String key = keyReader.next();
			retMap.put(key, json.getString(key));
		}

		return retMap;
	}

	/**
	 * Reads the ID of the shared config without refreshing; updateConfiguration compares two of
	 * these IDs to tell whether the configuration changed.
	 */
	static String getConfigHash() {
		ConfigState conState = getConfigStorage(SdkState.getContext(), false, false);

		return (conState.getConfigId());
	}

	/**
	 * Applies only the meta section, and only while no refresh is running, leaving the nat test
	 * settings as they were. Errors are logged, and the state is returned either way.
	 */
	static ConfigState loadNatConfiguration(Context cont) {
		ConfigState conState = getConfigStorage(cont, false, false);
		if (!conState.isRunning()) {
			Map<String, String> meta =
					ConfigurationContainer.getDeploymentConfig(conState, "meta");
			if (meta != null) {
				try {
					parseMetaConfig(meta, conState, true);
				} catch (Exception e) {
					SdkLogger.logCoded(LogLevel.ERROR.maxCode, TAG, "Error in setUpNATConfiguration()", e);
				}
			}
		}

		return conState;
	}

	/**
	 * Applies nat before meta, so the test settings are in place before meta can restart the
	 * refresh schedule. A null section is skipped. A runtime error rethrown by parseNatConfig
	 * lands in the catch below and skips meta as well.
	 */
	private static void setUpNatConfiguration(ConfigState conState, Map<String, String> meta,
											  Map<String, String> nat, boolean shouldRestart) {
		try {
			if (nat != null) {
				parseNatConfig(nat);
			}

			if (meta != null) {
				parseMetaConfig(meta, conState, shouldRestart);
			}

		} catch (Exception e) {
			SdkLogger.logCoded(LogLevel.ERROR.maxCode, TAG, "Error in setUpNATConfiguration()", e);
		}

	}

	/**
	 * When a refresh is requested and block is false, the work is handed to a ConfigRefreshTask
	 * and true is returned at once, whether or not the task runs. Otherwise updateConfiguration
	 * runs on the calling thread and its result is returned.
	 */
	static boolean refreshConfiguration(Context cont, boolean refresh, boolean refreshBroadcast,
										boolean block) {
		boolean success = true;
		if (refresh && !block) {
			ReportSender.dispatchIfAllowed(new ConfigRefreshTask(cont, true, refreshBroadcast),
					"DOWNLOAD_NEW_DSC");
		} else {
			success = updateConfiguration(cont, refresh, refreshBroadcast, false);
		}

		return success;
	}

	/**
	 * Applies the stored meta and nat sections and broadcasts true. When refreshing, it first
	 * compares the config IDs read before and after the refresh call.
	 */
	private static boolean updateConfiguration(Context cont, boolean refresh,
											   boolean refreshBroadcast,
											   boolean updateAndReschedule) {
		ConfigState conState;
		if (refresh) {
			// Get config hash before refreshing
			String oldHash = getConfigHash();

			conState = getConfigStorage(cont, true, refreshBroadcast);

			// Get config hash after refreshing
			String newHash = getConfigHash();

			// The update is dropped, with a false broadcast, when the new ID is missing or equals
			// the old one; a null old ID followed by a non-null new ID counts as a change. For
			// example, old "a" and new "a" return false, while old null and new "b" continue.
			if (oldHash != null) {
				if (newHash == null || oldHash.equals(newHash)) {
					broadcastConfigChanged(false);
					return false;
				}
			} else {
				if (newHash == null) {
					broadcastConfigChanged(false);
					return false;
				}
			}
		} else {
			conState = getConfigStorage(cont, false, refreshBroadcast);
		}
		Map<String, String> meta = getDeploymentConfig(conState, "meta");
		Map<String, String> nat = getDeploymentConfig(conState, "nat");

		// shouldRestart is the inverse of updateAndReschedule, so parseMetaConfig restarts a
		// running refresh only for plain updates and refreshes.
		setUpNatConfiguration(conState, meta, nat, !updateAndReschedule);

		broadcastConfigChanged(true);

		return true;
	}

	/**
	 * Applies the stored configuration without refreshing, then resets the DSC schedule unless
	 * updateAndReschedule is true and no DSC request is pending.
	 */
	static void updateAndReschedule(Context cont, boolean updateAndReschedule) {
		updateConfiguration(cont, false, false, updateAndReschedule);

		if (!updateAndReschedule || ConnectionManager.dscRequested) {
			resetDscSchedule();
		}
	}

	/**
	 * Clears the DSC request flag before restarting the SDK. Any exception is logged rather than
	 * thrown, so callers carry on.
	 */
	static void resetDscSchedule() {
		try {
			// Reset the flag that signals that DSC is requested.
			ConnectionManager.setDscRequested(false);

			ConnectionManager.startSdk(false, true);
		} catch (Exception e) {
			SdkLogger.logThrowable(TAG,
					"Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Only the "default" profile drives the apply, and a missing profile returns false without
	 * changing anything. Keys absent from the profile reach applyConfiguration as null and take
	 * its fallbacks. The "dynamic" entry is read from the outer nat map, not from the profile.
	 */
	static boolean parseNatConfig(Map<String, String> natConfig) {
		String defaultProfile = "";
		try {
			defaultProfile = natConfig.get("default");
			if (defaultProfile != null) {
				JSONObject json = new JSONObject(defaultProfile);
				Map<String, String> parsedConfig = ConfigurationContainer.jsonToMap(json);

				// Test type config
				String sRTest = parsedConfig.get("enablePeriodicServerResponseTest");
				String tPTest = parsedConfig.get("enablePeriodicThroughputTest");
				String qosConnectivityChange =
						parsedConfig.get("enableQoSTestOnConnectivityChange");
				String qosLocationChange = parsedConfig.get("enableQoSTestOnLocationChange");

				// Cellular config
				String tPOverCell = parsedConfig.get("enableThroughputTestOverCellular");
				String sROverCell = parsedConfig.get("enableServerResponseTestOverCellular");

				// Wi-Fi config
				String tPOverWifi = parsedConfig.get("enableThroughputTestOverWifi");
				String sROverWifi = parsedConfig.get("enableServerResponseTestOverWifi");

				// Passive location test config
				String enablePassiveTest = parsedConfig.get("enablePassiveTest");

				// Wi-Fi scans config
				String collectingWifiScans = parsedConfig.get("enableCollectingWifiScans");

				// Export to TUT config
				String exportOnCellular = parsedConfig.get("exportOnCellular");
				String exportOnWiFi = parsedConfig.get("exportOnWiFi");
				String exportFrequency = parsedConfig.get("exportFrequency");
				String exportErrorLogsWithData =
						parsedConfig.get("exportErrorLogsWithData");

				// SSID Test Filter config
				JSONArray ssidTestFilter = new JSONArray();
				if (json.has("ssidTestFilter")) {
					ssidTestFilter = json.getJSONArray("ssidTestFilter");
				}

				// MCC MNC Test Filter config
				JSONArray mccmncTestFilter = new JSONArray();
				if (json.has("mccmncTestFilter")) {
					mccmncTestFilter = json.getJSONArray("mccmncTestFilter");
				}

				// MCC Test Filter config
				JSONArray mccTestFilter = new JSONArray();
				if (json.has("mccTestFilter")) {
					mccTestFilter = json.getJSONArray("mccTestFilter");
				}

				// Location Filter config
				JSONArray locationFilter = new JSONArray();
				if (json.has("locationFilter")) {
					locationFilter = json.getJSONArray("locationFilter");
				}

				// Location Request config
				String locDist = parsedConfig.get("locationUpdateDistance");
				String locActiveTime = parsedConfig.get("locationUpdateTime");
				String locPassiveTime = parsedConfig.get("locationPassiveUpdateTime");
				String locBackgroundTime = parsedConfig.get("locationBackgroundUpdateTime");
				String locType = parsedConfig.get("locationRequestType");
				String locationServerResponseTestDelta =
						parsedConfig.get("locationServerResponseTestDelta");
				String locationThroughputTestDelta =
						parsedConfig.get("locationThroughputTestDelta");

				// Passive test delta thresholds config
				String minPassiveTestDelta = parsedConfig.get("minPassiveTestDelta");
				String minResponseTestDelta = parsedConfig.get("minResponseTestDelta");
				String minThroughputTestDelta = parsedConfig.get("minThroughputTestDelta");

				// Run test frequencies config
				String SRTime = parsedConfig.get("periodicServerResponseTestFrequency");
				String TPTime = parsedConfig.get("periodicThroughputTestFrequency");

				// Disk allocation config
				String softFileLimit = parsedConfig.get("softFileSizeLimitation");
				String hardFileLimit = parsedConfig.get("hardFileSizeLimitation");

				// Application data usage tracking config
				String appDataUsage = parsedConfig.get("enableApplicationDataUsage");
				String numberOfAppsToTrack = parsedConfig.get("numberOfApplicationsToTrack");
				String includeSystemApps = parsedConfig.get("includeSystemApps");

				// System apps to include
				JSONArray systemAppsToInclude = new JSONArray();
				if (json.has("systemAppsToInclude")) {
					systemAppsToInclude = json.getJSONArray("systemAppsToInclude");
				}

				// QoS data test setup
				JSONArray qtServers = null;
				String sRPackets = null, sRPacketSize = null, sRTimeout = null;
				String dlTPTimeout = null, tSize = null, ulTPTimeout = null;
				String sRURL = null, dlTPURL = null, ulTPURL = null, sRPacketDelay = null;
				// The QoS values stay null, and so take applyConfiguration's defaults, unless the
				// profile has a "qos" entry.
				String qosData = parsedConfig.get("qos");

				if (qosData != null) {
					// json now refers to the inner qos object, so the "qtServers" lookup below
					// reads from qos, not from the profile.
					json = new JSONObject(qosData);
					Map<String, String> parsedConfigInner = ConfigurationContainer.jsonToMap(json);

					// Ordered as in assigned variables
					sRPackets = parsedConfigInner.get("numberOfServerResponseTestPackets");
					sRPacketSize = parsedConfigInner.get("serverResponseTestPacketSize");
					sRTimeout = parsedConfigInner.get("serverResponseTestTimeout");
					dlTPTimeout = parsedConfigInner.get("throughputTestDownloadTimeout");
					tSize = parsedConfigInner.get("throughputTestSize");
					ulTPTimeout = parsedConfigInner.get("throughputTestUploadTimeout");
					sRURL = parsedConfigInner.get("qosServerResponseTestUrl");
					dlTPURL = parsedConfigInner.get("downloadThroughputTestUrl");
					ulTPURL = parsedConfigInner.get("uploadThroughputTestUrl");
					sRPacketDelay = parsedConfigInner.get("serverResponseTestPacketDelay");

					if (json.has("qtServers")) {
						qtServers = json.getJSONArray("qtServers");
					}
				}

				// Pass the prepared data (regardless of whether it is successfully
				// parsed) to applyConfiguration for processing.
				boolean succConf = applyConfiguration(sRTest, tPTest, qosConnectivityChange,
						tPOverCell, sROverCell, collectingWifiScans, exportFrequency,
						exportOnCellular, exportOnWiFi, appDataUsage, locDist, locActiveTime,
						locPassiveTime, locBackgroundTime, locType,
						locationServerResponseTestDelta, locationThroughputTestDelta, SRTime,
						TPTime, softFileLimit, hardFileLimit, sRPackets, sRPacketSize, sRTimeout,
						dlTPTimeout, tSize, ulTPTimeout, sRURL, dlTPURL, ulTPURL, qtServers,
						enablePassiveTest, qosLocationChange, exportErrorLogsWithData,
						ssidTestFilter, mccmncTestFilter, mccTestFilter, locationFilter,
						minPassiveTestDelta, minResponseTestDelta, minThroughputTestDelta,
						numberOfAppsToTrack, includeSystemApps, systemAppsToInclude, tPOverWifi,
						sROverWifi, sRPacketDelay, natConfig.get("dynamic"));

				return succConf;
			}
		} catch (RuntimeException er) {
			SdkLogger.logThrowable(TAG, "Error in parsing configuration in parse:" + defaultProfile, er);
			throw er;
		} catch (Exception e) {
			SdkLogger.logThrowable(TAG, "Error in parsing configuration" + defaultProfile, e);
		}

		return false;
	}

	/**
	 * Rebuilds the default TestConfig from persisted values, in the same argument order that
	 * applyConfiguration uses, with "0" as the monthly quota and "default" as the ID. Each URL
	 * falls back to its built-in default when no preference is saved.
	 */
	static TestConfig getDefaultTestConfig() {
		JSONObject qtServersJSON = new JSONObject();
		String qtServersString = SdkPreferences.readDefaultPref(SdkState.getContext(), "QTServers");
		if (qtServersString != null && !qtServersString.equals("")) {
			// Saved text that cannot be parsed falls back to an empty object, just as when nothing
			// is saved.
			try {
				qtServersJSON = new JSONObject(qtServersString);
			} catch (Exception e) {
				qtServersJSON = new JSONObject();
			}
		}

		String dlTPURL =
				SdkPreferences.readDefaultPref(SdkState.getContext(), "DownloadURL");
		if (dlTPURL == null) {
			dlTPURL = DefaultSettings.getDefaultDownloadUrl();
		}

		String ulTPURL =
				SdkPreferences.readDefaultPref(SdkState.getContext(), "UploadURL");
		if (ulTPURL == null) {
			ulTPURL = DefaultSettings.getDefaultUploadUrl();
		}

		String sRURL =
				SdkPreferences.readDefaultPref(SdkState.getContext(), "ServerResponseURL");
		if (sRURL == null) {
			sRURL = DefaultSettings.getDefaultServerResponseUrl();
		}

		return new TestConfig(new JSONArray(ConfigStore.getMccmncTestFilter()),
				new JSONArray(ConfigStore.getMccTestFilter()),
				new JSONArray(ConfigStore.getSsidTestFilter()),
				new JSONArray(ConfigStore.getLocationFilter()),
				String.valueOf(QoSConfig.getThroughputTestSize().getValue()),
				String.valueOf(QoSConfig.getThroughputDownloadTimeout()),
				String.valueOf(QoSConfig.getThroughputUploadTimeout()),
				String.valueOf(ConfigStore.getMinThroughputTestDelta()), "0",
				"default", qtServersJSON, dlTPURL, ulTPURL, sRURL,
				String.valueOf(QoSConfig.getResponsePacketSize()),
				String.valueOf(QoSConfig.getResponsePacketCount()),
				String.valueOf(QoSConfig.getResponseTimeout()),
				String.valueOf(QoSConfig.getResponseDelayBetweenPackets()));
	}

	/**
	 * Groups test configs by throughput test size. The default object always seeds the list for
	 * its own size, so even empty or broken input returns one entry. For example, default size "x"
	 * plus dynamic tests of sizes "x" and "y" gives {"x": [default, test1], "y": [test2]}.
	 */
	static Map<String, List<TestConfig>> parseDynamicConfigs(String jsonString,
															 TestConfig defaultObject) {
		Map<String, List<TestConfig>> configs = new HashMap<>();
		List<TestConfig> emptyList = new ArrayList<>();

		emptyList.add(defaultObject);

		configs.put(defaultObject.getThroughputTestSize(), emptyList);

		// Text equal to the built-in default dynamic string is treated like empty input.
		if ((jsonString != null) && (!jsonString.equals("") && !jsonString
				.equals(DefaultSettings.getDefaultDynamicString()))) {

			try {
				JSONArray testArray = new JSONArray(jsonString);

				if (testArray.length() == 0) { // Empty array to parse
					return configs; // Only the default test object is used
				}

				uniqueIdCounts.clear(); // Clear any previous counter values
				for (int i = 0; i < testArray.length(); i++) {
					JSONObject testConfig = testArray.getJSONObject(i);
					// The ID comes from the hash of the entry's JSON text, so identical entries
					// share a hash and are told apart by the suffix that uniqueIdFor adds.
					int uniqueHash = testConfig.toString().hashCode();
					String uniqueId = uniqueIdFor(uniqueHash);
					TestConfig object =
							parseDynamicConfig(testConfig, uniqueId, defaultObject);
					if (object == null) {
						continue;
					}

					// The existing list is copied and replaced rather than extended in place. If
					// parsing fails part way through the array, the configs grouped so far are
					// kept and the error is only logged.
					if (configs.keySet().contains(object.getThroughputTestSize())) {
						List<TestConfig> existingList = new ArrayList<>(
								configs.get(object.getThroughputTestSize()));
						existingList.add(object);

						configs.put(object.getThroughputTestSize(), existingList);
					} else {
						List<TestConfig> newConfig = new ArrayList<>();
						newConfig.add(object);
						configs.put(object.getThroughputTestSize(), newConfig);
					}
				}
			} catch (Exception e) {
				SdkLogger.logThrowable(TAG, "Error in parsing configuration in package" + jsonString,
						e);
			}
		}

		return configs;
	}

	/**
	 * The first occurrence returns the hash text unchanged and records a count of 0; later ones
	 * get an increasing suffix. For example, hash 42 seen three times yields "42", "42_1" and
	 * "42_2".
	 */
	protected static String uniqueIdFor(int hashCode) {
		String uniqueId = String.valueOf(hashCode);
		if (uniqueIdCounts.keySet().contains(uniqueId)) {
			int count = uniqueIdCounts.get(uniqueId) + 1; // Increment occurrence count of ID
			uniqueIdCounts.put(uniqueId, count);
			uniqueId += "_" + count;
		} else {
			uniqueIdCounts.put(uniqueId, 0); // Set ID to have occurred once
		}

		return uniqueId;
	}

	/**
	 * Each field comes from the entry's "conditions" or "config" object when present, and
	 * otherwise from the default config. Any parsing error returns null, and parseDynamicConfigs
	 * skips that entry.
	 */
	private static TestConfig parseDynamicConfig(JSONObject configJson, String uniqueId,
												 TestConfig defaultConfig) {
		try {
			Map<String, String> parsedConfig = ConfigurationContainer.jsonToMap(configJson);
			JSONArray mccmncTestFilter;
			JSONArray mccTestFilter;
			JSONArray ssidTestFilter;
			JSONArray locationFilter;
			String minThroughputTestDelta;
			String tutMonthlyQuota;

			// Conditional parameters
			String conditionsData = parsedConfig.get("conditions");
			// Without a conditions object, the filters, the throughput delta and the quota are all
			// inherited from the default config.
			if (conditionsData != null) {
				JSONObject conditions = new JSONObject(conditionsData);

				if (conditions.has("mccmncTestFilter")) {
					mccmncTestFilter = conditions.getJSONArray("mccmncTestFilter");
				} else {
					mccmncTestFilter = defaultConfig.getMccmncTestFilter();
				}

				if (conditions.has("mccTestFilter")) {
					mccTestFilter = conditions.getJSONArray("mccTestFilter");
				} else {
					mccTestFilter = defaultConfig.getMccTestFilter();
				}

				if (conditions.has("ssidTestFilter")) {
					ssidTestFilter = conditions.getJSONArray("ssidTestFilter");
				} else {
					ssidTestFilter = defaultConfig.getSsidTestFilter();
				}

				if (conditions.has("locationFilter")) {
					locationFilter = conditions.getJSONArray("locationFilter");
				} else {
					locationFilter = defaultConfig.getLocationFilter();
				}

				if (conditions.has("minThroughputTestDelta")) {
					minThroughputTestDelta = conditions.getString("minThroughputTestDelta");
				} else {
					minThroughputTestDelta = defaultConfig.getMinThroughputTestDelta();
				}

				// The quota is kept as text, so the default config's quota is converted with
				// String.valueOf to match.
				if (conditions.has("tutMonthlyQuota")) {
					tutMonthlyQuota = conditions.getString("tutMonthlyQuota");
				} else {
					tutMonthlyQuota = String.valueOf(defaultConfig.getMonthlyQuota());
				}
			} else {
				mccmncTestFilter = defaultConfig.getMccmncTestFilter();
				mccTestFilter = defaultConfig.getMccTestFilter();
				ssidTestFilter = defaultConfig.getSsidTestFilter();
				locationFilter = defaultConfig.getLocationFilter();
				minThroughputTestDelta = defaultConfig.getMinThroughputTestDelta();
				tutMonthlyQuota = String.valueOf(defaultConfig.getMonthlyQuota());
			}

			// Test parameters
			String throughputTestSize;
			String throughputDownloadTimeout;
			String throughputUploadTimeout;
			JSONObject qtServers;
			String downloadUrl;
			String uploadUrl;
			String serverResponseUrl;
			String serverResponsePacketSize;
			String serverResponsePacketCount;
			String serverResponseTimeout;
			String serverResponsePacketDelay;

			// Test parameters follow the same rule using the entry's "config" object: a missing
			// key, or a missing config object, takes the default's value.
			String parsedData = parsedConfig.get("config");
			if (parsedData != null) {
				JSONObject config = new JSONObject(parsedData);
				JSONArray qtServerArray = null;

				if (config.has("throughputTestSize")) {
					throughputTestSize = config.getString("throughputTestSize");
				} else {
					throughputTestSize = defaultConfig.getThroughputTestSize();
				}

				if (config.has("throughputTestDownloadTimeout")) {
					throughputDownloadTimeout = config.getString("throughputTestDownloadTimeout");
				} else {
					throughputDownloadTimeout = defaultConfig.getThroughputDownloadTimeout();
				}

				if (config.has("throughputTestUploadTimeout")) {
					throughputUploadTimeout = config.getString("throughputTestUploadTimeout");
				} else {
					throughputUploadTimeout = defaultConfig.getThroughputUploadTimeout();
				}

				// A server array is wrapped under "qtServers" to match the shape of the default
				// object's value; otherwise the default's object is reused.
				if (config.has("qtServers")) {
					qtServerArray = config.getJSONArray("qtServers");
				}

				qtServers = new JSONObject();
				if (qtServerArray != null) {
					qtServers.put("qtServers", qtServerArray);
				} else {
					qtServers = defaultConfig.getQtServers();
				}

				if (config.has("downloadThroughputTestUrl")) {
					downloadUrl = config.getString("downloadThroughputTestUrl");
				} else {
					downloadUrl = defaultConfig.getDownloadUrl();
				}

				if (config.has("uploadThroughputTestUrl")) {
					uploadUrl = config.getString("uploadThroughputTestUrl");
				} else {
					uploadUrl = defaultConfig.getUploadUrl();
				}

				if (config.has("qosServerResponseTestUrl")) {
					serverResponseUrl = config.getString("qosServerResponseTestUrl");
				} else {
					serverResponseUrl = defaultConfig.getServerResponseUrl();
				}

				if (config.has("serverResponseTestPacketSize")) {
					serverResponsePacketSize = config.getString("serverResponseTestPacketSize");
				} else {
					serverResponsePacketSize = defaultConfig.getServerResponsePacketSize();
				}

				if (config.has("numberOfServerResponseTestPackets")) {
					serverResponsePacketCount =
							config.getString("numberOfServerResponseTestPackets");
				} else {
					serverResponsePacketCount = defaultConfig.getServerResponsePacketCount();
				}

				if (config.has("serverResponseTestTimeout")) {
					serverResponseTimeout = config.getString("serverResponseTestTimeout");
				} else {
					serverResponseTimeout = defaultConfig.getServerResponseTimeout();
				}

				if (config.has("serverResponseTestPacketDelay")) {
					serverResponsePacketDelay = config.getString("serverResponseTestPacketDelay");
				} else {
					serverResponsePacketDelay = defaultConfig.getServerResponsePacketDelay();
				}
			} else {
				throughputTestSize = defaultConfig.getThroughputTestSize();
				throughputDownloadTimeout = defaultConfig.getThroughputDownloadTimeout();
				throughputUploadTimeout = defaultConfig.getThroughputUploadTimeout();
				qtServers = defaultConfig.getQtServers();
				downloadUrl = defaultConfig.getDownloadUrl();
				uploadUrl = defaultConfig.getUploadUrl();
				serverResponseUrl = defaultConfig.getServerResponseUrl();
				serverResponsePacketSize = defaultConfig.getServerResponsePacketSize();
				serverResponsePacketCount = defaultConfig.getServerResponsePacketCount();
				serverResponseTimeout = defaultConfig.getServerResponseTimeout();
				serverResponsePacketDelay = defaultConfig.getServerResponsePacketDelay();
			}

			// Apart from values found in the entry itself, uniqueId and the quota are the only
			// fields not copied straight from the default config.
			return new TestConfig(mccmncTestFilter, mccTestFilter, ssidTestFilter, locationFilter,
					throughputTestSize, throughputDownloadTimeout, throughputUploadTimeout,
					minThroughputTestDelta, tutMonthlyQuota, uniqueId, qtServers, downloadUrl,
					uploadUrl, serverResponseUrl, serverResponsePacketSize, serverResponsePacketCount,
					serverResponseTimeout, serverResponsePacketDelay);
		} catch (Exception e) {
			// Any JSON or type error drops only this entry.
			return null;
		}
	}

	/**
	 * An updateFrequency of 0 stops the refresh and zeroes the interval. Any other number enables
	 * it, and when the SDK is running and shouldRestart is set, the refresh restarts with
	 * ConnectionManager's remaining time as the download time and the new interval as the refresh
	 * time. Missing or empty text stops the refresh but keeps the old interval.
	 */
	private static void parseMetaConfig(Map<String, String> metaConfig, ConfigState conf, boolean shouldRestart) {
		try {
			String data = metaConfig.get("updateFrequency");

			if (data != null && !data.equals("")) {
				long parsedTime = Long.parseLong(data);
				if (parsedTime == 0) {
					conf.markStopped();
					updateFrequencyEnabled = false;
					updateFrequency = 0;
				} else {
					updateFrequencyEnabled = true;
					updateFrequency = parsedTime;
					setUpdateFrequency(parsedTime);
					if (SdkState.isSdkRunning() && shouldRestart) {
						// The refresh is stopped first, so the new download and refresh times are
						// set on a halted refresh before it starts again.
						conf.markStopped();
						long remTime = ConnectionManager.getRemainingTime(SdkState.getContext());
						conf.setDownloadTime(remTime);
						conf.setRefreshTime(parsedTime);
						conf.markStarted();
					}
				}
			} else { // Disable DSC periodic refresh
				conf.markStopped();
				updateFrequencyEnabled = false;
			}
		} catch (Exception e) {
			// A non-numeric value is logged and then handled like a missing one.
			SdkLogger.logThrowable(TAG, "Parse out meta data  error", e);
			conf.markStopped();
			updateFrequencyEnabled = false;
		}
	}

	static long getUpdateFrequency() {
		return updateFrequency;
	}

	private static void setUpdateFrequency(long newUpdateFrequency) {
		updateFrequency = newUpdateFrequency;
	}

	/**
	 * Sends a broadcast signaling that a configuration has been applied or
	 * refreshed.
	 *
	 * @param refreshed true if a new configuration was applied
	 */
	static void broadcastConfigChanged(boolean refreshed) {
		Intent intent = new Intent();
		intent.setAction(DefaultSettings.getConfigChangedAction());
		intent.putExtra(DefaultSettings.getConfigChangedExtra(), refreshed);

		LocalBroadcaster.getInstance(SdkState.getContext()).sendBroadcast(intent);
	}

	/**
	 * A null array gives an empty list. Elements are copied through optString, so non-string
	 * values are stored as text, and an exception stops the copy but keeps the elements already
	 * added.
	 */
	static ArrayList<String> jsonArrayToList(JSONArray array) {
		ArrayList<String> jsonArray = new ArrayList<>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					jsonArray.add(array.optString(i));
				}
			} catch (Exception e) {
				SdkLogger.logThrowable(TAG, " Exception getting Network Test Filter: ", e);
			}
		}

		return jsonArray;
	}

	/**
	 * Returns a random value from round(f/2) up to but not including round(3f/2), bumped by one if
	 * it equals f. For example, 1440 gives 720 to 2159, with a draw of 1440 becoming 1441. 0
	 * returns 0 at once; without this early return the bump would turn it into 1. A negative f
	 * gives nextInt a negative bound, which throws IllegalArgumentException.
	 */
	static int randomizeFrequency(int frequency) {
		if (frequency == 0) {
			return frequency;
		}

		int lowerInt = (int) Math.round(frequency - (frequency * 0.5));
		int upperInt = (int) Math.round(frequency + (frequency * 0.5));
		if (upperInt == lowerInt) {
			upperInt += 1;
		}

		Random rand = new Random();

		int randomized = rand.nextInt(upperInt - lowerInt) + lowerInt;

		// Avoid returning exactly the input frequency
		if (randomized == frequency) {
			randomized += 1;
		}

		return randomized;
	}
}
