package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * PreferenceHelper
 *
 * Examines the various SharedPreference information
 */
class PreferenceHelper
{
    /**
     * Every value below lives in this one preferences file. The key strings are what is on disk,
     * so renaming a constant orphans the value already stored under it, and readers fall back to
     * their defaults.
     */
    private static final String PREFS_NAME = "com.Tutela.NAT.SDK";
    private static final String LAST_EXPORT_TIME_KEY = "Last_Export_Time";
    private static final String PENDING_EXPORT_KEY = "Pending_Export";
    private static final String LAST_EXPORT_ATTEMPT_KEY = "Last_Export_Attempt";
    private static final String LAST_EXPORT_FAILED_KEY = "LAST_EXPORT_FAILED";
    private static final String FIRST_SUCCESS_EXPORT_AFTER_FAIL_KEY = "FIRST_SUCCESS_EXPORT_AFTER_FAIL";
    private static final String ARCHIVING_IN_PROGRESS_KEY = "ARCHIVING_IN_PROGRESS";
    /**
     * Its accessors take and return a time in seconds, not a count.
     */
    private static final String PASSIVE_TEST_COUNTER_KEY = "passiveTestCounter";
    private static final String KILL_SWITCH_KEY = "tut_Kill_Switch_Activated";
    private static final String ERROR_PERIOD_START_KEY = "tut_Error_Period_StartTime";
    private static final String ERROR_COUNT_IN_PERIOD_KEY = "tut_Error_Count_In_Period";
    private static final String LOCATION_THROUGHPUT_TEST_COUNTER_KEY = "locationThroughputTestCounter";
    private static final String LOCATION_SERVER_RESPONSE_TEST_COUNTER_KEY = "locationServerResponseTestCounter";
    private static final String DEVICE_ID_KEY = "DEVICE_ID_PREFERENCE";
    private static final String LAST_DK_CHECK_TIME_KEY = "LAST_DK_CHECK_TIME_PREFERENCE";
    private static final String DB_FAILURE_KEY = "tut:DB_FAILURE_PREFERENCE";
    private static final String DB_CLEANUP_PENDING_KEY = "tut:DB_CLEANUP_PENDING_PREFERENCE";

    /** Log Tag used to determine the origin of a log message */
    static String LOG_TAG = "TNAT_INTERNAL_Pref";

    //---- Passive Test Counter ----//
    /**
     * getPassiveTestCounterKey
     *
     * Used to get the Key for the passive Test Counter
     *
     * @return String the key for the counter
     */
    private static String getPassiveTestCounterKey()
    {
        return PASSIVE_TEST_COUNTER_KEY;
    }

    /**
     * getPassiveTestCounter
     *
     * Used to get the Passive Test Counter Value
     *
     * @param context The context of the calling application
     * @return long EPOCH time in seconds of the last time a passive test was ran.
     */
    static long getPassiveTestCounter(Context context)
    {
        // Returns 0 when nothing has been stored yet, when the context is null, or when the read
        // fails. Callers cannot tell these cases from a stored 0.
        return getLongPreference(context, getPassiveTestCounterKey());
    }

    /**
     * setPassiveTestCounter
     *
     * Used to set the Passive Test Counter Value
     *
     * @param context The context of the calling application
     * @param timeInSeconds Value to store in the Preference as the passive test counter value
     * @return boolean Success indicator
     */
    static boolean setPassiveTestCounter(Context context, long timeInSeconds)
    {
        return setLongPreference(context, getPassiveTestCounterKey(), timeInSeconds);
    }
    //---- End Passive Test Counter ----//

    //---- Last Export Time ----//
    /**
     * getLastExportTimeKey
     *
     * Used to get the Last Export Time Key
     *
     * @return String Last Export Time Key
     */
    private static String getLastExportTimeKey()
    {
        return LAST_EXPORT_TIME_KEY;
    }

    /**
     * getLastExportTime
     *
     * Used to get the last time a bulk export was performed
     *
     * @param context The context of the calling application
     * @return long EPOCH time of the last time a bulk export was performed
     */
    static long getLastExportTime(Context context)
    {
        // 0 means no export time is stored or it could not be read. A caller subtracting this from
        // the current time sees the whole epoch as elapsed.
        return getLongPreference(context, getLastExportTimeKey());
    }

