package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The dynamic configuration as last applied, kept in the SDK's configuration preferences; each
 * value falls back to its default until the configuration gives one.
 */
class ConfigStore {

    private static final String TAG = "TNAT_SDK_ConfigStore";

    /** The user's answer to the collection of data. */
    enum ConsentResult {
        UNKNOWN, YES, NO
    }

    private static SharedPreferences prefs() {
        Context context = SdkState.getContext();
        return context.getSharedPreferences(SdkPreferences.getConfigPrefsName(context), Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    static ConsentResult setConsent(Context context, boolean consent) {
        ConsentResult result = consent ? ConsentResult.YES : ConsentResult.NO;
        context.getSharedPreferences(SdkPreferences.getConfigPrefsName(context), Context.MODE_PRIVATE).edit()
                .putString("TrafficStatus", result.name()).commit();
        return result;
    }

    static ConsentResult getTrafficStatus() {
        String value = get("TrafficStatus");
        return value == null ? DefaultSettings.defaultConsentResult : ConsentResult.valueOf(value);
    }

    static boolean isSystemAppsIncluded() {
        return isIncludeSystemApps() && !getSystemAppsToInclude().isEmpty();
    }

    static void setLocationFilter(ArrayList<Double[]> filter) {
        JSONArray array = new JSONArray();
        try {
            for (Double[] area : filter) {
                JSONArray values = new JSONArray();
                for (Double value : area) {
                    values.put(value.doubleValue());
                }
                array.put(values);
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "LocationFilter", e);
        }
        put("LocationFilter", array.toString());
    }

    static ArrayList<Double[]> getLocationFilter() {
        ArrayList<Double[]> filter = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("LocationFilter") == null ? "[]" : get("LocationFilter"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray values = array.getJSONArray(i);
                Double[] area = new Double[values.length()];
                for (int j = 0; j < area.length; j++) {
                    area[j] = values.getDouble(j);
                }
                filter.add(area);
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "LocationFilter", e);
        }
        return filter;
    }

    static void setPassiveTestEnabled(boolean value) {
        put("PassiveTestEnabled", String.valueOf(value));
    }

    static boolean isPassiveTestEnabled() {
        String value = get("PassiveTestEnabled");
        return value == null ? DefaultSettings.defaultPassiveTestEnabled : Boolean.parseBoolean(value);
    }

    static void setQosTestOnLocationChange(boolean value) {
        put("QosTestOnLocationChange", String.valueOf(value));
    }

    static boolean isQosTestOnLocationChange() {
        String value = get("QosTestOnLocationChange");
        return value == null ? DefaultSettings.defaultQosTestOnLocationChange : Boolean.parseBoolean(value);
    }

    static void setQosTestOnConnectivityChange(boolean value) {
        put("QosTestOnConnectivityChange", String.valueOf(value));
    }

    static boolean isQosTestOnConnectivityChange() {
        String value = get("QosTestOnConnectivityChange");
        return value == null ? true : Boolean.parseBoolean(value);
    }

    static void setServerResponseTestEnabled(boolean value) {
        put("ServerResponseTestEnabled", String.valueOf(value));
    }

    static boolean isServerResponseTestEnabled() {
        String value = get("ServerResponseTestEnabled");
        return value == null ? true : Boolean.parseBoolean(value);
    }

    static void setThroughputTestEnabled(boolean value) {
        put("ThroughputTestEnabled", String.valueOf(value));
    }

    static boolean isThroughputTestEnabled() {
        String value = get("ThroughputTestEnabled");
        return value == null ? true : Boolean.parseBoolean(value);
    }

    static void setThroughputOverCellularEnabled(boolean value) {
        put("ThroughputOverCellularEnabled", String.valueOf(value));
    }

    static boolean isThroughputOverCellularEnabled() {
        String value = get("ThroughputOverCellularEnabled");
        return value == null ? false : Boolean.parseBoolean(value);
    }

    static void setServerResponseOverCellularEnabled(boolean value) {
        put("ServerResponseOverCellularEnabled", String.valueOf(value));
    }

    static boolean isServerResponseOverCellularEnabled() {
        String value = get("ServerResponseOverCellularEnabled");
        return value == null ? true : Boolean.parseBoolean(value);
    }

    static void setThroughputTestOverWifi(boolean value) {
        put("ThroughputTestOverWifi", String.valueOf(value));
    }

    static boolean isThroughputTestOverWifi() {
        String value = get("ThroughputTestOverWifi");
        return value == null ? false : Boolean.parseBoolean(value);
    }

    static void setServerResponseTestOverWifi(boolean value) {
        put("ServerResponseTestOverWifi", String.valueOf(value));
    }

    static boolean isServerResponseTestOverWifi() {
        String value = get("ServerResponseTestOverWifi");
        return value == null ? false : Boolean.parseBoolean(value);
    }

    static void setCollectWifiScans(boolean value) {
        put("CollectWifiScans", String.valueOf(value));
    }

    static boolean isCollectWifiScans() {
        String value = get("CollectWifiScans");
        return value == null ? DefaultSettings.defaultCollectWifiScans : Boolean.parseBoolean(value);
    }

    static void setExportEnabled(boolean value) {
        put("ExportEnabled", String.valueOf(value));
    }

    static boolean isExportEnabled() {
        String value = get("ExportEnabled");
        return value == null ? true : Boolean.parseBoolean(value);
    }

    static void setExportOnCellular(boolean value) {
        put("ExportOnCellular", String.valueOf(value));
    }

    static boolean isExportOnCellular() {
        String value = get("ExportOnCellular");
        return value == null ? DefaultSettings.defaultExportOnCellular : Boolean.parseBoolean(value);
    }

    static void setIncludeSystemApps(boolean value) {
        put("IncludeSystemApps", String.valueOf(value));
    }

    static boolean isIncludeSystemApps() {
        String value = get("IncludeSystemApps");
        return value == null ? DefaultSettings.defaultIncludeSystemApps : Boolean.parseBoolean(value);
    }

    static void setApplicationDataUsageEnabled(boolean value) {
        put("ApplicationDataUsageEnabled", String.valueOf(value));
    }

    static boolean isApplicationDataUsageEnabled() {
        String value = get("ApplicationDataUsageEnabled");
        return value == null ? DefaultSettings.defaultApplicationDataUsageEnabled : Boolean.parseBoolean(value);
    }

    static void setExportErrorLogsWithData(Boolean value) {
        put("ExportErrorLogsWithData", String.valueOf(value));
    }

    static Boolean isExportErrorLogsWithData() {
        String value = get("ExportErrorLogsWithData");
        return value == null ? DefaultSettings.defaultExportErrorLogsWithData : Boolean.parseBoolean(value);
    }

    static void setExportOnWifi(Boolean value) {
        put("ExportOnWifi", String.valueOf(value));
    }

    static Boolean isExportOnWifi() {
        String value = get("ExportOnWifi");
        return value == null ? DefaultSettings.defaultExportOnWifi : Boolean.parseBoolean(value);
    }

    static void setExportFrequency(int value) {
        put("ExportFrequency", String.valueOf(value));
    }

    static int getExportFrequency() {
        String value = get("ExportFrequency");
        return value == null ? 1440 : Integer.parseInt(value);
    }

    static void setServerResponseFrequency(int value) {
        put("ServerResponseFrequency", String.valueOf(value));
    }

    static int getServerResponseFrequency() {
        String value = get("ServerResponseFrequency");
        return value == null ? 60 : Integer.parseInt(value);
    }

    static void setThroughputFrequency(int value) {
        put("ThroughputFrequency", String.valueOf(value));
    }

    static int getThroughputFrequency() {
        String value = get("ThroughputFrequency");
        return value == null ? 300 : Integer.parseInt(value);
    }

    static void setNumberOfAppsToTrack(int value) {
        put("NumberOfAppsToTrack", String.valueOf(value));
    }

    static int getNumberOfAppsToTrack() {
        String value = get("NumberOfAppsToTrack");
        return value == null ? DefaultSettings.defaultNumberOfAppsToTrack : Integer.parseInt(value);
    }

    static void setMinPassiveTestDelta(long value) {
        put("MinPassiveTestDelta", String.valueOf(value));
    }

    static long getMinPassiveTestDelta() {
        String value = get("MinPassiveTestDelta");
        return value == null ? DefaultSettings.defaultMinPassiveTestDelta : Long.parseLong(value);
    }

    static void setMinResponseTestDelta(long value) {
        put("MinResponseTestDelta", String.valueOf(value));
    }

    static long getMinResponseTestDelta() {
        String value = get("MinResponseTestDelta");
        return value == null ? DefaultSettings.defaultMinResponseTestDelta : Long.parseLong(value);
    }

    static void setMinThroughputTestDelta(long value) {
        put("MinThroughputTestDelta", String.valueOf(value));
    }

    static long getMinThroughputTestDelta() {
        String value = get("MinThroughputTestDelta");
        return value == null ? DefaultSettings.defaultMinThroughputTestDelta : Long.parseLong(value);
    }

    static void setSsidTestFilter(ArrayList<String> value) {
        put("SsidTestFilter", new JSONArray(value).toString());
    }

    static ArrayList<String> getSsidTestFilter() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("SsidTestFilter") == null ? "[]" : get("SsidTestFilter"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "SsidTestFilter", e);
        }
        return list;
    }

    static void setMccmncTestFilter(ArrayList<String> value) {
        put("MccmncTestFilter", new JSONArray(value).toString());
    }

    static ArrayList<String> getMccmncTestFilter() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("MccmncTestFilter") == null ? "[]" : get("MccmncTestFilter"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "MccmncTestFilter", e);
        }
        return list;
    }

    static void setMccTestFilter(ArrayList<String> value) {
        put("MccTestFilter", new JSONArray(value).toString());
    }

    static ArrayList<String> getMccTestFilter() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("MccTestFilter") == null ? "[]" : get("MccTestFilter"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "MccTestFilter", e);
        }
        return list;
    }

    static void setSystemAppsToInclude(ArrayList<String> value) {
        put("SystemAppsToInclude", new JSONArray(value).toString());
    }

    static ArrayList<String> getSystemAppsToInclude() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("SystemAppsToInclude") == null ? "[]" : get("SystemAppsToInclude"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            SdkLogger.logThrowable(TAG, "SystemAppsToInclude", e);
        }
        return list;
    }
}
