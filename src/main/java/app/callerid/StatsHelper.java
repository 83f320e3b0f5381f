package app.callerid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calldorado.analytics.StatsCommunicationService;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.SettingsActivity;

import java.util.Calendar;
import java.util.Locale;

public class StatsHelper {

    private static final String logTag = StatsHelper.class.getSimpleName();


    /**
     * True when any WIFI or MOBILE network is connected; a null activity counts as offline.
     */
    public static boolean isNetworkAvailable(SettingsActivity settingsActivity) {
        if (settingsActivity == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) settingsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);


            NetworkInfo[] mNetworkInfo = connectivityManager.getAllNetworkInfo();
            boolean internetWifi = false;
            boolean mobileInternet = false;
            for (NetworkInfo mInfo : mNetworkInfo) {

                if (mInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (mInfo.isConnected())
                        internetWifi = true;
                if (mInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (mInfo.isConnected())
                        mobileInternet = true;
            }

            if (!internetWifi && !mobileInternet) {
                return false;
            }
            return true;
        }
    }


    /**
     * Gets the Alpha-2 Country code of the network the phone is on
     *
     * @param context application context
     * @return the lower-case country code, or an empty string
     */
    public static String getCountryIso(Context context) {
        String countryIso = "";

        try {
            Context appContext = context.getApplicationContext();
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryIso = tm.getNetworkCountryIso().toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {

        }
        return countryIso;
    }

    /**
     * Builds "key=value;" pairs, e.g. "package=a;adid=b;clid=c;country=dk;version=1;apid=d;". Null
     * values appear as the text "null".
     */
    public static String buildUserParams(StatsCommunicationService service) {

        String packageName;
        String countryCode;
        String cdoVersion;
        String clientId;
        String apId;
        String adId;

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(service.getApplicationContext());
        ClientConfig clientConfig = CalldoradoApplication.getInstance(service.getApplicationContext()).getClientConfig();

        packageName = clientConfig.getHostPackageName();
        countryCode = getCountryIso(service.getApplicationContext());
        cdoVersion = calldoradoApplication.getCdoVersion();
        clientId = clientConfig.getClientId();
        apId = clientConfig.getApId();
        adId = calldoradoApplication.getAdvertisingId(service);

        StringBuilder userBuffer = new StringBuilder();

        userBuffer.append("package=" + packageName + ";");
        userBuffer.append("adid=" + adId + ";");
        userBuffer.append("clid=" + clientId + ";");
        userBuffer.append("country=" + countryCode + ";");
        userBuffer.append("version=" + cdoVersion + ";");
        userBuffer.append("apid=" + apId + ";");

        return userBuffer.toString();
    }

    public static String buildEventParams(String action, long timeStamp, String adUnitId) {
        StringBuilder eventBuffer = new StringBuilder();

        Logger.info(logTag, " Timestamp added before server transmit: " + timeStamp);
        eventBuffer.append("event=" + action + ";");
        eventBuffer.append("time=" + timeStamp + ";");
        eventBuffer.append("adunitid=" + adUnitId + ";");
        return eventBuffer.toString();
    }

    /**
     * Events are deleted only after a successful send; failed batches stay stored and go out with
     * a later batch.
     */
    public static void handleBatchDispatch(StatsCommunicationService service, StatBatch statBatch) {

        if (statBatch != null && !statBatch.isEmpty()) {
            switch (statBatch.getStatus()) {
                case STATUS_SUCCESS:
                    Logger.info(logTag, "Completed " + statBatch.size() + " events in string dispatch");
                    StatsDatabase.getInstance(service).deleteEvents(statBatch);
                    break;
                case STATUS_FAIL:
                    Logger.info(logTag, "Error did not send stat batch. " + statBatch.size() + " events stay in the database until nex batch");
                    break;
                default:
                    Logger.warn(logTag, "No status on batch");
                    break;
            }
        } else {
            Logger.warn(logTag, "statBatchList = null or empty in handleServiceDispatchCompletedCall");
        }
    }

    /**
     * Timestamp slots: 0 daily active, 1 monthly active, 2 daily inactive, 3 monthly inactive. A
     * stored 0 means never sent.
     */
    public static void sendDailyActiveUsers(StatsCommunicationService service){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarPrevious = Calendar.getInstance();

        long previousTimestamp = StatsDatabase.getInstance(service).getActiveUserTimestamp(0);
        calendarPrevious.setTimeInMillis(previousTimestamp);

        // Sends at most once per calendar day by comparing day of month, month and year with the
        // last send.
        if (previousTimestamp == 0 ||
                (calendarPrevious.get(Calendar.DAY_OF_MONTH) != calendarNow.get(Calendar.DAY_OF_MONTH) ||
                        calendarPrevious.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH) ||
                        calendarPrevious.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR))) {
            String deviceId = CalldoradoApplication.getInstance(service).getDeviceId();
            StatModel statModel = new StatModel("ActiveUsers", System.currentTimeMillis(), null, deviceId);
            long rowId = StatsDatabase.getInstance(service).insertEvent(statModel);
            // Stores the check time, not the event time, as the next comparison point.
            StatsDatabase.getInstance(service).updateActiveUser(0, calendarNow.getTimeInMillis());

            Logger.debug(logTag, "addDailyActiveUsersStat for rowID = " + rowId);
        }
    }
    public static void sendDailyInactiveUsers(StatsCommunicationService service){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarPrevious = Calendar.getInstance();

        long previousTimestamp = StatsDatabase.getInstance(service).getActiveUserTimestamp(2);
        calendarPrevious.setTimeInMillis(previousTimestamp);

        if (previousTimestamp == 0 || ( calendarPrevious.get(Calendar.DAY_OF_MONTH) != calendarNow.get(Calendar.DAY_OF_MONTH) ||
                                        calendarPrevious.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH))) {
            String deviceId = CalldoradoApplication.getInstance(service).getDeviceId();
            StatModel statModel = new StatModel("InactiveUsers", System.currentTimeMillis(), null, deviceId);
            long rowId = StatsDatabase.getInstance(service).insertEvent(statModel);
            StatsDatabase.getInstance(service).updateActiveUser(2, calendarNow.getTimeInMillis());

            Logger.debug(logTag, "DAILY_INACTIVE_USER_EVENT for rowID = " + rowId);
        }
    }

    public static void sendMonthlyActiveUsers(StatsCommunicationService service){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarPrevious = Calendar.getInstance();

        long previousTimestamp = StatsDatabase.getInstance(service).getActiveUserTimestamp(1);
        calendarPrevious.setTimeInMillis(previousTimestamp);

        // Monthly events compare month and year, so at most one goes out per calendar month.
        if (previousTimestamp == 0 || ( calendarPrevious.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH) ||
                                        calendarPrevious.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR))) {
            String deviceId = CalldoradoApplication.getInstance(service).getDeviceId();
            StatModel statModel = new StatModel("MonthlyActiveUsers", System.currentTimeMillis(), null, deviceId);
            long rowId = StatsDatabase.getInstance(service).insertEvent(statModel);
            StatsDatabase.getInstance(service).updateActiveUser(1, calendarNow.getTimeInMillis());

            Logger.debug(logTag, "addMonthlyActiveUsersStat for rowID = " + rowId);
        }
    }

    public static void sendMonthlyInactiveUsers(StatsCommunicationService service){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarPrevious = Calendar.getInstance();

        long previousTimestamp = StatsDatabase.getInstance(service).getActiveUserTimestamp(3);
        calendarPrevious.setTimeInMillis(previousTimestamp);

        if (previousTimestamp == 0 || ( calendarPrevious.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH) ||
                                        calendarPrevious.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR))) {
            String deviceId = CalldoradoApplication.getInstance(service).getDeviceId();
            StatModel statModel = new StatModel("MonthlyInactiveUsers", System.currentTimeMillis(), null, deviceId);
            long rowId = StatsDatabase.getInstance(service).insertEvent(statModel);
            StatsDatabase.getInstance(service).updateActiveUser(3, calendarNow.getTimeInMillis());

            Logger.debug(logTag, "MONTHLY_INACTIVE_USER_EVENT for rowID = " + rowId);
        }
    }

    public static void scheduleDailyAlarm(StatsCommunicationService service) {
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);

        long alarmTimeMillis = Calendar.getInstance().getTimeInMillis();

        ClientConfig clientConfig = CalldoradoApplication.getInstance(service).getClientConfig();

        // A configured 0 means the default of 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        long triggerInterval = clientConfig.getStatsAlarmInterval() == 0 ? 24 * 60 * 60 * 1000 : clientConfig.getStatsAlarmInterval();

        /*
         * Update alarm
         */
        final Intent newIntent = new Intent(service, StatsReceiver.class);
        newIntent.setAction("ACTION_DAILY_ALARM");
        // Same request code, action and FLAG_UPDATE_CURRENT reuse one PendingIntent, so each call
        // replaces the previous alarm instead of adding another.
        PendingIntent newPending = PendingIntent.getBroadcast(service, 1,
                newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            // Fires one interval from now; set() is inexact on newer Android versions, so delivery
            // may be late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis + triggerInterval,
                    newPending);
            Logger.info(logTag, "Stat alarm set/updated");
        } else {
            Logger.warn(logTag, "AlarmManager was null - postponing stats");
        }
    }
}