    /**
     * setLastExportTime
     *
     * Used to set the last time a bulk export was performed
     *
     * @param context The context of the calling application
     * @param currentTimeInMillis Value to store in the Preference as the last export time
     * @return boolean Success indicator
     */
    static boolean setLastExportTime(Context context, long currentTimeInMillis)
    {
        return setLongPreference(context, getLastExportTimeKey(), currentTimeInMillis);
    }
    //---- Last Export Time ----//

    //---- Last Device Key Check ----//
    /**
     * getLastDkCheckTimeKey
     *
     * Used to get the Last Device Key Check Time Key
     *
     * @return String Last Device Key Check Time Key
     */
    private static String getLastDkCheckTimeKey()
    {
        return LAST_DK_CHECK_TIME_KEY;
    }

    /**
     * getLastDkCheckTime
     *
     * Used to get the last time we attempted to check the Device Key
     *
     * @param context The context of the calling application
     * @return long EPOCH time of the last Device Key check
     */
    static long getLastDkCheckTime(Context context)
    {
        // Reads 0 until a check time has been stored.
        return getLongPreference(context, getLastDkCheckTimeKey());
    }

    /**
     * setLastDkCheckTime
     *
     * Used to set the last time we checked the Device Key
     *
     * @param context The context of the calling application
     * @param currentTimeInMillis Value to store in the Preference as the last Device Key Check time
     * @return boolean Success indicator
     */
    static boolean setLastDkCheckTime(Context context, long currentTimeInMillis)
    {
        return setLongPreference(context, getLastDkCheckTimeKey(), currentTimeInMillis);
    }
    //---- Last Device Key Check ----//

    //---- Pending Export ----//
    /**
     * getPendingExportKey
     *
     * Used to get the Pending Export Key
     *
     * @return String Pending Export Key
     */
    private static String getPendingExportKey()
    {
        return PENDING_EXPORT_KEY;
    }

    /**
     * getLastExportAttemptKey
     *
     * Used to get the Last Export Attempt Key
     *
     * @return String Last Export Attempt Key
     */
    private static String getLastExportAttemptKey()
    {
        return LAST_EXPORT_ATTEMPT_KEY;
    }

    /**
     * isPendingExport
     *
     * Used to determine if there is a pending bulk export
     *
     * @param context The context of the calling application
     * @return boolean flag indicating if there is a pending bulk export
     */
    static boolean isPendingExport(Context context)
    {
        // A missing key, a null context or a read error all yield false.
        return getBooleanPreference(context, getPendingExportKey());
    }

    /**
     * setPendingExport
     *
     * Used to set the boolean for a pending bulk export
     *
     * @param context The context of the calling application
     * @param pendingExport Value to store in the Preference as the pending export value
     * @return boolean Success indicator
     */
    static boolean setPendingExport(Context context, boolean pendingExport)
    {
        return setBooleanPreference(context, getPendingExportKey(), pendingExport);
    }
    //---- End Pending Export ----//

    //---- Last Export Attempt ----//
    /**
     * getLastExportAttempt
     *
     * Used to get the last attempt to run a bulk export
     *
     * @param context The context of the calling application
     * @return long the EPOCH time for the last time we attempted to export
     */
    static long getLastExportAttempt(Context context)
    {
        return getLongPreference(context, getLastExportAttemptKey());
    }

    /**
     * setLastExportAttempt
     *
     * Used to set the time of the last attempt to run a bulk export
     *
     * @param context The context of the calling application
     * @param lastExportAttempt Value to store in the Preference as the last export attempt time
     * @return boolean Success indicator
     */
    static boolean setLastExportAttempt(Context context, long lastExportAttempt)
    {
        return setLongPreference(context, getLastExportAttemptKey(), lastExportAttempt);
    }

    //---- Archiving In Progress ----//
    /**
     * getArchivingInProgressKey
     *
     * Used to get the Archiving In Progress Key
     *
     * @return String Archiving in progress key
     */
    private static String getArchivingInProgressKey()
    {
        return ARCHIVING_IN_PROGRESS_KEY;
    }

    /**
     * isArchivingInProgress
     *
     * Used to determine if there is an archive in process
     *
     * @param context The context of the calling application
     * @return boolean flag indicating if there is an archive in process
     */
    static boolean isArchivingInProgress(Context context)
    {
        return getBooleanPreference(context, getArchivingInProgressKey());
    }

