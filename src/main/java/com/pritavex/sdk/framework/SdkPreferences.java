package com.pritavex.sdk.framework;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The SDK's own shared preferences: its default file, the configuration file, and the file that the
 * SDKs of one device share to agree on which of them runs.
 */
class SdkPreferences {

    private static final String DEFAULT_PREFS = "TU_SDK_Prefs";
    private static final String CONFIG_PREFS = "TU_SDK_Config_Prefs";
    private static final String MULTI_SDK_PREFS = "TU_Multi_SDK_Prefs";
    private static final int MAX_SDK_IDS = 3;
    private static final long INIT_WINDOW_MILLIS = 60000;
    private static SimInfoManager stateManager;

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String getConfigPrefsName(Context context) {
        return CONFIG_PREFS;
    }

    static String getMultiSdkPrefsFileName(Context context) {
        return MULTI_SDK_PREFS;
    }

    static void writePref(Context context, String key, String value) {
        writePrefToFile(context, DEFAULT_PREFS, key, value);
    }

    static String readDefaultPref(Context context, String key) {
        return readPrefFromFile(context, DEFAULT_PREFS, key);
    }

    static void removePref(Context context, String key) {
        removePrefFromFile(context, DEFAULT_PREFS, key);
    }

    static void writePrefToFile(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    static String readPrefFromFile(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    static void removePrefFromFile(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).commit();
    }

    static String getString(Context context, String key) {
        return readDefaultPref(context, key);
    }

    static void putString(Context context, String key, String value) {
        writePref(context, key, value);
    }

    static String getDeploymentKey(Context context) {
        return readDefaultPref(context, "DeploymentKey");
    }

    static SimInfoManager getStateManager(Context context) {
        if (stateManager == null) {
            stateManager = new SimInfoManager(context);
        }
        return stateManager;
    }

    static SimConfig getSdkInstance(Context context) {
        return getStateManager(context).getCurrentSim();
    }

    static SimConfig getSimConfig(Context context) {
        return getSdkInstance(context);
    }

    /** Without the phone state permission Android L gives no carrier details. */
    static boolean isCarrierInfoRestricted(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
    }

    static boolean isMultiSdkInstalled(Context context) {
        return getSdkIds(context).size() > 1;
    }

    private static int readInt(Context context, String key) {
        String value = readPrefFromFile(context, MULTI_SDK_PREFS, key);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    static void setInitializingSdkId(Context context, int sdkId) {
        writePrefToFile(context, MULTI_SDK_PREFS, "InitializingSdkId", String.valueOf(sdkId));
    }

    static int getInitializingSdkId(Context context) {
        return readInt(context, "InitializingSdkId");
    }

    static void setSdkId(Context context, int sdkId) {
        writePrefToFile(context, MULTI_SDK_PREFS, "RunningSdkId", String.valueOf(sdkId));
    }

    static int getRunningSdkId(Context context) {
        return readInt(context, "RunningSdkId");
    }

    static void setLastRunningSdkName(Context context, String name) {
        writePrefToFile(context, MULTI_SDK_PREFS, "RunningSdkName", name);
    }

    static void setLastInitTime(Context context, long time) {
        writePrefToFile(context, MULTI_SDK_PREFS, "LastInitTime", String.valueOf(time));
    }

    /** Another SDK's initialization blocks this one for a minute. */
    static boolean canInitialize(Context context) {
        int initializing = getInitializingSdkId(context);
        String last = readPrefFromFile(context, MULTI_SDK_PREFS, "LastInitTime");
        return initializing == -1 || initializing == ClientInfo.getSdkId() || last == null
                || System.currentTimeMillis() - Long.parseLong(last) > INIT_WINDOW_MILLIS;
    }

    private static ArrayList<String> readList(Context context, String key) {
        String value = readPrefFromFile(context, MULTI_SDK_PREFS, key);
        ArrayList<String> list = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    private static void writeList(Context context, String key, List<String> list) {
        writePrefToFile(context, MULTI_SDK_PREFS, key, android.text.TextUtils.join(",", list));
    }

    static ArrayList<String> getSdkIds(Context context) {
        return readList(context, "SdkIds");
    }

    static void setSdkIds(Context context, ArrayList<String> ids) {
        writeList(context, "SdkIds", ids);
    }

    /** Makes sure this SDK's id is known to the shared file. */
    static void populateSdkIds(Context context) {
        ArrayList<String> ids = getInitializationSdkIds(context);
        if (!ids.contains(String.valueOf(ClientInfo.getSdkId()))) {
            ids.add(String.valueOf(ClientInfo.getSdkId()));
            setInitializationSdkIds(context, ids);
        }
    }

    static void refreshSdkIds(Context context) {
        setSdkIds(context, getInitializationSdkIds(context));
        storeSdkIdsUpdateTime(context);
    }

    /** Only the first few SDKs to ask may initialize. */
    static boolean isSdkIdAllowed(Context context, int sdkId) {
        int index = getSdkIds(context).indexOf(String.valueOf(sdkId));
        return index >= 0 && index < MAX_SDK_IDS;
    }

    static void storeSdkIdsUpdateTime(Context context) {
        writePrefToFile(context, MULTI_SDK_PREFS, "SdkIdsUpdateTime", String.valueOf(System.currentTimeMillis()));
    }

    static long getSdkIdsResetTime(Context context) {
        String value = readPrefFromFile(context, MULTI_SDK_PREFS, "SdkIdsUpdateTime");
        return value == null ? -1 : Long.parseLong(value);
    }

    /** The other SDKs on the device. */
    static Collection<String> getRegisteredSdks(Context context) {
        ArrayList<String> ids = getSdkIds(context);
        ids.remove(String.valueOf(ClientInfo.getSdkId()));
        return ids;
    }

    static ArrayList<String> getInitializationSdkIds(Context context) {
        return readList(context, "InitializationSdkIds");
    }

    static void setInitializationSdkIds(Context context, List<String> ids) {
        writeList(context, "InitializationSdkIds", ids);
    }

    static void setLastSdkFailTime(Context context, String time) {
        writePrefToFile(context, MULTI_SDK_PREFS, "LastSdkFailTime", time);
    }

    static String getApiKeyFailureTime(Context context) {
        return readDefaultPref(context, "ApiKeyFailureTime");
    }

    static void setApiKeyFailureTime(Context context, String time) {
        writePref(context, "ApiKeyFailureTime", time);
    }
}