    /**
     * setArchivingInProgress
     *
     * Used to set the boolean value to indicate if there is an archiving in process
     *
     * @param context The context of the calling application
     * @param archivingInProgress Value to store in the Preference as an archiving in progress value
     * @return boolean Success indicator
     */
    static boolean setArchivingInProgress(Context context, boolean archivingInProgress)
    {
        // The in-memory state is updated first and always. It can hold the new value even when the
        // context is null or the write fails and this method returns false.
        SdkState.setArchivingInProgress(archivingInProgress);
        return setBooleanPreference(context, getArchivingInProgressKey(), archivingInProgress);
    }

    //---- Preference Setters ----//
    /**
     * getPrefsName
     *
     * Used to get the Shared Preferences Name used locally
     *
     * @return String the name of the shared preferences
     */
    private static String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * setStringPreference
     *
     * Used to store a single String values in SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setStringPreference (Context context, String key, String value)
    {
        boolean returnValue = false;

        // A null context is not treated as an error: nothing is written, nothing is logged, and
        // false is returned. The other setters follow the same rule.
        if (context != null)
        {
            try
            {
                SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                // A null value removes the key, so a later read returns the caller's default.
                editor.putString(key, value);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. True only means the edit was accepted; a disk write that fails later
                // is not reported.
                editor.apply();
                returnValue = true;
            }
            catch (Exception e)
            {
                String message =
                        "Error setting the " + key + " Preference with: " + value;
                SdkLogger.logThrowable(LOG_TAG, message , e);
            }
        }

        return returnValue;
    }

    /**
     * setLongPreference
     *
     * Used to store a long as a long value in SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setLongPreference (Context context, String key, long value)
    {
        boolean result = false;

        if (context != null)
        {
            try
            {
                SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                editor.putLong(key, value);
                editor.apply();
                result = true;
            }
            catch (Exception e)
            {
                String message =
                        "Error setting the " + key + " Preference with: " + value;
                // The long, int and boolean setters log failures as warnings. The String and list
                // setters use logThrowable instead.
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, message , e);
            }
        }
        return result;
    }

    /**
     * setIntPreference
     *
     * Used to store a int as a int value in SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setIntPreference (Context context, String key, int value)
    {
        boolean result = false;

        if (context != null)
        {
            try
            {
                SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                editor.putInt(key, value);
                editor.apply();
                result = true;
            }
            catch (Exception e)
            {
                String message =
                        "Error setting the " + key + " Preference with: " + value;
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, message , e);
            }
        }
        return result;
    }

    /**
     * setBooleanPreference
     *
     * Used to store a boolean as a boolean value in SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setBooleanPreference (Context context, String key, boolean value)
    {
        boolean result = false;

        if (context != null)
        {
            try
            {
                SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean(key, value);
                editor.apply();
                result = true;

            }
            catch (Exception e)
            {
                String message =
                        "Error setting the " + key + " Preference with: " + value;
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, message , e);
            }
        }
        return result;
    }

    /**
     * setStringListPreference
     *
     * Used to store an ArrayList as a json object in the SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setStringListPreference(Context context, String key, ArrayList<String> value)
    {
        boolean returnValue = false;

        if (context != null)
        {
            JSONArray defArr;
            // This is built outside the try. If building or serializing the array throws, the
            // exception reaches the caller rather than producing false.
            defArr = new JSONArray(value);
            String defValue = defArr.toString();
            try
            {
                SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                editor.putString(key, defValue);
                editor.apply();

                returnValue = true;
            }
            catch (Exception e)
            {
                String message =
                        "Error setting the " + key + " Preference with: " + value;
                SdkLogger.logThrowable(LOG_TAG, message , e);
            }
        }

        return returnValue;
    }

    /**
     * setDoubleArrayListPreference
     *
     * Used to store an ArrayList of Double[] as a json object in the SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param value The preference value
     * @return boolean Success indicator
     */
    static boolean setDoubleArrayListPreference(Context context, String key, ArrayList<Double[]> value)
    {
        boolean returnValue = false;

        // A null list gets past this check and fails on size(). That failure is caught and returns
        // false.
        if (context == null)
        {
            return false;
        }

        try
        {
            JSONArray allValues;
            // An empty list is stored as "[]".
            if (value.size() == 0)
            {
                allValues = new JSONArray();
            }
            else
            {
                // On API 19 and up the collection constructor is tried first. Below that, the
                // nested arrays are always built by hand.
                if (Build.VERSION.SDK_INT >= 19)
                {
                    allValues = new JSONArray(value);
                    // The arrays were not converted and were stored as their object names instead
                    if(String.valueOf(allValues.get(0)).contains("Double"))
                    {
                        allValues = new JSONArray();
                        // Only indexes 0 to 3 of each entry are copied. Extra values are dropped,
                        // and a shorter array throws, which is caught and returns false. Example:
                        // {45.5, -75.5, 10.5, 20.5, 9.5} is stored as [45.5,-75.5,10.5,20.5]. When
                        // the constructor above converts the arrays, they are kept whole, so
                        // stored lengths can differ by platform.
                        for(Double[] arr : value)
                        {
                            JSONArray newArr = new JSONArray();
                            newArr.put(arr[0]);
                            newArr.put(arr[1]);
                            newArr.put(arr[2]);
                            newArr.put(arr[3]);
                            allValues.put(newArr);
                        }
                    }
                }
                else
                {
                    allValues = new JSONArray();
                    for(Double[] arr : value)
                    {
                        JSONArray newArr = new JSONArray();
                        newArr.put(arr[0]);
                        newArr.put(arr[1]);
                        newArr.put(arr[2]);
                        newArr.put(arr[3]);
                        allValues.put(newArr);
                    }
                }
            }

            String defValue = allValues.toString();

            SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
            editor.putString(key, defValue);
            editor.apply();
            returnValue = true;
        }
        catch (Exception e)
        {
            String message =
                    "Error setting the " + key + " Preference with: " + value;
            SdkLogger.logThrowable(LOG_TAG, message , e);
        }

        return returnValue;
    }
    //---- End Preference Setters ----//

    //---- Preference Getters ----//
    /**
     * getStringPreference
     *
     * Used to get a String from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defaultValue default value to be returned with if the appropriate value is not stored
     * in the preference
     * @return String that came from the preference
     */
    static String getStringPreference(Context context, String key, String defaultValue)
    {
        // The default is returned on a null context or a read failure, as well as when the key is
        // missing.
        String result = defaultValue;
        if (context != null)
        {
            try
            {
                // If the key was stored as another type, the typed getter throws
                // ClassCastException. Here and in the getters below, that is logged and the
                // default is returned.
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getString(key, defaultValue);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference. " + defaultValue + " will be used "
                                + "as the supplied default instead.";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return result;

    }

    /**
     * getLongPreference
     *
     * Used to get a long from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @return long returned by the preference
     */
    static long getLongPreference(Context context, String key)
    {
        // A missing key, a null context and read errors all give 0. Use the overload with a
        // default when 0 is a meaningful stored value.
        long result = 0;

        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong(key, 0);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, message, e);
            }
        }
        return result;
    }

    /**
     * getLongPreference
     *
     * Used to get a long from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defaultValue default value to be returned with if the appropriate value is not stored
     * in the preference
     * @return long returned by the preference
     */
    static long getLongPreference(Context context, String key, long defaultValue)
    {
        long result = defaultValue;
        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong(key, defaultValue);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return result;
    }

    /**
     * getIntPreference
     *
     * Used to get a int from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @return int returned by the preference
     */
    private static int getIntPreference(Context context, String key)
    {
        // Private, so callers outside this class must use the overload with an explicit default.
        int result = 0;

        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getInt(key, 0);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, message, e);

            }
        }
        return result;
    }

    /**
     * getIntPreference
     *
     * Used to get a int from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defaultValue default value to be returned with if the appropriate value is not stored
     * in the preference
     * @return int returned by the preference
     */
    static int getIntPreference(Context context, String key, int defaultValue)
    {
        int result = defaultValue;
        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getInt(key, defaultValue);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return result;
    }

    /**
     * getBooleanPreference
     *
     * Used to get a boolean value from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @return boolean value that came from the preference
     */
    private static boolean getBooleanPreference(Context context, String key)
    {
        // Private. Outside callers pass their own default to the three-argument form.
        boolean result = false;
        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean(key, false);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return result;
    }

    /**
     * getBooleanPreference
     *
     * Used to get a boolean value from SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defaultValue default value to be returned with if the appropriate
     * value is not stored in the preference
     * @return boolean value that came from the preference
     */
    static boolean getBooleanPreference(Context context, String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        if (context != null)
        {
            try
            {
                result = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return result;
    }

    /**
     * getStringListPreference
     *
     * Used to get an ArrayList from a stored json object in the SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defValue default value to be returned with if the appropriate value is not stored
     * in the preference
     * @return ArrayList<String> that came from the preference
     */
    static ArrayList<String> getStringListPreference(Context context, String key, ArrayList<String> defValue)
    {
        ArrayList<String> retValue = defValue;

        if (context != null)
        {
            try
            {
                JSONArray defArr;
                // The default is serialized so that a missing key goes through the same JSON parse
                // as a stored value. The result then comes from jsonArrayToList either way.
                // defValue is returned as given only when something in the try throws.
                defArr = new JSONArray(defValue);
                String defVal = defArr.toString();
                String value = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getString(key, defVal);

                //Convert the JSONArray in to an ArrayList
                JSONArray jsonArray = new JSONArray(value);
                retValue = ConfigurationContainer.jsonArrayToList(jsonArray);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return retValue;
    }

    /**
     * getDoubleArrayListPreference
     *
     * Used to get an ArrayList<Double[]> from a stored json object in the SharedPreferences
     *
     * @param context The context of the calling application
     * @param key The preference key
     * @param defValue default value to be returned with if the appropriate value is not stored
     * in the preference
     * @return ArrayList<Double[]> that came from the preference
     */
    static ArrayList<Double[]> getDoubleArrayListPreference(Context context, String key, ArrayList<Double[]> defValue)
    {
        ArrayList<Double[]> retValue = defValue;

        if (context != null)
        {
            try
            {
                JSONArray defArr;
                // Same pattern as getStringListPreference, with parseLocationFilter doing the
                // conversion.
                defArr = new JSONArray(defValue);
                String defVal = defArr.toString();
                String value = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getString(key, defVal);

                //Convert the JSONArray in to an ArrayList
                JSONArray jsonArray = new JSONArray(value);
                retValue = UtilityFunctions.parseLocationFilter(jsonArray);
            }
            catch (Exception e)
            {
                String message =
                        "Error getting the " + key + " preference";
                SdkLogger.logThrowable(LOG_TAG, message, e);
            }
        }
        return retValue;
    }

    //---- End Preference Getters ----//

    //---- Test Status Helpers ----//
    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return the current error in period count from the preferences
     */
    static int getErrorCountInPeriod(Context thisCont)
    {
        return getIntPreference(thisCont, ERROR_COUNT_IN_PERIOD_KEY);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param errCount the error count you wish to set
     * @return the newly set count (returned to make sure the count has been set)
     */
    static int setErrorCountInPeriod(Context thisCont, int errCount)
    {
        // The write result is ignored here; the read-back below stands in for it.
        setIntPreference(thisCont, ERROR_COUNT_IN_PERIOD_KEY, errCount);

        // Reads back instead of returning errCount. Because apply() updates the in-memory value at
        // once, this returns errCount on success. If the write did not happen, it returns the
        // previously stored count, or 0.
        return getErrorCountInPeriod(thisCont);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param currentTimeMillis in milliseconds from Epoch start
     */
    static void setErrorPeriodStartTime(Context thisCont, long currentTimeMillis)
    {
        setLongPreference(thisCont, ERROR_PERIOD_START_KEY, currentTimeMillis);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return long representing the time (milliseconds) since epoch start
     */
    static long getErrorPeriodStartTime(Context thisCont)
    {
        // 0 until a start time has been stored.
        return getLongPreference(thisCont, ERROR_PERIOD_START_KEY);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param killFlag boolean the desired state of the kill switch flag
     */
    static void setKillSwitchActivated(Context thisCont, boolean killFlag)
    {
        setBooleanPreference(thisCont, KILL_SWITCH_KEY, killFlag);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return boolean the kill switch flag (preference) as a boolean
     */
    static boolean isKillSwitchActivated(Context thisCont)
    {
        // Off by default: a missing key reads as false.
        return getBooleanPreference(thisCont, KILL_SWITCH_KEY);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param dbFailure boolean the desired state of the dbFailure flag
     */
    static void setDbFailure(Context thisCont, boolean dbFailure)
    {
        setBooleanPreference(thisCont, DB_FAILURE_KEY, dbFailure);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return boolean the dbFailure flag (preference) as a boolean
     */
    static boolean isDbFailure(Context thisCont)
    {
        return getBooleanPreference(thisCont, DB_FAILURE_KEY);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param count the desired locationThroughputTestCount
     */
    static void setLocationThroughputTestCounter(Context thisCont, int count)
    {
        setIntPreference(thisCont, LOCATION_THROUGHPUT_TEST_COUNTER_KEY, count);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return the locationThroughputTestCount int
     */
    static int getLocationThroughputTestCounter(Context thisCont)
    {
        return getIntPreference(thisCont, LOCATION_THROUGHPUT_TEST_COUNTER_KEY);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @param count the desired locationServerResponseTestCounter
     */
    static void setLocationServerResponseTestCounter(Context thisCont, int count)
    {
        setIntPreference(thisCont, LOCATION_SERVER_RESPONSE_TEST_COUNTER_KEY, count);
    }


    /**
     * @param thisCont the application passing in it's context so we can load the preferences
     * @return the locationServerResponseTestCount int
     */
    static int getLocationServerResponseTestCounter(Context thisCont)
    {
        return getIntPreference(thisCont, LOCATION_SERVER_RESPONSE_TEST_COUNTER_KEY);
    }


    /**
     * @param thisCont the context used to load the preferences
     * @return the device ID preference, or null, if it has not yet been stored
     */
    static String getDeviceId(Context thisCont)
    {
        // null, not an empty string, marks a missing ID. Passing null to setDeviceId removes the
        // stored ID.
        return getStringPreference(thisCont, DEVICE_ID_KEY, null);
    }


    /**
     * @param thisCont the context used to load the preferences
     * @param deviceID the device ID to store
     * @return true if the value was stored, false otherwise
     */
    static boolean setDeviceId(Context thisCont, String deviceID)
    {
        return setStringPreference(thisCont, DEVICE_ID_KEY, deviceID);
    }


    /**
     * @param thisCont the context used to load the preferences
     * @return returns true if the last export to the server failed, false otherwise
     */
    static boolean isLastExportFailed(Context thisCont)
    {
        // By default, last export is not failed
        return getBooleanPreference(thisCont, LAST_EXPORT_FAILED_KEY);
    }

    /**
     * @param thisCont the context used to load the preferences
     * @param failed whether the last export failed
     */
    static void setLastExportFailed(Context thisCont, boolean failed)
    {
        setBooleanPreference(thisCont, LAST_EXPORT_FAILED_KEY, failed);
    }

    /**
     * @param thisCont the context used to load the preferences
     * @return returns true if the first export to the server after a failed export
     * was successful, false otherwise
     */
    static boolean isFirstSuccessExportAfterFail(Context thisCont)
    {
        // By default, the flag is not set
        return getBooleanPreference(thisCont, FIRST_SUCCESS_EXPORT_AFTER_FAIL_KEY);
    }

    /**
     * Stores the argument as given under the key read by isFirstSuccessExportAfterFail, so true
     * sets that flag whatever the parameter is called.
     */
    static void setFirstSuccessExportAfterFail(Context thisCont, boolean failed)
    {
        setBooleanPreference(thisCont, FIRST_SUCCESS_EXPORT_AFTER_FAIL_KEY, failed);
    }

    /**
     * @param thisCont the context used to load the preferences
     * @return the isDbCleanupPending preference, or false, if it has not yet been stored
     */
    static boolean isDbCleanupPending(Context thisCont)
    {
        return getBooleanPreference(thisCont, DB_CLEANUP_PENDING_KEY);
    }


    /**
     * @param thisCont the context used to load the preferences
     * @param isCleanupPending whether a database cleanup is pending
     */
    static void setDbCleanupPending(Context thisCont, boolean isCleanupPending)
    {
        setBooleanPreference(thisCont, DB_CLEANUP_PENDING_KEY, isCleanupPending);
    }

    static String getTechId(Context thisCont)
    {
        return getStringPreference(thisCont, "TECH_ID", null);
    }

    static boolean setTechId(Context thisCont, String techId)
    {
        return setStringPreference(thisCont, "TECH_ID", techId);
    }

    static boolean isDbMigrationPending(Context thisCont)
    {
        return getBooleanPreference(thisCont, "DB_MIGRATION_PENDING");
    }

    static boolean setDbMigrationPending(Context thisCont, boolean pending)
    {
        return setBooleanPreference(thisCont, "DB_MIGRATION_PENDING", pending);
    }

    /**
     * @return true until the first export has been flagged done
     */
    static boolean isFirstExport(Context thisCont)
    {
        return getBooleanPreference(thisCont, "INITIAL_EXPORT", true);
    }

    static boolean setInitialExportFlag(Context thisCont, boolean initial)
    {
        return setBooleanPreference(thisCont, "INITIAL_EXPORT", initial);
    }
}
