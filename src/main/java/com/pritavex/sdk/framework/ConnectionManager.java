/*
 * Runs the SDK's automated data collection through static state and Runnable tasks. Broadcast
 * receivers for connectivity changes, QoS results, export and archive completion, deployment key
 * validation, configuration refresh, unregistration requests and database repair each hand their
 * work to SdkState's worker or serial executor. Initialization decides through getDkCheckState
 * whether the key needs checking. InitializeTask then prepares the databases, StartSdkTask
 * registers receivers, resumes QoS recording and either exports or loads the configuration, and
 * StopSdkTask tears this down again. While running, a one-second data collection timer and a
 * periodic export timer drive runTestsLocked and exportDatabase, which gate every test and export
 * on location, valid time, storage, database size, connection sameness and configuration flags.
 */
package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Automated data collection. Receives connectivity, QoS result, export and
 * archive broadcasts, schedules the QoS tests and the export of the collected
 * data.
 */
class ConnectionManager {

    private static final String     LOG_TAG                        = "AutomatedCollection";
    /**
     * Last Intent handled by QosUpdateTask. It is compared by reference, so only a second delivery
     * of the very same Intent object is skipped.
     */
    private static volatile Intent  lastQosIntent                  = null;
    /**
     * Extra key put on the archive complete broadcast by broadcastExportPending. When it is true,
     * archiveCompleteReceiver does not queue ArchiveCompleteTask, because the tables were not
     * cleared.
     */
    private static final String     EXPORT_PENDING_KEY             = "TNAT: EXPORT_IS_PENDING";
    /**
     * Last Intent handled by ExportCompleteTask. A repeated delivery of the same object is
     * ignored, so one export result is processed once.
     */
    private static volatile Intent  lastExportIntent               = null;
    /**
     * Last connectivity Intent seen by ConnectivityChangeTask. Receiving the same object again
     * only resumes QoS recording instead of processing the change again.
     */
    private static volatile Intent  lastConnectivityIntent         = null;
    /**
     * Set by pauseQos and cleared by resumeQos. QosUpdateTask drops results while it is true, and
     * clearDb uses it to avoid pausing twice.
     */
    private static volatile boolean qosPaused                      = false;
    /**
     * Seconds counter of the data collection timer. It is seeded from the initial delay,
     * incremented once per tick, reset to 0 by stopDataCollectionTimer, and wrapped to 0 before it
     * can overflow, so the modulo checks always see a non-negative value.
     */
    private static volatile int     tickCount                      = 0;
    /**
     * True after a DK check found the key invalid and false once a valid result arrives. While it
     * is true, dkCheckReceiver acts on a result even if the request is not marked complete.
     */
    static boolean                  dkCheckPending                 = false;
    /**
     * Set by registerReceivers and cleared by stopReceivers. setupReceivers does nothing while it
     * is true, so the listeners and location services are connected once per run.
     */
    private static boolean          receiversRegistered            = false;
    private static boolean          dkReceiverRegistered           = false;
    private static boolean          dscRefreshRegistered           = false;
    private static boolean          archiveReceiverRegistered      = false;
    private static boolean          screenReceiverRegistered       = false;
    private static boolean          exportReceiverRegistered       = false;
    /**
     * One-shot flags for the first run of the export timer task. startExportTimer sets them, the
     * first run passes them to exportDatabase and then clears them, so every later periodic run is
     * a plain non-forced check.
     */
    private static boolean          scheduledExportFlag            = true;
    private static boolean          forcedExport                   = false;
    private static boolean          qosReceiverRegistered          = false;
    private static boolean          unregisterListenerRegistered   = false;
    private static boolean          repairReceiverRegistered       = false;
    private static boolean          connectivityReceiverRegistered = false;
    /**
     * Timestamp in ms of the last passive test that passed the ordering check. recordPassiveTest
     * drops any test stamped earlier than this.
     */
    private static long             lastPassiveTestTime            = 0;
    /**
     * False until the first ConnectivityChangeTask after a start. That first task inserts the
     * connection and starts the export timer. StopSdkTask resets it, so the next start again
     * treats its first connectivity event as the initial one.
     */
    private static volatile boolean connectionProcessed            = false;
    /**
     * Bundle keys of the result built by getDkCheckState. They are read by dkCheckReceiver,
     * initSdkInternal and resumeSdk.
     */
    static String                   SHOULD_CHECK_KEY               = "TNAT: SHOULD_CHECK";
    private static String           SHOULD_SHUTDOWN_KEY            = "TNAT: SHOULD_SHUTDOWN";
    /**
     * Set from the result of the configuration refresh started in InitializeTask. While it is
     * true, StartSdkTask does nothing. dkCheckReceiver and StopSdkTask clear it.
     */
    static volatile boolean         dscRequested                   = false;
    /**
     * 15 * 60 * 1000 = 900000 ms, the minimum gap between two connection checks made by
     * ScreenOnDetectionTask.
     */
    private static int              SCREEN_CHECK_INTERVAL_MS       = 15 * 60 * 1000;
    private static String           SCREEN_CHECK_TIME_PREF         = "SCREEN_CHECK_TIME_PREF";
    /**
     * Each lock serializes one group of work: connectionInfoLock guards checkConnectionInfo,
     * deviceInfoLock guards checkDeviceInfo, exportLock guards exportDatabase, archiveLock guards
     * shouldExport, exportTimerLock guards the export timer methods, passiveLock guards
     * recordPassiveTest, qosLock guards the test part of preQoSTestCheck2, connectionIdLock guards
     * getConnectionId, qosTriggerLock guards runTestsLocked and timerLock guards the data
     * collection timer. Java monitors are reentrant, so nested use such as startExportTimer
     * calling resetExportTimer does not block.
     */
    private static final Object     connectionInfoLock             = new Object();
    private static final Object     deviceInfoLock                 = new Object();
    private static final Object     exportLock                     = new Object();
    private static final Object     archiveLock                    = new Object();
    private static final Object     exportTimerLock                = new Object();
    private static final Object     passiveLock                    = new Object();
    private static final Object     qosLock                        = new Object();
    private static final Object     connectionIdLock               = new Object();
    private static final Object     qosTriggerLock                 = new Object();
    private static final Object     timerLock                      = new Object();

    /**
     * Triggered when QoS results are available; hands them to a worker thread.
     */
    private static BroadcastReceiver qosUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // onReceive runs on the thread that delivers the broadcast, so the parsing and
            // database insert move to the worker executor. The task checks qosPaused itself.
            SdkState.getWorkerExecutor().execute(new QosUpdateTask(intent));
        }

    };

    /**
     * Receiver for export complete broadcasts.
     */
    private static BroadcastReceiver exportCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context thisContext, final Intent intent) {
            try {
                // If the executor refuses the task, the exception is only logged and this export
                // result is never handled.
                SdkState.getWorkerExecutor().execute(new ExportCompleteTask(intent));
            } catch (Exception e) {
                SdkLogger.logWarning("AutomatedCollection", "Exception while submitting export runnable to executor");
            }

        }
    };

    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context thisContext, final Intent intent) {
            // checkTimeValid also stops the SDK when the clock is outside the valid range, so a
            // connectivity event in that state both is ignored and triggers a stop.
            if (checkTimeValid()) {
                final NetworkInfo2 connData = buildConnectionInfo(intent.getExtras());
                // Only events not older than the last known connection time are queued, and equal
                // stamps pass. The time is advanced here on the delivering thread before the task
                // runs, so an older event that arrives later is dropped. Example: with the last
                // time at 5000 ms, an event stamped 4000 is ignored, while events stamped 5000 or
                // 6000 are queued and move the time forward.
                if (SdkState.getLastConnectionTime() <= connData.getTimestamp()) {
                    SdkState.setLastConnectionTime(connData.getTimestamp());
                    SdkState.getWorkerExecutor().execute(new ConnectivityChangeTask(intent, connData));
                }
            }
        }

    };

    /**
     * BroadcastReceiver to reload the refresh configuration when a new DSC has
     * been downloaded.
     */
    private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                SdkLogger.logInfo(LOG_TAG, "New DSC received, sync to new prefs and restart functionality");

                Bundle extras = intent.getExtras();
                // Missing extras read as false through the Bundle defaults, which counts as a
                // failed download and a changed configuration.
                boolean downloadSuccess = extras.getBoolean("TU: DOWNLOAD_DSC_SUCCESS");
                boolean unchangedConfiguration = extras.getBoolean("TU: UNCHANGED_CONFIGURATION");

                // Refresh results are ignored entirely when periodic updates are disabled in the
                // current configuration.
                if (SdkState.getConfig().updateFrequencyEnabled) {
                    if (!downloadSuccess) {
                        // A failed download stops further refreshes only when the SDK is not
                        // running. A running SDK keeps its current configuration and refresh
                        // schedule.
                        if (!SdkState.isRunning()) {
                            // The download failed and the SDK never started
                            ConfigurationContainer.stopConfigRefresh();
                        }
                    } else {
                        // Sync to the new configuration
                        ConfigurationContainer.updateAndReschedule(SdkState.getContext(), unchangedConfiguration);
                    }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error receiving DSC", e);
            }
        }

    };

    /**
     * Receives the result of the deployment key validation.
     */
    private static BroadcastReceiver dkCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context cont, final Intent intent) {
            final Context applicationContext = cont.getApplicationContext();
            // Any validation result ends the pending configuration request, which lets
            // StartSdkTask proceed again.
            ConnectionManager.setDscRequested(false);
            // The receiver can fire before an Application was stored, for example after a process
            // restart. In that case the context is taken from the broadcast.
            if (SdkState.getApplication() == null) {
                SdkState.setApplicationContext(cont.getApplicationContext());
            }

            try {
                // The result is an SdkInitConfig serialized under the validation key. Without one,
                // the initializing SDK id is reset to -1 and the method returns while this
                // receiver stays registered.
                SdkInitConfig request = (SdkInitConfig) intent.getExtras()
                        .getSerializable(StringKeys.getDkValidationSuccessful());

                if (request == null) {
                    SdkPreferences.setInitializingSdkId(SdkState.getApplication(), -1);
                    return;
                }

                // An invalid key while a check is still due leads to the retry logic. If
                // getDkCheckState reports no check is due, the code skips straight to the handling
                // below.
                if (!request.isValid()
                        && getDkCheckState(SdkState.getApplication(), request.getDeploymentKey())
                                .getBoolean(SHOULD_CHECK_KEY)) {

                    // Retries continue while the stored attempt count is below the number of
                    // configured delays. Example: with three delays, attempts 0, 1 and 2 start
                    // another retry and return with the receiver still registered. At attempt 3
                    // the count is reset, the initializing id cleared, the check request flag
                    // dropped, and the invalid result is handled below.
                    if (TokenCheckRetry.getRetryAttempts(request.getApplication().getApplicationContext())
                            < TokenCheckRetry.getRetryDelays().length) {
                        TokenCheckRetry.start(request);
                        return;
                    } else {
                        TokenCheckRetry.resetRetryAttempts(request.getApplication().getApplicationContext());
                        SdkPreferences.setInitializingSdkId(SdkState.getApplication(), -1);
                        DataInserter.setDkCheckRequested(false);
                    }
                }

                // From here on, each result is final, so the receiver is removed before the SDK is
                // started or stopped.
                unregisterDkReceiver();
                // A result is acted on when the request is complete or an earlier invalid result
                // is still pending. A valid result that is neither gets no further handling.
                if (request.isComplete() || dkCheckPending) {
                    if (request.isValid()) {
                        ConnectionManager.dkCheckPending = false;
                        // A valid key rebuilds SdkState from the context before the export stamps
                        // are seeded and initialization is queued.
                        SdkState.setState(SdkState.create(SdkState.getContext()));
                        long currTime = System.currentTimeMillis();
                        // A stored stamp of 0 would make timeSinceExport measure from the epoch
                        // and computeExportDelay return 0, so the first export would be due at
                        // once. Seeding both stamps with now makes the first interval count from
                        // this validation.
                        if (PreferenceHelper.getLastExportTime(SdkState.getContext()) == 0) {
                            PreferenceHelper.setLastExportTime(SdkState.getContext(), currTime);
                        }
                        if (PreferenceHelper.getLastExportAttempt(SdkState.getContext()) == 0) {
                            PreferenceHelper.setLastExportAttempt(SdkState.getContext(), currTime);
                        }

                        // Queues InitializeTask on the serial executor with a configuration
                        // download allowed.
                        startDscDownload(applicationContext, true);

                        // reset the retry count
                        TokenCheckRetry.resetRetryAttempts(request.getApplication().getApplicationContext());
                        ActivityBackgroundCheck.registerCallbacks(request.getApplication(),
                                SdkState.getLifecycleCallbacks());
                    } else {
                        // The DK is still invalid so stop the SDK
                        ConnectionManager.dkCheckPending = true;
                        // Inside the invalid-key branch: an initialized SDK is stopped and
                        // uninitialized with a stop broadcast. Otherwise only the flags are
                        // cleared and the stop action is sent here.
                        if (SdkState.isInitialized()) {
                            stopSdk(false, true);
                        } else {
                            clearSdkState();

                            LocalBroadcaster.getInstance(SdkState.getContext())
                                    .sendBroadcast(new Intent(DefaultSettings.getSdkStopAction()));
                        }
                        // Listeners of the result action learn that the key was rejected. The
                        // value passed is always false on this branch.
                        broadcastDscResult(applicationContext, request.isValid(), false);
                    }
                } else if (!request.isValid()) {
                    // token is invalid and no check was pending
                    ConnectionManager.dkCheckPending = true;
                    if (SdkState.isInitialized()) {
                        // Inside the branch for an invalid result that is incomplete and has no
                        // check pending: queues a stop that records a passive test if running,
                        // keeps the SDK initialized and sends no stop broadcast.
                        executeStop(true, false, false, false);
                    } else {
                        clearSdkState();
                        LocalBroadcaster.getInstance(SdkState.getContext())
                                .sendBroadcast(new Intent(DefaultSettings.getSdkStopAction()));
                    }
                    broadcastDscResult(applicationContext, request.isValid(), false);
                }

            } catch (Exception e) {
                Logger.logWithThrowable(LogLevel.ERROR.maxCode, LOG_TAG,
                        "Exception in DKcheck receiver. " + e.getMessage(), e);
            }
        }
    };

    private static BroadcastReceiver unregistrationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intentExtras) {
            try {
                // A missing package extra makes equals throw inside the try, so such a request is
                // only logged. The receiver is registered with the Context, so requests addressed
                // to other packages also arrive and are filtered here.
                String packageName = intentExtras.getStringExtra(StringKeys.getUninstallAlternateSdkPackage());
                // only handle requests sent for this package
                if (packageName.equals(context.getPackageName())) {
                    // Inside the package check: lifecycle callbacks are removed first, then an
                    // initialized SDK is stopped and uninitialized without a passive test or a
                    // stop broadcast.
                    ActivityBackgroundCheck.unregisterCallbacks(SdkState.getApplication(),
                            SdkState.getLifecycleCallbacks());
                    if (SdkState.isInitialized()) {
                        executeStop(false, true, false, false);
                    }
                    // The reply echoes the request's key, referrer and DK flag, so the requester
                    // can match it to its request.
                    sendUnregisterResponse(intentExtras.getStringExtra(StringKeys.getUninstallAlternateSdkKey()),
                            intentExtras.getStringExtra(StringKeys.getUninstallAlternateSdkReferrer()),
                            Boolean.valueOf(intentExtras.getBooleanExtra(StringKeys.getUninstallAlternateSdkIsDk(),
                                    false)).booleanValue(),
                            context);
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error during in onReceive of unregisterSDK.", e);
            }
        }
    };

    /**
     * Handles the end of archiving.
     */
    private static BroadcastReceiver archiveCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                SdkLogger.logInfo(LOG_TAG, "Archiving completed BC received");
                // The receiver removes itself before handling, so one archive produces one
                // handling. ArchiveDatabaseTask registers it again for the next archive.
                unregisterArchiveReceiver();
                // When the archive ran during an export, the tables were not cleared and nothing
                // needs re-inserting. Otherwise ArchiveCompleteTask writes fresh device and
                // connection rows.
                if (!intent.getBooleanExtra(EXPORT_PENDING_KEY, false)) {
                    SdkState.getWorkerExecutor().execute(new ArchiveCompleteTask());
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error in archive complete receiver(CPU2).", e);
            }

        }
    };

    /**
     * Used below Marshmallow to detect connection changes when the screen turns
     * on.
     */
    private static BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // The screen-on path is used only below API 23 (see registerScreenReceiver). The
                // task throttles itself with isScreenCheckDue.
                SdkState.getWorkerExecutor().execute(new ScreenOnDetectionTask());
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error spwaning thread:screenOnDetectionReceiver.", e);
            }
        }
    };

    /**
     * Used from Marshmallow on to detect connection changes when the device
     * idle mode changes.
     */
    protected static BroadcastReceiver deviceIdleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Runs on every idle-mode change with no throttling and refreshes the connection
                // info if it changed while the device was idle.
                SdkState.getWorkerExecutor().execute(new DeviceIdleDetectorTask());
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error in deviceIdleModeDetectorReceiver.", e);
            }
        }
    };

    private static BroadcastReceiver repairDbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intentExtras) {
            // The receiver is registered per repair by registerRepairReceiver and removes itself
            // on the first result.
            unregisterRepairReceiver();

            // A running SDK is not restarted. The repairing flag is cleared in both cases, so
            // startDbRepair can start a new repair later.
            if (!SdkState.isRunning()) {
                // If repair was successful, restart the SDK
                boolean success = intentExtras.getBooleanExtra(StringKeys.getAutoRepairDbSuccessExtra(), false);
                long timestamp = intentExtras.getLongExtra(StringKeys.getAutoRepairDbTsExtra(), 0);
                SdkLogger.logInfo(LOG_TAG, "repairDBReciever received - DB fixed:" + success);
                if (success && SdkState.isInitialized()) {
                    // Inside the success branch: a timestamp of 0 means the broadcast carried
                    // none. Otherwise it is converted to seconds and passed to getSessionIndex
                    // before the restart.
                    if (timestamp != 0) {
                        DatabaseUtils.getSessionIndex(UtilityFunctions.toSeconds(timestamp));
                    }
                    // The restart checks for an SDK version change, so an upgrade that happened
                    // during repair is also handled.
                    startSdk(false, true);
                }
            }
            SdkState.setRepairing(false);
        }
    };

    protected static void setDscRequested(boolean isDSCRequested) {
        dscRequested = isDSCRequested;
    }

    /**
     * Builds a connection info object from the supplied intent bundle.
     */
    private static NetworkInfo2 buildConnectionInfo(Bundle bundle) {
        // Each value uses the Bundle default when its key is missing: 0 for ints and longs and
        // null for strings. A missing connectivity type therefore maps through fromRepNumber(0),
        // and a missing time gives a timestamp of 0.
        final NetworkType2 networkType = NetworkType2.fromRepNumber(bundle.getInt(StringKeys.getConnectivityType(), 0));
        final int techClass = bundle.getInt(StringKeys.getTech());
        final String serviceProvider = bundle.getString(StringKeys.getServiceProvider());
        final long connTime = bundle.getLong(StringKeys.getConnectivityTime(), 0);
        final int cid = bundle.getInt(StringKeys.getCid());
        final int lac = bundle.getInt(StringKeys.getLac());
        final String bssid = bundle.getString(StringKeys.getBssid());
        final String ssid = bundle.getString(StringKeys.getSsid());
        final long dhcpResponseTime = bundle.getLong(StringKeys.getDhcpResponseTime(), 0);
        final long authenticationTime = bundle.getLong(StringKeys.getAuthenticationTime(), 0);
        final int mcc = bundle.getInt(StringKeys.getMcc());
        final int mnc = bundle.getInt(StringKeys.getMnc());
        final int tzone = bundle.getInt(StringKeys.getTzone());
        final int pci = bundle.getInt(StringKeys.getPci());
        final int mobileChannel = bundle.getInt(StringKeys.getMobileChannel());
        final int wifiFreq = bundle.getInt(StringKeys.getWifiFreq());
        final int bsic = bundle.getInt(StringKeys.getBsic());
        return new NetworkInfo2(networkType,
                                techClass,
                                serviceProvider,
                                connTime,
                                cid,
                                lac,
                                bssid,
                                ssid,
                                dhcpResponseTime,
                                authenticationTime,
                                mcc,
                                mnc,
                                tzone,
                                pci,
                                mobileChannel,
                                wifiFreq,
                                bsic);
    }

    private static void startDscDownload(final Context context, final boolean shouldAttemptDSCDownload) {
        // Uses the serial executor, so initialization runs in order with queued start and stop
        // tasks.
        SdkState.getSerialExecutor().execute(new InitializeTask(context, shouldAttemptDSCDownload));
    }

    /**
     * True only when getRemainingTime returns exactly 0. Any exception counts as time remaining,
     * so no refresh is started.
     */
    private static boolean hasNoRemainingTime() {
        boolean hasNoTime = false;
        try {
            long timeLeft = getRemainingTime(SdkState.getContext());
            if (0 == timeLeft) {
                hasNoTime = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return hasNoTime;
    }

    static long getRemainingTime(Context cont) {
        // The download date of the stored configuration is the reference point. Example: with an
        // update frequency of 86400 s and the last download 90000 s ago, 86400 - 90000 = -3600 is
        // clamped to 0, meaning a refresh is due.
        long lastUpdateTime = ConfigurationContainer.getConfigStorage(cont, false, false).getDownloadDate().getTime();
        // Seconds left until the refresh interval since the last DSC has passed
        long timeLeftSeconds = ConfigurationContainer.getUpdateFrequency()
                - UtilityFunctions.toSeconds(System.currentTimeMillis() - lastUpdateTime);
        return timeLeftSeconds >= 0 ? timeLeftSeconds : 0;
    }

    static void checkInitialization() throws TUException {
        // Three outcomes. If initialized with QoS disabled, the QoS controller is initialized and
        // "passed" is logged. If not initialized and disabled, a TUException is thrown. If QoS is
        // already enabled, only the prefix is logged. StopSdkTask relies on the throw to skip its
        // teardown.
        String logPrefix = "Initialization Check: ";
        // Check if initialization was performed
        if (SdkState.isInitialized() && !QoSController.isEnabled()) {
            QoSController.initialize(SdkState.getContext());
            logPrefix += "passed";
        } else if (!SdkState.isInitialized() && !QoSController.isEnabled()) {
            throw new TUException("Initialization Exception");
        }
        SdkLogger.logInfo(LOG_TAG, logPrefix);
    }

    static void initSdk(String key, Application application) throws TUException {
        // Both public entry points delegate with fromCreate set to true.
        initSdkInternal(key, application, true);
    }

    static void initSdkFromCreate(String key, Application application) throws TUException {
        initSdkInternal(key, application, true);
    }

    /**
     * Checks the permissions and the deployment key and starts the SDK.
     */
    private static void initSdkInternal(String key, Application application, boolean fromCreate) throws TUException {
        SdkState.setApplication(application);
        // The stored Application must be set first, because every later step reads the context
        // from SdkState.
        SdkLogger.resetIfExpired(System.currentTimeMillis());

        // With the kill switch on, nothing is registered. A failed result and a stop action are
        // broadcast instead.
        if (PreferenceHelper.isKillSwitchActivated(SdkState.getApplication().getApplicationContext())) {
            broadcastDscResult(application.getApplicationContext(), false, false);
            // call broadcast to stop sdk
            LocalBroadcaster.getInstance(application.getApplicationContext())
                            .sendBroadcast(new Intent(DefaultSettings.getSdkStopAction()));
        } else {
            UtilityFunctions.checkPermissions(SdkState.getApplication().getApplicationContext(), ClientInfo.getPermissions());
            UtilityFunctions.initialize(application.getApplicationContext());

            boolean background;
            // Above API 22 the importance of the first running-process entry decides the state. A
            // foreground or foreground-service importance counts as foreground, and any other
            // value or an empty list counts as background. API 22 and lower always start in the
            // foreground.
            if (Build.VERSION.SDK_INT > 22) {
                ActivityManager activityManager = (ActivityManager) application.getApplicationContext()
                                                                               .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
                if (activityManager != null) {
                    runningAppProcesses = activityManager.getRunningAppProcesses();
                }
                if (runningAppProcesses != null && runningAppProcesses.size() != 0) {
                    int importance = runningAppProcesses.get(0).importance;
                    // not in the foreground
                    background = importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
                } else {
                    background = true;
                }
            } else {
                background = false;
            }
            ActivityBackgroundCheck.setBackground(background, true);

            // Registered before the decision, so an asynchronous key check cannot deliver its
            // result before anyone listens. The no-check branch unregisters it again right away.
            registerDkReceiver(SdkState.getApplication().getApplicationContext());

            // Check if we should check the DK
            if (getDkCheckState(SdkState.getApplication(), key).getBoolean(SHOULD_CHECK_KEY)) {
                // Check deployment key and then startup normally
                Registration.checkDeploymentKeyAsync(application, key, fromCreate, true);
            } else { // Otherwise, startup normally as usual
                unregisterDkReceiver();
                // No key check is needed, so initialization starts directly without a
                // configuration download.
                startDscDownload(SdkState.getApplication(), false);
            }
        }
    }

    /**
     * Takes the deployment key and decides if a DK check is due. Also handles
     * the case where an upgrade or downgrade has occurred.
     *
     * @param key
     *        The key that was passed to initSdk() or found in the manifest
     *
     * @return A <code>Bundle</code> containing <code>SHOULD_CHECK</code>,
     *         which means a DK check with the provided <code>key</code> is
     *         required, and <code>SHOULD_SHUTDOWN</code>, which means that the
     *         SDK was stopped
     */
    static Bundle getDkCheckState(Context cont, final String key) {
        // Decision table for the same key and no version change: if neither past the deadline nor
        // expired, no check. If either one alone, check. If both and a check already ran within a
        // day, stop the SDK and report shutdown. If both and a day has passed, check. A different
        // key, or an upgrade or downgrade, always checks.
        boolean shouldCheck = true;
        boolean shouldShutdown;
        // Upgrading or downgrading
        if (!isUpgrade(cont) && !isDowngrade(cont)) {
            boolean isExpired = Registration.isStoredKeyExpired(cont);
            final boolean isPastDeadline = isPastDeadline(cont, System.currentTimeMillis());
            String oldKey = SdkPreferences.getDeploymentKey(cont);
            // A missing stored key becomes placeholder text, so the comparisons below have a
            // non-null receiver and a first run normally takes the final check branch.
            if (oldKey == null) {
                oldKey = "First Insert";
            }
            // DK is the same as last time, not past deadline and not expired, so
            // don't check it
            if (oldKey.equals(key) && !isPastDeadline && !isExpired) {
                shouldShutdown = false;
                shouldCheck = false;
            } else if (oldKey.equals(key) && isPastDeadline && !isExpired) {
                shouldShutdown = false;
            } else if (oldKey.equals(key) && !isPastDeadline && isExpired) {
                shouldShutdown = false;
            } else if (oldKey.equals(key)
                       && isPastDeadline
                       && isExpired
                       && !isDailyCheckDue(cont)) {
                // same DK, past deadline, expired and already checked today:
                // stop the SDK
                try {
                    // Stops with a passive test if running and keeps the SDK initialized. Failures
                    // are logged and shutdown is still reported.
                    stopSdk(true, false);
                } catch (Exception e) {
                    Logger.logWithThrowable(LogLevel.WARNING.maxCode,
                                            LOG_TAG,
                                            "Performing fullStop() failed: " + e.getMessage(),
                                            e);
                }
                shouldShutdown = true;
                shouldCheck = false;
            } else { // Otherwise, check the deployment key
                shouldShutdown = false;
            }
        } else {
            try {
                // On a version change the stored expired flag is reset to "false" before the key
                // is checked again.
                SdkPreferences.writePref(cont, "GetDKExpired", "false");
            } catch (Exception e) {
                Logger.logWithThrowable(LogLevel.WARNING.maxCode,
                                        LOG_TAG,
                                        "Failed to reset DK expired flag:" + e.getMessage(),
                                        e);
            }
            shouldShutdown = false;
        }

        if (shouldCheck) {
            // The check time is stamped when a check is decided, not when it finishes, so
            // isDailyCheckDue measures from the last decision.
            PreferenceHelper.setLastDkCheckTime(cont, System.currentTimeMillis());
        }
        final Bundle b = new Bundle();
        b.putBoolean(SHOULD_CHECK_KEY, shouldCheck);
        b.putBoolean(SHOULD_SHUTDOWN_KEY, shouldShutdown);
        return b;
    }

    /**
     * @return True if no DK check was stored or the last one is at least a day
     *         old
     */
    private static boolean isDailyCheckDue(Context cont) {
        long lastCheckDKTimeInMillisec = PreferenceHelper.getLastDkCheckTime(cont);
        // 86400000 ms is 24 hours. A stored 0 means no check was ever recorded, so one is due.
        return lastCheckDKTimeInMillisec == 0
                || System.currentTimeMillis() - lastCheckDKTimeInMillisec >= 86400000L;
    }

    /**
     * @return True if the given time is past the DK expiry time
     */
    private static boolean isPastDeadline(Context cont, long elapsedTimeInMilliseconds) {
        // The parameter receives the current wall-clock time in ms from getDkCheckState and is
        // compared with the stored expiry.
        return elapsedTimeInMilliseconds > getDkExpiryMs(cont);
    }

    /**
     * @return The DK expiry time in milliseconds
     */
    static long getDkExpiryMs(Context cont) {
        // The stored expiration is in seconds. Example: 2000 s becomes 2000000 ms.
        return Registration.getStoredExpirationTime(cont) * 1000L;
    }

    /**
     * Broadcasts the result of the DK check
     *
     * @param success
     *        Whether or not the DK check succeeded.
     */
    private static void broadcastDscResult(final Context cont, final boolean success, final boolean DSCrequested) {
        // Used for kill-switch, initialization and key-validation outcomes alike. The second extra
        // reports whether a configuration download was started.
        final Intent intent = new Intent(DefaultSettings.getDscResultAction());
        intent.putExtra(DefaultSettings.getDscSuccessExtra(), success);
        intent.putExtra(DefaultSettings.getDscRequestedExtra(), DSCrequested);
        LocalBroadcaster.getInstance(cont).sendBroadcast(intent);
    }

    /**
     * Registers the receiver for the DK validation result.
     */
    protected static void registerDkReceiver(final Context cont) {
        // The flag keeps one registration even when initSdkInternal and resumeSdk both call this
        // method.
        if (!dkReceiverRegistered) {
            IntentFilter dkCheckFilter = new IntentFilter(StringKeys.getDkValidationComplete());
            LocalBroadcaster.getInstance(cont).registerReceiver(dkCheckReceiver, dkCheckFilter);
            dkReceiverRegistered = true;
        }
    }

    /**
     * Unregisters the DK validation receiver if it is registered
     */
    private static void unregisterDkReceiver() {
        // Unregister errors are swallowed so teardown continues. If unregistering throws, the flag
        // stays true.
        try {
            if (dkReceiverRegistered) {
                LocalBroadcaster.getInstance(SdkState.getContext()).unregisterReceiver(dkCheckReceiver);
                dkReceiverRegistered = false;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * @return True if a location filter is configured
     */
    private static boolean hasLocationFilter(Context cont) {
        boolean hasLocation = false;
        try {
            // A raw list. Only its presence and size matter here, and any exception while reading
            // it counts as no filter, which keeps the SDK from starting.
            final ArrayList coordinatesList = ConfigStore.getLocationFilter();

            if (coordinatesList != null && !coordinatesList.isEmpty()) {
                hasLocation = true;
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error while retrieving location filter.", e);
        }
        return hasLocation;
    }

    /*
     * Determines whether or not to start the SDK.
     */
    private static boolean shouldStartSdk(final boolean checkSDKUpgrade) {
        boolean sdkStatus = false;
        // Requires a configured location filter and an inactive kill switch. Without either, the
        // method returns false and StartSdkTask broadcasts a stop.
        if (hasLocationFilter(SdkState.getContext()) && !PreferenceHelper.isKillSwitchActivated(SdkState.getContext())) {

            // Above API 25 the SDK is not started from the background. It is stopped instead,
            // recording a passive test if running, and the method reports false.
            if (Build.VERSION.SDK_INT > 25 && SdkState.isInBackground()) {
                try {
                    stopSdk(true, false);
                } catch (Exception e) {
                    SdkLogger.logThrowable(LOG_TAG, "Attempt to stop SDK failed: " + e.getMessage(), e);
                }
            } else if (checkTimeValid()
                    && StorageStats.isAllowed(true, System.currentTimeMillis())
                    && (!checkSDKUpgrade || checkSdkVersionChange())) {
                // Inside the validity branch: all three conditions must hold. checkTimeValid stops
                // the SDK itself on a bad clock, and checkSdkVersionChange, called only when
                // requested, resets the databases after an upgrade or downgrade and fails if that
                // reset fails.
                sdkStatus = true;
            }
        }

        return sdkStatus;
    }

    /**
     * Starts the SDK.
     *
     * @param shouldExport
     *        Export database.
     * @param checkSDKUpgrade
     *        Checks to see if we are going to perform an upgrade.
     */
    protected static void startSdk(final boolean shouldExport, final boolean checkSDKUpgrade) {
        try {
            // Runs on the calling thread, because only there can it tell whether a Looper exists
            // for the new listener.
            prepareLooper();
            if (SdkState.isRunning()) {
                // A running SDK is stopped first. Both tasks use the serial executor, so the stop
                // finishes before StartSdkTask runs.
                executeStop(false, false, false, false);
            }
            SdkState.getSerialExecutor().execute(new StartSdkTask(shouldExport, checkSDKUpgrade));
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error during SDK start.", e);
        }
    }

    /**
     * Creates the phone state listener when the current thread has a looper.
     */
    private static void prepareLooper() {
        if (Looper.myLooper() != null) {
            // On threads without a Looper no new listener is created and the one already in
            // SdkState is kept.
            SdkState.setPhoneStateListener(new TelephonyStateListener());
        }
    }

    /**
     * Registers the receiver that updates the SDK when a new DSC is downloaded.
     */
    private static void registerDscRefreshReceiver() {
        if (!dscRefreshRegistered) {
            // The same action name is used for every configuration refresh broadcast that
            // dscRefreshReceiver handles.
            IntentFilter refreshFilter = new IntentFilter("TU: Configuration_Refreshed");
            LocalBroadcaster.getInstance(SdkState.getContext()).registerReceiver(dscRefreshReceiver, refreshFilter);
            dscRefreshRegistered = true;
        }
    }

    /**
     * Unregisters the DSC refresh receiver.
     */
    private static void unregisterDscRefreshReceiver() {

        if (dscRefreshRegistered && dscRefreshReceiver != null) {
            LocalBroadcaster.getInstance(SdkState.getContext()).unregisterReceiver(dscRefreshReceiver);
            dscRefreshRegistered = false;
        }
    }

    /*
     * Sets up the receivers and listeners needed to collect data.
     */
    private static void setupReceivers() {
        SdkLogger.logInfo(LOG_TAG, "Setting up receivers and listeners");

        // receiversRegistered is reset when the receivers are stopped
        if (!receiversRegistered) {
            // Registration happens once per run. stopReceivers resets the guard flag on stop.
            registerReceivers();

            registerUnregistrationListener();

            startPhoneStateListener();
            // Location services are connected with the current background state, which the
            // provider may use to pick its mode.
            LocationReceiver.connectLocationServices(SdkState.isInBackground());
        }
    }

    private static void registerExportReceiver() {
        // The flag makes repeated starts register the export receiver once.
        // unregisterExportReceiver clears it in stopReceivers.
        if (!exportReceiverRegistered) {
            SdkLogger.logInfo(LOG_TAG, "register Export Complete Receiver");
            IntentFilter exportFilter = new IntentFilter(StringKeys.getExportComplete());
            LocalBroadcaster.getInstance(SdkState.getContext())
                            .registerReceiver(exportCompleteReceiver, exportFilter);
            exportReceiverRegistered = true;
        }
    }

    /**
     * Unregisters the Export Complete receiver.
     */
    private static void unregisterExportReceiver() {
        if (exportReceiverRegistered && exportCompleteReceiver != null) {
            SdkLogger.logInfo(LOG_TAG, "unregister Export Complete Receiver");
            LocalBroadcaster.getInstance(SdkState.getContext())
                            .unregisterReceiver(exportCompleteReceiver);

            exportReceiverRegistered = false;
        }
    }

    private static void unregisterUnregistrationListener() {
        // This receiver is registered with the Context rather than the LocalBroadcaster, so it is
        // removed with Context.unregisterReceiver.
        if (unregisterListenerRegistered && unregistrationReceiver != null
            && SdkState.getContext() != null) {
            SdkLogger.logInfo(LOG_TAG, "Listener for unregistration request unRegistered");
            SdkState.getContext().unregisterReceiver(unregistrationReceiver);
            unregisterListenerRegistered = false;
        }
    }

    private static void registerUnregistrationListener() {

        // No registration flag is checked here. A successful registration also resets the
        // initializing SDK id to -1.
        try {
            SdkLogger.logInfo(LOG_TAG, "Listener for unregistration request registering");
            IntentFilter filter = new IntentFilter(StringKeys.getUninstallAlternateSdkRequest());
            SdkState.getContext().registerReceiver(unregistrationReceiver, filter);
            unregisterListenerRegistered = true;

            SdkPreferences.setInitializingSdkId(SdkState.getContext(), -1);
        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering unregistration receiver", e);
        }
    }

    private static void sendUnregisterResponse(final String key,
                                               final String referrer,
                                               final boolean isDK,
                                               final Context cont) {
        // Sent with Context.sendBroadcast, so it can reach other packages. The own package name
        // lets the requester tell which app answered.
        Intent intent = new Intent(StringKeys.getUninstallAlternateSdkResponse());
        intent.putExtra(DefaultSettings.getUnregisterKeyExtra(), key);
        intent.putExtra(DefaultSettings.getUnregisterReferrerExtra(), referrer);
        intent.putExtra(DefaultSettings.getUnregisterIsDkExtra(), isDK);
        intent.putExtra(StringKeys.getUninstallAlternateSdkPackage(), cont.getPackageName());
        cont.sendBroadcast(intent);
    }

    private static void registerReceivers() {
        // Each registration has its own try block, so one failure does not block the others.
        // receiversRegistered is set at the end even if some registrations failed.
        try {
            SdkLogger.logInfo(LOG_TAG, "register receivers ");

            // Wi-Fi scans are collected only when the configuration asks for them. stopReceivers
            // uses the same flag to decide whether to unregister.
            if (SdkState.getConfig().collectWifiScans) {
                IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                SdkState.getContext().registerReceiver(SdkState.getWifiScanReceiver(), filter);
            }

        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering wifi scan receiver", e);
        }

        try {
            ConnectivityReceiver.register(SdkState.getContext(), SdkState.getConfig().isTrafficCollectionAllowed());
        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering Utilities connectivity receiver", e);
        }

        try {
            // The app-level connectivity receiver uses the LocalBroadcaster and has its own flag,
            // separate from the registration done by ConnectivityReceiver.register.
            if (!connectivityReceiverRegistered) {
                IntentFilter connectivityFilter = new IntentFilter(StringKeys.getConnectivityChange());
                LocalBroadcaster.getInstance(SdkState.getContext())
                                .registerReceiver(connectivityReceiver, connectivityFilter);
                connectivityReceiverRegistered = true;
            }
        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering app level connectivity change receiver", e);
        }

        try {
            DeviceBatteryReceiver.registerReceiver(SdkState.getContext());

        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering battery receiver", e);
        }

        // Registers the DSC refresh event into local broadcast
        try {
            registerDscRefreshReceiver();
        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in dsc refresh receiver", e);
        }

        // Marks the whole set as registered even if a block above failed, so setupReceivers will
        // not retry until stopReceivers runs.
        receiversRegistered = true;
    }

    /**
     * Starts the phone state listener (cell change handler).
     */
    private static void startPhoneStateListener() {
        SdkLogger.logInfo(LOG_TAG, "STARTUP PhoneStateListener");
        // The telephony manager is prepared before the listener starts. Without a listener, which
        // prepareLooper creates only on a Looper thread, only a warning is logged.
        initTelephony();
        if (SdkState.getPhoneStateListener() != null) {
            SdkState.getPhoneStateListener().startListening(SdkState.getContext());
        } else {
            SdkLogger.logWarning(LOG_TAG, "TU_PhoneStateListener is not initialized");
        }
    }

    /**
     * Initializes the TelephonyManager.
     */
    private static void initTelephony() {
        SdkLogger.logInfo(LOG_TAG, "Init TelephonyManager");
        TelephonyStateListener.initTelephonyManager(SdkState.getContext());
    }

    /**
     * This starts the logger
     */
    static void sendLogs() {
        try {
            final Context context = SdkState.getContext();
            // An empty key in SdkState is replaced by the stored one. A null key makes equals
            // throw, which is caught below and marks the logger as not ready.
            if (SdkState.getDeploymentKey().equals("") && SdkPreferences.getDeploymentKey(context) != null) {
                SdkState.setDeploymentKey(SdkPreferences.getDeploymentKey(context));
            }

            final String deploymentKey = SdkState.getDeploymentKey();

            if (deploymentKey != null) {
                final String major = String.valueOf(ClientInfo.getSdkVersion());
                final String minor = String.valueOf(ClientInfo.getSdkBuild());
                final String gpsMajor = String.valueOf(GoogleLocationService.getPlayServicesVersion(context));
                // The logger is named "TNATLogs", the name checkSdkVersionChange,
                // ArchiveDatabaseTask and ExportCompleteTask later look up.
                final AppConfig config = new AppConfig(context, deploymentKey, "TNATLogs", major, minor, gpsMajor);
                SdkLogger.setLogger(Logger.createLogger(config));
                SdkState.setLoggerReady(true);
            }
        } catch (Exception e) {
            // Any failure leaves the logger marked not ready.
            e.printStackTrace();
            SdkState.setLoggerReady(false);
        }
    }

    /*
     * Runs the pre-QoS checks while the SDK is running.
     */
    private static void runTestsLocked(final boolean doTP,
                                       final long connectTime,
                                       LocationEventType trigger) {

        // Serializes tests from the one-second timer and from scheduleTests. The running check
        // happens inside the lock, so a queued trigger after a stop does nothing.
        synchronized (qosTriggerLock) {
            if (SdkState.isRunning()) {
                // Storage stats are invalidated before each test cycle, so recordPassiveTest sees
                // fresh values or reads them before inserting.
                notifyQosSubmitted();

                preQoSTestCheck2(doTP, connectTime, trigger);
            }
        }
    }

    /**
     * Starts export timer
     *
     * @param fromFailedExport
     *        True if this timer is rescheduled after failed export
     *
     * @param forceStart
     *        The export timer fires immediately
     */
    static void startExportTimer(final boolean fromFailedExport, final boolean forceStart) {
        synchronized (exportTimerLock) {
            try {
                // The old timer is cancelled and replaced with a new Timer first, because a
                // cancelled java.util.Timer cannot schedule again. Nothing is scheduled when
                // export is disabled or the reset failed.
                if (resetExportTimer() && SdkState.getConfig().exportEnabled) {
                    // Converts the export frequency from minutes to ms. Example: 60 minutes gives
                    // 60 * 60 * 1000 = 3600000 ms between runs.
                    int exportTimerInMs = SdkState.getConfig().exportFrequency * 60 * 1000;
                    // Only the first run uses this delay. Later runs follow the fixed period. A
                    // forced start gives 0.
                    long initDelay = computeExportDelay(fromFailedExport, forceStart);
                    SdkLogger.logInfo(LOG_TAG, "Start export timer in " + String.valueOf(initDelay / 1000) + "s");
                    // "!forceStart & true" equals !forceStart. A forced start makes the first run
                    // call exportDatabase(true, false, false), and a normal start makes it call
                    // exportDatabase(false, false, true), which selects the offset interval in
                    // isExportDue.
                    scheduledExportFlag = !forceStart & true;
                    forcedExport = forceStart;
                    SdkState.getExportTimer()
                              .schedule(new TimerTask() {
                                  @Override
                                  public void run() {
                                      try {
                                          exportDatabase(forcedExport, false, scheduledExportFlag);
                                          // Both one-shot flags are cleared after the first run,
                                          // so every later periodic run calls
                                          // exportDatabase(false, false, false).
                                          if (scheduledExportFlag) {
                                              scheduledExportFlag = false;
                                          }
                                          if (forcedExport) {
                                              forcedExport = false;
                                          }
                                      } catch (Exception e) {
                                          SdkLogger.logThrowable(LOG_TAG, "Error starting Export Timer", e);
                                      }
                                  }
                              }, initDelay, exportTimerInMs);
                }
            } catch (IllegalStateException e) {
                // Timer.schedule throws IllegalStateException when the timer was already
                // cancelled, for example by a concurrent reset. The schedule is then skipped and
                // logged.
                SdkLogger.logThrowable(LOG_TAG, "Can't schedule Export Timer", e);
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Can't schedule Export Timer: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Starts the Data Collection Timer, ticking once per second.
     */
    private static void startDataCollectionTimer(final boolean shouldDoTPTest,
                                                 final boolean shouldDoSRTest,
                                                 final long initialDelay) {
        // The counter is seeded with the delay in seconds, so the first tick lands on a multiple
        // of the interval that set the delay. Example: with an initial delay of 300000 ms,
        // tickCount starts at 300, and with a throughput frequency of 300 the first tick runs a
        // throughput test.
        tickCount = (int) (initialDelay / 1000);
        SdkState.getDataCollectionTimer()
                  .schedule(new TimerTask() {
                      @Override
                      public void run() {
                          try {

                              // cap our ticks
                              if (tickCount == Integer.MAX_VALUE - 1) {
                                  // Wraps to 0 before the value can reach Integer.MAX_VALUE, so
                                  // the modulo checks below stay non-negative.
                                  tickCount = 0;
                              }

                              // throughput + ping test
                              if (shouldDoTPTest) {
                                  // When throughput tests are enabled they take precedence. On a
                                  // tick that is a multiple of both frequencies, only the
                                  // throughput cycle runs. Example: frequencies of 300 and 60 run
                                  // server response at 60, 120, 180 and 240 and throughput at 300.
                                  if (tickCount % SdkState.getConfig().throughputFrequency == 0) {
                                      runTestsLocked(true, 0, LocationEventType.OnThroughputTimer);
                                  } else if (shouldDoSRTest && tickCount % SdkState.getConfig().serverResponseFrequency == 0) {
                                      runTestsLocked(false, 0, LocationEventType.OnServerResponseTimer);
                                  }
                              } else {
                                  // just ping test
                                  if (shouldDoSRTest && tickCount % SdkState.getConfig().serverResponseFrequency == 0) {
                                      // With throughput disabled, only the server response
                                      // frequency is checked.
                                      runTestsLocked(false, 0, LocationEventType.OnServerResponseTimer);
                                  }
                              }

                              // Incremented after the checks, so tick 0 counts as a multiple of
                              // every frequency.
                              tickCount++;
                          } catch (Exception e) {
                              SdkLogger.logThrowable(LOG_TAG, "Error inside data collection loop", e);
                          }

                      }
                  }, initialDelay, 1000);

    }

    /**
     * Resets the tick count and timer and schedules the tests again.
     */
    static void resetAndRestart(LocationEventType trigger,
                                long connectTime) {
        synchronized (timerLock) {
            try {
                if (SdkState.isRunning()) {

                    SdkLogger.logInfo(LOG_TAG, "Resetting timers and execution loop. Likely from connection change.");
                    // The timer is rebuilt before tests are scheduled again. If it could not be
                    // rebuilt (OutOfMemoryError), no tests are scheduled.
                    if (stopDataCollectionTimer()) {
                        scheduleTests(trigger, connectTime);
                    }
                }
            } catch (Exception e) {
                SdkLogger.logCoded(190, LOG_TAG, "Error in resetandRestart()", e);
            }

        }
    }

    static void scheduleTests(LocationEventType trigger,
                              long connectTime) {
        // An invalid clock stops the SDK inside checkTimeValid and leaves nothing scheduled. This
        // method does not cancel an existing timer, which is why resetAndRestart stops it first.
        if (checkTimeValid()) {

            boolean runTestsNow = false;
            long delay = 0;
            // Start, export, connection change and location change run a test cycle at once with
            // throughput allowed, using the caller's connection time.
            if (trigger.equals(LocationEventType.OnStart) || trigger.equals(LocationEventType.OnExport)
                || trigger.equals(LocationEventType.ConnectionChange)
                || trigger.equals(LocationEventType.LocationChange)) {
                runTestsLocked(true, connectTime, trigger);
                runTestsNow = true;
            }

            // dataUsageData reflects the throughput test flag and wifiData the server response
            // test flag. With both off, no timer is started.
            boolean dataUsageData = SdkState.getConfig().throughputTestEnabled;
            boolean wifiData = SdkState.getConfig().serverResponseTestEnabled;

            if (dataUsageData || wifiData) {

                // if we just ran tests delay the first data collection
                if (runTestsNow) {
                    // After an immediate test cycle, the timer starts after the shortest enabled
                    // interval, so the next tick does not repeat the test at once. Without an
                    // immediate test the delay stays 0, tickCount starts at 0, and the first tick
                    // runs a test.
                    long throughputInterval;
                    if (dataUsageData && wifiData) {
                        // use the smallest interval between throughput and ping
                        // tests
                        if (SdkState.getConfig().serverResponseFrequency >= SdkState.getConfig().throughputFrequency) {
                            // Uses the smaller of the two frequencies. Example: throughput 900 s
                            // and server response 300 s give 300.
                            throughputInterval = SdkState.getConfig().throughputFrequency;
                        } else {
                            throughputInterval = SdkState.getConfig().serverResponseFrequency;
                        }
                    } else if (dataUsageData) {
                        throughputInterval = SdkState.getConfig().throughputFrequency;
                    } else {
                        throughputInterval = SdkState.getConfig().serverResponseFrequency;
                    }

                    // Converts seconds to ms. Example: 300 s gives a delay of 300000 ms, which
                    // startDataCollectionTimer turns back into a starting tick of 300.
                    delay = throughputInterval * 1000;
                }

                startDataCollectionTimer(dataUsageData, wifiData, delay);
            }
        }
    }

    /**
     * Stops the Data Collection Timer and cancels all collection tasks.
     */
    private static boolean stopDataCollectionTimer() {
        boolean returnVal = false;
        synchronized (timerLock) {

            // The counter is reset even when there is no timer to cancel.
            tickCount = 0;

            try {
                if (SdkState.getDataCollectionTimer() != null) {
                    // A cancelled Timer cannot be reused, so it is purged and replaced by a fresh
                    // one that scheduleTests can use.
                    SdkState.getDataCollectionTimer().cancel();
                    SdkState.getDataCollectionTimer().purge();
                    SdkState.setDataCollectionTimer(new Timer());
                }
            } catch (OutOfMemoryError e) {
                // If the new Timer cannot be allocated, false is returned and resetAndRestart does
                // not reschedule.
                return returnVal;
            }
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * Stops and resets the export timer
     */
    static boolean resetExportTimer() {
        synchronized (exportTimerLock) {
            try {
                // Cancel, purge and replace, as in stopDataCollectionTimer. A null timer is left
                // as it is and still counts as success.
                if (SdkState.getExportTimer() != null) {
                    SdkState.getExportTimer().cancel();
                    SdkState.getExportTimer().purge();
                    SdkState.setExportTimer(new Timer());
                }
            } catch (OutOfMemoryError e) {
                return false;
            }
            return true;
        }
    }

    /*
     * Run basic checks to make sure conditions are right for running the QOS
     * test.
     */
    private static void preQoSTestCheck2(final boolean doTpTest,
                                         long requestQOSTimestamp,
                                         LocationEventType trigger) {

        // On a mobile connection with several SDKs installed, only the SDK whose state manager is
        // active runs tests. recordPassiveTest applies the same rule.
        if ((SdkState.getConnectionType() == NetworkType2.Mobile.getRepNumber()
                || SdkState.getConnectionType() == NetworkType2.MobileRoaming.getRepNumber())
            && SdkPreferences.isMultiSdkInstalled(SdkState.getContext())
            && !SdkPreferences.getStateManager(SdkState.getContext()).isActive()) {

            return;
        }

        SdkLogger.logInfo("Processing Connection", "Do TP: " + doTpTest + ", Trigger: " + trigger.toString());

        try {
            // No tests run while an export or archive is in progress. An error while reading the
            // flags is logged and the check continues.
            boolean midExport = SdkState.isExporting();
            boolean midArchive = SdkState.isArchiving();

            if (midExport || midArchive) {
                SdkLogger.logInfo(LOG_TAG, "Exit because of: midExport= " + midExport + " midArchive= " + midArchive);
                return;
            }
        } catch (Exception e) {
            SdkLogger.logWarning(LOG_TAG, "Unexpected error in preQoSTestCheck while checking export/archive flags");
        }

        synchronized (qosLock) {
            try {
                // Before any test, a true result from checkDatabaseSize on TNData only marks an
                // export as pending and skips the test.
                SdkLogger.logInfo(LOG_TAG, "Processing QOS request");

                /* Check Export */
                if (DatabaseUtilities.checkDatabaseSize(SdkState.getContext(), "TNData")) {
                    // tell system to export
                    PreferenceHelper.setPendingExport(SdkState.getContext(), true);
                    return;
                }

                long requestQOSTimestamp1 = System.currentTimeMillis();

                // Check storage limit size
                if (!StorageStats.isAllowed(false, requestQOSTimestamp1)) {
                    // Above the storage limit the SDK stops without a passive test, and no test
                    // runs.
                    stopSdk(false, false);
                    return;
                }

                // Timer ticks pass 0, which means "now". Triggers from connection events keep
                // their own connection time.
                if (requestQOSTimestamp == 0) {
                    requestQOSTimestamp = requestQOSTimestamp1;
                }

                long qosStartTime = UtilityFunctions.toSeconds(requestQOSTimestamp);

                // Device info is checked first, which may insert a device row or repair the device
                // id before any QoS row refers to it.
                checkDeviceInfo(qosStartTime, false);

                // update the connection info if it has changed
                if (!isConnectionSame()) {
                    // When the current connection differs from the last stored one, only new
                    // connection info is broadcast and no test runs on this call.
                    refreshConnectionInfo();
                } else {
                    runQosTests(new DataInserter(), doTpTest, trigger, requestQOSTimestamp);
                    SdkLogger.logInfo(LOG_TAG,
                                   (ConnectionInformation.isOnWifi(SdkState.getContext()) ? "Wifi AP"
                                    : ConnectionInformation.isOnMobile(SdkState.getContext()) ? "Mobile AP"
                                    : "Unknown Connection") + " : connection processed");
                }
            } catch (Exception e) {
                SdkLogger.logCoded(190, LOG_TAG, "Error in preQoSTestCheck()" + e.getMessage(), e);
            }
        }
    }

    private static void refreshConnectionInfo() {
        // Builds connection info from the current connectivity state at the current time and
        // broadcasts it through ConnectivityReceiver.
        final NetworkInfo2 connInfo = ConnectivityReceiver.createConnectionInfo(SdkState.getContext(),
                System.currentTimeMillis(), ConnectionInformation.getConnectivityState(SdkState.getContext()));

        ConnectivityReceiver.broadcastConnectionInfo(SdkState.getContext(), connInfo);
    }

    /**
     * Records device info when the device table is empty or a new row is
     * forced; otherwise makes sure the device id is valid.
     *
     * @param timeStamp
     *            The Device Info's entry timestamp.
     * @param fromEntry
     *            Forces a new device info row.
     */
    static void checkDeviceInfo(long timeStamp,
                                boolean fromEntry) {
        synchronized (deviceInfoLock) {
            SdkLogger.logInfo(LOG_TAG, "check if should insert device info   ");
            // A new device row is written when the table is empty or the caller forces it.
            // archiveOnTechChange supplies the tech id and may archive or clear the database as a
            // side effect. Otherwise only the device id is validated.
            if (DatabaseUtils.isTableEmpty(DeviceTable.tableName) || fromEntry) {
                DataInserter.insertDeviceData(archiveOnTechChange(SdkState.getContext(), timeStamp), timeStamp);
            } else if (!ensureDeviceId()) {
                SdkLogger.logInfo(LOG_TAG + " exportDb()", "Device Id Could not be updated properly.");
            }
        }
    }

    /**
     * Checks whether the received connection info warrants an insert and
     * stores it as the last connection info.
     *
     * @param connInfo
     *        The information from the connection, or null to read it
     * @param fromConnectionChange
     *        Whether this is called from a connection change
     *
     * @return True if a new connection row was inserted, false otherwise
     */
    private static boolean checkConnectionInfo(final long unixTimeStampInMilliSeconds,
                                               final boolean fromConnectionChange,
                                               final NetworkInfo2 connInfo,
                                               final boolean fromStart,
                                               final boolean fromConnReceiver) {
        synchronized (connectionInfoLock) {
            // check for sim changes
            long unixTimeStampInSeconds = UtilityFunctions.toSeconds(unixTimeStampInMilliSeconds);
            // Within the lock, first converts the ms stamp to seconds: a SIM or technology change
            // means archiveOnTechChange already archived or cleared the database, so no row is
            // inserted here.
            if (hasSimChanged(SdkState.getContext(), unixTimeStampInSeconds)) {
                return false;
            }

            // archiveOnSimChange takes ms, while hasSimChanged above takes seconds. A data SIM
            // change also ends the check without an insert.
            if (archiveOnSimChange(SdkState.getContext(), unixTimeStampInMilliSeconds)) {
                return false;
            }

            SdkLogger.logInfo(LOG_TAG,
                           "In checkIfShouldInsertConnectionInfo(): " +
                                   "FromConnectionChange - " + fromConnectionChange);

            boolean connectionEmpty = DatabaseUtils.isTableEmpty(ConnectionTable.TABLE_NAME);

            // Inserts only for a connection change or an empty table, and never while another
            // first insert is in progress. This method sets that flag but never clears it.
            if ((fromConnectionChange || connectionEmpty) && !SdkState.isInsertingFirstConnection()) {

                if (connectionEmpty) {
                    SdkState.setInsertingFirstConnection(true);
                }
                // The shared last connection time only moves forward.
                if (SdkState.getLastConnectionTime() <= unixTimeStampInMilliSeconds) {
                    SdkState.setLastConnectionTime(unixTimeStampInMilliSeconds);
                }

                // Without supplied info, the connection is read from the current state at the
                // given time.
                if (connInfo == null) {

                    final NetworkType2 networkType = ConnectionInformation.getConnectivityState(SdkState.getContext());
                    SdkState.setLastConnectionInfo(ConnectivityReceiver.createConnectionInfo(SdkState.getContext(),
                            unixTimeStampInMilliSeconds, networkType));
                } else {
                    SdkState.setLastConnectionInfo(connInfo);
                }

                if (fromConnectionChange || connectionEmpty || SdkState.isInsertingFirstConnection()) {

                    // ConnectivityReceiver's record is updated only for a strictly newer time, so
                    // repeated inserts at the same stamp keep the first values.
                    if (ConnectivityReceiver.getLastConnectionTime() < unixTimeStampInMilliSeconds) {
                        ConnectivityReceiver.setLastConnection(unixTimeStampInMilliSeconds,
                                                               SdkState.getLastConnectionInfo().getCellId(),
                                                               SdkState.getLastConnectionInfo().getLocationAreaCode(),
                                                               SdkState.getLastConnectionInfo().getTechnology(),
                                                               SdkState.getLastConnectionInfo().getPci(),
                                                               SdkState.getLastConnectionInfo().getBsic(),
                                                               SdkState.getLastConnectionInfo().getConnectionType());
                    }

                    // The stored last connection info is inserted with the fromStart and
                    // fromConnReceiver flags passed through, and true is returned.
                    DataInserter.insertConnectionData(SdkState.getLastConnectionInfo(),
                                                  unixTimeStampInMilliSeconds,
                                                  fromStart,
                                                  fromConnReceiver);
                    return true;
                }
                return false;

            }

            return false;
        }
    }

    /**
     * Stops the recording of QoS results.
     */
    static void pauseQos() {
        // Set first so QosUpdateTask drops results at once. Sending is then paused, the two named
        // test tasks are cancelled and the result receiver is removed. resumeQos undoes each step
        // in reverse.
        qosPaused = true;
        ReportSender.pause();
        NetworkState.setActive(true);
        ReportSender.cancelTask("THROUGHPUT_TEST");
        ReportSender.cancelTask("SERVER_RESPONSE_TEST");
        // The unregister runs only when the receiver is registered, so repeated pauses are
        // harmless.
        if (qosReceiverRegistered && qosUpdateReceiver != null) {
            LocalBroadcaster.getInstance(SdkState.getContext())
                            .unregisterReceiver(qosUpdateReceiver);
            qosReceiverRegistered = false;
        }
    }

    /**
     * Allows the recording of QoS and ADU results again.
     */
    static void resumeQos() {
        qosPaused = false;

        NetworkState.setActive(false);
        ReportSender.resume();

        // The flag keeps a single registration, so several resume calls do not add duplicate
        // receivers.
        if (!qosReceiverRegistered) {
            IntentFilter qosFilter = new IntentFilter(DefaultSettings.getQosResultAction());
            LocalBroadcaster.getInstance(SdkState.getContext())
                            .registerReceiver(qosUpdateReceiver, qosFilter);
            qosReceiverRegistered = true;
        }
    }

    /**
     * Runs a QOS test depending on the connection and configuration, or records
     * a passive test.
     *
     * @param insertInto
     *        The dataInserter to insert the information obtained by the runner.
     * @param doTpTest
     *        Does TP tests
     * @param trigger
     *        The trigger
     */
    private static void runQosTests(final DataInserter insertInto,
                                    final boolean doTpTest,
                                    LocationEventType trigger,
                                    long requestTestTimestamp) {
        // Tests need a usable location and a valid clock. If either fails, nothing is recorded,
        // not even a passive test.
        if (hasLocationForQos() && checkTimeValid()) {
            // The signal readings are taken once and shared by whichever test or passive record
            // follows.
            Bundle signalBundle = ConnectionInformation.getSignalBundle(SdkState.getContext(),
                    NetworkType2.fromRepNumber(SdkState.getConnectionType()), SdkState.getSignalStrength());
            boolean inPassiveMode = SdkState.getConfig().passiveTestEnabled;

            SdkLogger.logInfo(LOG_TAG,
                           "run actual QOS tests:  inPassiveMode " + inPassiveMode + "Trigger: "
                                   + trigger.toString() + " Do TP: " + doTpTest);

            // Location-change triggers are counted by NetworkFilter. When it refuses, the trigger
            // is dropped without any record.
            if (trigger.equals(LocationEventType.LocationChange)
                && !NetworkFilter.incrementAndCheckCount(SdkState.getContext(), doTpTest)) {
                return;
            }

            int connId = getConnectionId();

            // Passive mode always records a passive test. Otherwise Wi-Fi, mobile and other
            // connections each choose between an active test and a passive record.
            if (inPassiveMode) {
                recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
            } else if (ConnectionInformation.isOnWifi(SdkState.getContext())) {
                // If connecting to wifi but no AP is found, record a passive test
                if (!UtilityFunctions.isWifiStatePermissionCached() && ConnectionInformation.getBssid(SdkState.getContext())
                        .equals(String.valueOf(TUException.getHalfNotSetValue()))) {
                    // Inside the Wi-Fi branch: when the Wi-Fi state permission is not cached and
                    // the BSSID reads as the half-not-set value, there is no known access point,
                    // so only a passive record is made. A captive portal is handled the same way.
                    recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
                } else {
                    if (UtilityFunctions.isOnCaptivePortal(SdkState.getContext(), false)) {
                        recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
                    } else {
                        if (trigger.equals(LocationEventType.ConnectionChange) && Logger.isLoggingEnabled(SdkState.getContext())) {
                            Logger.onStart();
                        }
                        // Check the doTP
                        if (doTpTest) {
                            if (SdkState.getConfig().throughputTestOverWifi) {
                                // The first argument is true on throughput branches and false on
                                // server response branches. Example: with doTpTest true,
                                // throughput over Wi-Fi off and server response over Wi-Fi on, a
                                // server response test is queued.
                                insertInto.queueThroughputTests(true, trigger.getCode(), requestTestTimestamp, signalBundle);

                            } else if (SdkState.getConfig().serverResponseTestOverWifi) {
                                insertInto.queueThroughputTests(false, trigger.getCode(), requestTestTimestamp, signalBundle);
                            } else {
                                recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
                            }
                        } else {

                            if (SdkState.getConfig().serverResponseTestOverWifi) {
                                insertInto.queueThroughputTests(false, trigger.getCode(), requestTestTimestamp, signalBundle);
                            } else {
                                recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
                            }
                        }

                    }
                }

            } else if (ConnectionInformation.isOnMobile(SdkState.getContext())) {

                // For tests triggered by connection changes, check if the test
                // is enabled for cellular networks
                if (trigger.equals(LocationEventType.ConnectionChange)) {
                    // Inside the mobile branch: connection-change and location-change triggers run
                    // a mobile test only when their configuration flag is on. When the flag is
                    // off, nothing is recorded. Other triggers always run one.
                    if (SdkState.getConfig().qosTestOnConnectivityChange) {
                        runMobileTest(insertInto, doTpTest, trigger, requestTestTimestamp, signalBundle);
                    }

                    // For tests triggered by location changes, check if the
                    // test is enabled for mobile networks
                } else if (trigger.equals(LocationEventType.LocationChange)) {
                    if (SdkState.getConfig().qosTestOnLocationChange) {
                        runMobileTest(insertInto, doTpTest, trigger, requestTestTimestamp, signalBundle);
                    }
                } else {
                    runMobileTest(insertInto, doTpTest, trigger, requestTestTimestamp, signalBundle);
                }
            } else {
                // Neither Wi-Fi nor mobile: only a passive test is recorded.
                recordQosTest(requestTestTimestamp, false, trigger, connId, signalBundle);
            }
        }

    }

    /**
     * Runs a Mobile test. If doTP is true and enabled, runs a throughput test,
     * otherwise a ping test if enabled, otherwise records a passive test.
     *
     * @return True if a test was queued
     */
    private static boolean runMobileTest(final DataInserter insertInto,
                                         final boolean doTP,
                                         LocationEventType trigger,
                                         long requestTestTimestamp,
                                         final Bundle signalStrengthInfo) {
        // Throughput needs both the cellular throughput flag and doTP. Otherwise a server response
        // test is queued if enabled, and otherwise a passive test is recorded with a freshly
        // resolved connection id.
        boolean submitted = false;
        SdkLogger.logInfo(LOG_TAG, "run mobile test  doTP  " + doTP);

        // Check doTP and Mobile Throughput
        if (SdkState.getConfig().throughputOverCellularEnabled && doTP) {
            submitted = insertInto.queueThroughputTests(true, trigger.getCode(), requestTestTimestamp, signalStrengthInfo);
        } else {
            // Check if Mobile Ping
            if (SdkState.getConfig().serverResponseOverCellularEnabled) {
                submitted = insertInto.queueThroughputTests(false, trigger.getCode(), requestTestTimestamp, signalStrengthInfo);
            } else {
                recordQosTest(requestTestTimestamp, false, trigger, getConnectionId(), signalStrengthInfo);
            }
        }

        // True only when a test was queued. A passive record returns false. runQosTests ignores
        // the value.
        return submitted;
    }

    /**
     * Records a passive test from the main thread.
     */
    private static void recordQosTest(long currentTimeInMillis,
                                      boolean passedTP,
                                      LocationEventType trig,
                                      int connid,
                                      final Bundle signalStrengthInfo) {
        // Passes fromMainThread as true, so recordPassiveTest pauses QoS around the insert. The
        // test is never marked as a throughput test.
        recordPassiveTest(currentTimeInMillis, false, passedTP, trig, true, connid, signalStrengthInfo);
    }

    /**
     * Inserts a passive test into the db.
     *
     * @param currentTimeInMillis
     *        The epoch time in milliseconds for the test
     * @param tpOccurred
     *        Whether to record that this passive test was a tp test
     * @param testPassed
     *        Whether the test passed
     * @param trig
     *        The trigger of the test
     * @param fromMainThread
     *        Whether QoS recording is paused and resumed around the insert
     * @param connData
     *        The connection id of the test
     * @param signalStrengthInfo
     *        Signal strength information, read here when null
     */
    static void recordPassiveTest(final long currentTimeInMillis,
                                  final boolean tpOccurred,
                                  final boolean testPassed,
                                  LocationEventType trig,
                                  final boolean fromMainThread,
                                  final int connData,
                                  final Bundle signalStrengthInfo) {
        // Serializes passive inserts, so the ordering check against lastPassiveTestTime and its
        // update cannot interleave.
        synchronized (passiveLock) {
            if ((SdkState.getConnectionType() == NetworkType2.Mobile.getRepNumber()
                    || SdkState.getConnectionType() == NetworkType2.MobileRoaming.getRepNumber())
                    && SdkPreferences.isMultiSdkInstalled(SdkState.getContext())
                    && !SdkPreferences.getStateManager(SdkState.getContext()).isActive()) {
                return;
            }
            SdkLogger.logInfo(LOG_TAG, "Processing passive insert: " + trig.name());
            // No location means no record and no pause. Everything below needs coordinates for the
            // location string.
            if (hasLocationForQos()) {
                final double lat = GoogleLocationService.getLatitude();
                final double lon = GoogleLocationService.getLongitude();
                final String locationString = LocationReceiver.formatLocation(lat,
                                                                              lon,
                                                                              GoogleLocationService.getAltitude(),
                                                                              GoogleLocationService.getAccuracy(),
                                                                              GoogleLocationService.getLocationTime());

                // Stop sending datarequests
                if (fromMainThread) {
                    // Inside the fromMainThread check, before the drop checks below: QoS is paused
                    // so no active result is inserted meanwhile. Every path below resumes before
                    // returning.
                    pauseQos();
                }

                // A passive test needs a connection row to go with it.
                if (DatabaseUtils.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                    // Inside the empty connection table branch: the passive test is dropped, since
                    // it needs a connection row to go with it.
                    SdkLogger.logInfo(LOG_TAG,
                                   "PassiveTest Dropped - Conn table is empty and therefore the test is abandoned.");
                } else if (!NetworkFilter.isPassiveTestDue(SdkState.getContext(),
                        UtilityFunctions.toSeconds(System.currentTimeMillis()))) {
                    // Inside the branch where NetworkFilter does not report a passive test due at
                    // the current second: the test is abandoned.
                    SdkLogger.logInfo(LOG_TAG, "PassiveTest NOT passed network test and is therefore abandoned.");
                } else if (currentTimeInMillis < lastPassiveTestTime) {
                    // Inside the ordering branch: tests stamped earlier than the last accepted one
                    // are dropped, while an equal stamp passes.
                    SdkLogger.logInfo(LOG_TAG,
                                   "PassiveTest NOT passed due to wrong ordering of passive tests and therefore it is abandoned");
                } else {

                    // Updated before the trigger-specific checks below, so a test dropped there
                    // still advances the ordering stamp.
                    lastPassiveTestTime = currentTimeInMillis;

                    long txBytes, rxBytes, txPackets, rxPackets, scts, ects;

                    try {
                        // Grab our data usage data as of this moment.
                        txBytes = TrafficStats.getTotalTxBytes();
                        // These are device-wide totals at this moment. If any read throws, all
                        // four fall back to the not-set value.
                        rxBytes = TrafficStats.getTotalRxBytes();
                        txPackets = TrafficStats.getTotalTxPackets();
                        rxPackets = TrafficStats.getTotalRxPackets();
                    } catch (Exception e) {
                        txBytes = TUException.getNotSetValue();
                        rxBytes = TUException.getNotSetValue();
                        txPackets = TUException.getNotSetValue();
                        rxPackets = TUException.getNotSetValue();
                    }

                    // the start and end times both equal currentTimeInMillis in
                    // seconds
                    scts = UtilityFunctions.toSeconds(currentTimeInMillis);
                    // The start and end are the same second, so a passive test has zero duration.
                    ects = scts;

                    // read the signal strength info if none was passed
                    Bundle signalBundle = signalStrengthInfo;
                    // Callers such as ArchiveDatabaseTask and StopSdkTask pass null, so the signal
                    // is read here from the current connection type.
                    if (signalStrengthInfo == null) {
                        signalBundle = ConnectionInformation.getSignalBundle(SdkState.getContext(),
                                NetworkType2.fromRepNumber(SdkState.getConnectionType()), SdkState.getSignalStrength());
                    }

                    final QosContainer qosContainer = new QosContainer(connData,
                                                                       tpOccurred,
                                                                       scts,
                                                                       ects,
                                                                       testPassed,
                                                                       txBytes,
                                                                       rxBytes,
                                                                       txPackets,
                                                                       rxPackets,
                                                                       trig.getCode(),
                                                                       signalBundle.getInt(StringKeys.getRssi()),
                                                                       signalBundle.getInt(StringKeys.getRsrp()),
                                                                       signalBundle.getInt(StringKeys.getRsrq()),
                                                                       signalBundle.getInt(StringKeys.getRssnr()),
                                                                       signalBundle.getInt(StringKeys.getCqi()),
                                                                       signalBundle.getInt(StringKeys.getTa()),
                                                                       signalBundle.getInt(StringKeys.getLinkSpeed()),
                                                                       locationString);

                    // Connection change, start and export tests must carry exactly the last
                    // connection time, because they belong to that connection's row. A
                    // location-change test is dropped only when older. Example: with the
                    // connection at 5000 ms, a location test at 4000 is dropped and one at 6000 is
                    // kept.
                    if (trig == LocationEventType.ConnectionChange || trig == LocationEventType.OnStart
                        || trig == LocationEventType.OnExport) {
                        if (SdkState.getLastConnectionTime() != currentTimeInMillis) {
                            SdkLogger.logWarning(LOG_TAG,
                                           "Dropping passsive test - QOS ts: " + String.valueOf(currentTimeInMillis)
                                                   + " Conn SCTS: "
                                                   + String.valueOf(SdkState.getLastConnectionTime()));
                            if (fromMainThread) {
                                resumeQos();
                            }
                            return;
                        }
                    } else if (trig == LocationEventType.LocationChange) {
                        if (SdkState.getLastConnectionTime() > currentTimeInMillis) {
                            SdkLogger.logWarning(LOG_TAG,
                                           "Dropping passsive QOS location test - QOS ts: " + String.valueOf(currentTimeInMillis)
                                                   + " Conn SCTS: "
                                                   + String.valueOf(SdkState.getLastConnectionTime()));
                            if (fromMainThread) {
                                resumeQos();
                            }
                            return;
                        }
                    }

                    SdkLogger.logInfo(LOG_TAG, "About to insert a passive QOS test triggered by: " + trig.name());

                    // Known storage stats (zero or more) allow an immediate insert, after which
                    // notifyQosSubmitted invalidates and re-reads them.
                    if (SdkState.getStorageStats() >= 0) {
                        DataInserter.insertQosData(qosContainer, true, fromMainThread);
                        notifyQosSubmitted();
                    } else
                        // If the storage stats aren't available, read them
                        // before putting the test in the DB
                        if (trig == LocationEventType.ConnectionEnd
                        || trig == LocationEventType.ExportStart
                        || Build.VERSION.SDK_INT > 25) {
                        // Connection end and export start triggers, and any device above API 25,
                        // insert without stats. Otherwise the worker first reads the stats and
                        // then inserts, so that insert happens after this method has returned and
                        // resumed QoS.
                        DataInserter.insertQosData(qosContainer, true, fromMainThread);
                    } else {
                        try {
                            SdkState.getWorkerExecutor()
                                      .execute(new Runnable() {
                                          @Override
                                          public void run() {
                                              SdkState.setStorageStats(StorageStats.getStats());
                                              DataInserter.insertQosData(qosContainer, true, fromMainThread);
                                          }
                                      });
                        } catch (Exception e) {
                            SdkLogger.logThrowable(LOG_TAG, "Exception while submitting runnable to executor", e);
                        }
                    }

                    // Insert ADU record if passive tests are configured
                    if (SdkState.getConfig().shouldCollectApplicationDataUsage()
                        && UtilityFunctions.isLocationInRange(SdkState.getContext(), lat, lon)
                        && (trig != LocationEventType.ConnectionChange && trig != LocationEventType.OnStart
                            && trig != LocationEventType.OnExport)) {

                        // Inside the ADU condition: app data usage rows are added only for
                        // location, timer and other non-connection triggers recorded at an
                        // in-range location. They use the same second and connection id as the
                        // passive test.
                        SdkLogger.logInfo(LOG_TAG, "About to insert ADU triggered by: " + trig.name());
                        DataInserter.insertAppDataUsageRows(scts, connData, true, trig.getCode());
                    }

                    // Called after every passive test that was inserted or queued.
                    NetworkFilter.isIntervalElapsed(SdkState.getContext(), scts);
                }
                if (fromMainThread) {
                    // Runs at the end of the location branch, after all drop checks.
                    resumeQos();
                }
            }
        }
    }

    /**
     * Returns the cid of the most recent connection.
     */
    static int getConnectionId() {
        synchronized (connectionIdLock) {

            int retVal = -1;

            int sdkCid = SdkState.getConnectionId();
            // The largest connection id stored in the table, or -1 when there is none.
            int retCid = ConnectionTable.getMaxConnectionId();

            // If nothing in sdk, use Greatest/latest in DB.
            if (sdkCid == -1) {
                if (retCid != -1) {
                    retVal = retCid;
                }
            } else {

                // The smaller id wins when both are set. Examples: SdkState -1 and table 7 give 7;
                // 5 and 7 give 5; 9 and 7 give 7; 5 and -1 give -1, because 5 < -1 fails and the
                // table value -1 is kept.
                if (sdkCid < retCid) {
                    retVal = sdkCid;
                } else {
                    if (retCid != -1) {
                        retVal = retCid;
                    }
                }
            }

            return retVal;
        }
    }

    /**
     * Checks whether the SDK version has been upgraded or downgraded and
     * handles that accordingly.
     */
    protected static boolean checkSdkVersionChange() {
        SdkLogger.logInfo(LOG_TAG, "Checking to see if app version has updated.");
        String updatingStatus = "";

        if (isUpgrade(SdkState.getContext())) {
            updatingStatus = "UPGRADE";
        } else if (isDowngrade(SdkState.getContext())) {
            updatingStatus = "DOWNGRADE";
        }

        if (updatingStatus.length() > 0) {
            SdkLogger.logDebug(LOG_TAG, "Handling SDK " + updatingStatus);

            // Inside the version change branch: a version change resets the databases. If that
            // fails, false stops the start in shouldStartSdk, and the stored version is not
            // updated, so the next start tries again.
            if (!DatabaseUtils.resetDatabases()) {
                return false;
            }
            // After a successful reset the current SDK version is stored, the TNATLogs logger
            // state is reset, and the device creation date is set to "0" so a new one is recorded.
            UtilityFunctions.setSdkVersion(SdkState.getContext(), ClientInfo.getSdkVersion());
            BaseLogger logFile = Logger.getLogger("TNATLogs");
            if (logFile != null) {
                logFile.setState(false, false);
            }
            // reset the device creation date so a new one is inserted
            SdkPreferences.writePref(SdkState.getContext(), "DeviceCreationDate", "0");
        }

        // Also true when the version did not change, in which case nothing is touched.
        return true;
    }

    /**
     * Stops all the receivers, listeners and timers.
     */
    static void stopSdk(final boolean doPassiveTest,
                        final boolean uninitializeSDK) throws TUException {

        // Lifecycle callbacks are removed even when the SDK was never initialized.
        ActivityBackgroundCheck.unregisterCallbacks(SdkState.getApplication(), SdkState.getLifecycleCallbacks());

        // A passive stop test is recorded only when asked for and the SDK is actually running.
        boolean insertPassiveTest = SdkState.isRunning() && doPassiveTest;
        if (SdkState.isInitialized()) {
            executeStop(insertPassiveTest, uninitializeSDK, true, false);
        }
    }

    protected static void executeStop(final boolean insertPassiveTest,
                                      final boolean uninitializeSDK,
                                      final boolean broadcastStop,
                                      final boolean isDBIssue) {
        try {
            // Uses the serial executor, so the stop runs after any queued initialization or start.
            SdkState.getSerialExecutor()
                      .execute(new StopSdkTask(insertPassiveTest, uninitializeSDK, broadcastStop, isDBIssue));
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error in executing stop.", e);
        }
    }

    /**
     * Stops the cell change listener.
     */
    private static void stopListeners() {

        try {
            SdkLogger.logInfo(LOG_TAG, "stop listener ");

            // Stop the listener for cell changes.
            if (SdkState.getPhoneStateListener() != null) {
                // Only the cell change listener is stopped here. The location services are removed
                // in StopSdkTask.
                SdkState.getPhoneStateListener().stopListening();
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error stopping listeners", e);
        }
    }

    /**
     * Stops all of the receivers and listeners that are in place while the SDK
     * runs.
     */
    private static void stopReceivers() {
        if (receiversRegistered) {
            // All unregistrations share one try block, so an exception skips the rest.
            // stopListeners and the flag reset below still run.
            try {
                SdkLogger.logInfo(LOG_TAG, "stop receivers  ");
                unregisterDkReceiver();

                unregisterExportReceiver();

                unregisterScreenReceiver();

                unregisterUnregistrationListener();

                // Stop listening to Wifi scan results.
                if (SdkState.getConfig().collectWifiScans && SdkState.getWifiScanReceiver() != null) {
                    // Inside the Wi-Fi scan check, which mirrors the registration condition: the
                    // scan receiver is removed.
                    SdkState.getContext().unregisterReceiver(SdkState.getWifiScanReceiver());
                }

                ConnectivityReceiver.unregister(SdkState.getContext());

                if (connectivityReceiverRegistered && connectivityReceiver != null) {
                    LocalBroadcaster.getInstance(SdkState.getContext())
                                    .unregisterReceiver(connectivityReceiver);
                    connectivityReceiverRegistered = false;
                }

                unregisterDscRefreshReceiver();

                unregisterArchiveReceiver();
            } catch (Exception e) {
                SdkLogger.logWarning(LOG_TAG, "Error stopping receivers");
            }

            stopListeners();
            // Cleared even after an error above, so the next start registers everything again.
            receiversRegistered = false;
        }
    }

    /**
     * Export if configured and on appropriate connection type.
     */
    static boolean shouldExport(final boolean force,
                                final boolean fromStart,
                                final boolean firstTimerStart) {
        synchronized (archiveLock) {
            boolean shouldExport = false;
            // Forcing skips the due-time check but not the data check.
            if (isExportDue(fromStart, firstTimerStart) || force) {
                boolean isQoSEmpty = DatabaseUtils.isTableEmpty(QosTable.TABLE_NAME);
                // A non-empty archive file counts as exportable data even when the QoS table is
                // empty.
                File archiveFile = new File(SdkState.getContext().getFilesDir() + "/TEMPZIP.zip");

                boolean connectedToWifi = ConnectionInformation.isOnWifi(SdkState.getContext());
                boolean connectedToMobile = ConnectionInformation.isOnMobile(SdkState.getContext());

                SdkLogger.logInfo(LOG_TAG + "-shouldExport",
                               "isQoSEmpty: " + String.valueOf(isQoSEmpty) + ", Wifi:"
                                       + String.valueOf(connectedToWifi) + ", Mobile: "
                                       + String.valueOf(connectedToMobile));

                // Is there an export or archive available
                boolean exportAvailable = false;
                if (!isQoSEmpty) {
                    SdkLogger.logInfo(LOG_TAG + "-shouldExport", "QOS for export are available.");
                    // Inside the non-empty QoS table branch: pending QoS rows alone make data
                    // available for export.
                    exportAvailable = true;

                } else if (archiveFile.exists() && archiveFile.isFile() && archiveFile.length() > 0) {
                    SdkLogger.logInfo(LOG_TAG + "-shouldExport", "Archive available for export.");
                    exportAvailable = true;
                }

                if (exportAvailable) {
                    // set the pending export state
                    PreferenceHelper.setPendingExport(SdkState.getContext(), true);
                    // Inside the data-available branch, after the pending flag is set: the pending
                    // export stays marked even when the connection forbids the export, so
                    // handleLiveConnection can force one on the next Wi-Fi connection. A forced
                    // export ignores the connection type.
                    if (force) {
                        shouldExport = true;
                    } else // Is the export allowed on this connection
                    if (connectedToWifi && SdkState.getConfig().exportOnWifi) {
                        // Inside the unforced case: an unforced export needs a Wi-Fi or cellular
                        // connection whose export flag is on.
                        shouldExport = true;
                    } else if (connectedToMobile && SdkState.getConfig().exportOnCellular) {
                        shouldExport = true;
                    } else {
                        SdkLogger.logInfo(LOG_TAG + "- shouldExport",
                                       "Export not allowed. " + "Wifi/Export:" + connectedToWifi
                                               + "/"
                                               + SdkState.getConfig().exportOnWifi
                                               + " Cell/Export:" + connectedToMobile
                                               + "/"
                                               + SdkState.getConfig().exportOnCellular);
                    }
                }
            }
            return shouldExport;
        }
    }

    /**
     * Check to see if it is time for a export.
     *
     * @param fromStart
     *        Indicates whether this call is from a start instead of a timer
     * @param firstTimerStart
     *        Indicates the first run of the export timer
     *
     * @return True if it is time to export
     */
    static boolean isExportDue(final boolean fromStart,
                               final boolean firstTimerStart) {
        boolean exportNow = true;
        // Measured from the last successful export. A stored 0 makes the elapsed time very large,
        // so an export is due.
        final long timeSinceLastExport = timeSinceExport(true);
        final long exportIntervalInMilliSeconds;

        // the initial interval is used after a failed export, on the first
        // export, on start and on the first timer run
        boolean failedExport = PreferenceHelper.isLastExportFailed(SdkState.getContext());
        boolean firstExport = PreferenceHelper.isFirstExport(SdkState.getContext());
        // The offset interval applies after a failed export, on the first export, on a start and
        // on the first timer run. All other runs use the regular frequency. Both are minutes
        // converted to ms, for example 30 becomes 1800000.
        if (failedExport || fromStart || firstExport || firstTimerStart) {
            exportIntervalInMilliSeconds = SdkState.getConfig().exportFrequencyOffset * 60 * 1000L;
        } else {
            exportIntervalInMilliSeconds = SdkState.getConfig().exportFrequency * 60 * 1000L;
        }

        // A zero interval means an immediate export
        if (!(exportIntervalInMilliSeconds == 0)) {
            // A zero interval means an immediate export. Otherwise the export is due once the
            // elapsed time reaches the interval multiplied by the grace multiplier.
            exportNow = timeSinceLastExport >= exportIntervalInMilliSeconds * DefaultSettings.getGraceMultiplier();
        }

        return exportNow;
    }

    /*
     * This method finds the time in ms since the last successful export or the
     * last export attempt.
     */
    private static long timeSinceExport(final boolean successful) {
        final long lastTimeInMilliSeconds;

        if (successful) {
            // Inside the successful branch: the last successful export stamp is used. The false
            // branch uses the last attempt, which exportDatabase stamps on every accepted request.
            lastTimeInMilliSeconds = PreferenceHelper.getLastExportTime(SdkState.getContext());
        } else {
            lastTimeInMilliSeconds = PreferenceHelper.getLastExportAttempt(SdkState.getContext());
        }

        return System.currentTimeMillis() - lastTimeInMilliSeconds;
    }

    /*
     * Determines the initial delay of the export timer.
     */
    private static long computeExportDelay(boolean failedTimer,
                                           boolean forceExport) {
        long exportDelayInMilliSeconds = 0;
        if (!forceExport) {
            // Inside the non-forced branch: the offset interval is used. A forced export keeps the
            // delay at 0.
            final long exportIntervalInMilliSeconds = SdkState.getConfig().exportFrequencyOffset * 60 * 1000L;
            if (failedTimer) {
                // after a failed export wait a full interval
                exportDelayInMilliSeconds = exportIntervalInMilliSeconds;
            } else {

                // Inside the not-failed branch: the delay is the rest of the offset interval since
                // the last attempt. Example: with a 30-minute offset (1800000 ms) and the last
                // attempt 600000 ms ago, the delay is 1200000 ms. With the last attempt 40 minutes
                // ago, the delay stays 0.
                final long timeSinceLastExport = timeSinceExport(false);
                if (timeSinceLastExport < exportIntervalInMilliSeconds) {
                    // run at the last export attempt plus the interval
                    exportDelayInMilliSeconds = exportIntervalInMilliSeconds - timeSinceLastExport;

                }
            }
        }
        return exportDelayInMilliSeconds;
    }

    /**
     * Exports the database when an export is due, queueing it while the SDK
     * runs.
     *
     * @param force
     *        Forces immediate export
     * @param fromStart
     *        Indicating that this request is from a start
     * @param isFirstTimerStart
     *        Indicating the first run of the export timer
     */
    static boolean exportDatabase(final boolean force,
                                  final boolean fromStart,
                                  final boolean isFirstTimerStart) {

        boolean exportRequested = false;
        synchronized (exportLock) {
            try {

                // Check if export is due
                if (!shouldExport(force, fromStart, isFirstTimerStart)) {
                    // A rejected request is reported through ExportTask.cancelExport and returns
                    // false.
                    ExportTask.cancelExport(false, fromStart, false);
                    SdkLogger.logInfo(LOG_TAG + " exportDb()", "Export request was rejected");
                    return exportRequested;
                }
                SdkLogger.logInfo(LOG_TAG + " exportDb()", "shouldExport: true");

                // Without a valid device id, nothing is exported and false is returned without a
                // cancel.
                if (ensureDeviceId()) {

                    // Inside the valid device id branch: the attempt stamp stored right after this
                    // is what computeExportDelay measures from on the next timer start.
                    long currentTime = System.currentTimeMillis();

                    // store the export attempt stamp
                    PreferenceHelper.setLastExportAttempt(SdkState.getContext(), currentTime);

                    // If the SDK is running, add to queue
                    if (SdkState.isRunning()) {
                        SdkLogger.logInfo(LOG_TAG, "Adding to Queue: Export Database at time: " + currentTime);

                        // Inside the running branch: a running SDK queues the export in
                        // ReportSender instead of exporting inline.
                        ReportSender.queueExport(new ExportTask(force, fromStart, isFirstTimerStart),
                                                 "EXPORT_DATABASE_DATA");
                    } else {

                        // Inside the not-running branch: the exporting flag is set and QoS paused
                        // before the tables are touched.
                        SdkState.setExporting(true);
                        // Lock all recordings
                        pauseQos();

                        long exportStartTime = UtilityFunctions.toSeconds(currentTime);

                        DatabaseUtils.isTimestampValid(exportStartTime);
                        // With an open connection, deleteBefore runs at the export start second.
                        // If it returns the not-set value, the export is cancelled and false
                        // returned.
                        if (ConnectionTable.hasOpenConnection()
                                && ConnectionTable.deleteBefore(exportStartTime) == TUException.getNotSetValue()) {
                            ExportTask.cancelExport(false, fromStart, false);
                            return exportRequested;
                        }

                        DatabaseUtils.refreshConfiguration(SdkState.getContext());

                        // The export is asynchronous, so the exporting flag is cleared as soon as
                        // this call returns. The result arrives later through the export complete
                        // broadcast.
                        DbExporter.exportDatabaseAsync(SdkState.getContext(),
                                          "TNData",
                                          SdkState.getDbHelper().getWritableDatabase(),
                                          SdkState.getDeploymentKey(),
                                          fromStart);
                        SdkState.setExporting(false);
                    }
                    // True means the export was queued or started, not that it finished.
                    exportRequested = true;
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG + " exportDb()", "Exception happened during export request", e);
                // Any exception clears the exporting flag and returns false.
                SdkState.setExporting(false);
                return exportRequested;
            }
        }

        return exportRequested;
    }

    /*
     * Makes sure that a valid device id exists. Returns true if the device id
     * was already valid or could be created.
     */
    static boolean ensureDeviceId() {
        boolean returnValue;
        try {

            String temp = DeviceTable.getDeviceId();
            // A stored id equal to the not-set value is replaced: all device rows are deleted, a
            // new row is inserted and the id is read again.
            if (temp != null && temp.equals(String.valueOf(TUException.getNotSetValue()))) {
                SdkLogger.logWarning(LOG_TAG, "Device id is error code");
                long currentTime = UtilityFunctions.toSeconds(System.currentTimeMillis());
                DatabaseUtilities.deleteAllRows(SdkState.getDbHelper().getWritableDatabase(), DatabaseConstants.DEVICE_TABLE_NAME);
                DataInserter.insertDeviceData(archiveOnTechChange(SdkState.getContext(), currentTime), currentTime);
                temp = DeviceTable.getDeviceId();
            }

            // A valid id is non-null, non-empty and not the not-set value. Surplus device rows are
            // then trimmed and true returned.
            if (temp != null && !temp.equals("") && !temp.equals(String.valueOf(TUException.getNotSetValue()))) {
                trimConnectionTable();
                returnValue = true;
            } else {
                SdkLogger.logWarning(LOG_TAG, "Device id has wrong format2");
                // Otherwise the id is rebuilt from the current tech id, and the result of
                // setDeviceId is returned after trimming.
                returnValue = DeviceTable.setDeviceId(archiveOnTechChange(SdkState.getContext(),
                        UtilityFunctions.toSeconds(System.currentTimeMillis())));
                trimConnectionTable();
            }

        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Exception checking for proper device ID", e);
            // Any exception counts as an invalid id, so exports and archives that depend on this
            // are skipped.
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Deletes the oldest device rows until at most one is left.
     */
    private static void trimConnectionTable() {
        SQLiteDatabase db = DatabaseUtils.getDatabase();

        // Works on the device table. The oldest row by _id is deleted until one remains, or until
        // a delete fails, which ends the loop. Example: three rows lead to two deletions.
        while (DatabaseUtilities.getRowCount(db, DatabaseConstants.DEVICE_TABLE_NAME) > 1
                && DatabaseUtils.deleteOldestRow(DeviceTable.tableName, "_id")) {
        }
    }

    /**
     * Checks whether a QoS test is timely (within the connection and test
     * timing).
     *
     * @param qosStartTimeInSeconds
     *        The start time of the test
     * @param testTrigger
     *        The trigger code
     */
    static boolean isTestWithinWindow(long qosStartTimeInSeconds,
                                      int testTrigger) {
        boolean isTestAllowed = false;

        long minConnTime = ConnectionTable.getMinTimestamp();
        // The test must not start before the earliest connection timestamp. With no connections,
        // it is rejected.
        if (minConnTime != TUException.getNotSetValue() && qosStartTimeInSeconds >= minConnTime) {
            long qosEntryTime = QosTable.getLastTestStart();
            // Inside the earliest-connection check: with no earlier test, any test is allowed. A
            // test that starts before the last recorded test falls through and is rejected.
            if (qosEntryTime == TUException.getNotSetValue()) {
                isTestAllowed = true;
            } else if (qosStartTimeInSeconds >= qosEntryTime) {
                int lastQosTrigger = QosTable.getLastQosTrigger();
                if (lastQosTrigger == -1) {
                    // Previous test had no trigger
                    isTestAllowed = true;
                } else {
                    LocationEventType lastQosTrigger2 = LocationEventType.fromCode(lastQosTrigger);
                    // An unknown current code gives null. The equals check below is then false and
                    // the test is allowed without a rate limit.
                    LocationEventType currentQosTrigger = LocationEventType.fromCode(testTrigger);

                    if (lastQosTrigger2 != null && lastQosTrigger2.equals(currentQosTrigger)) {
                        int timerInterval;

                        // Only a repeat of the same trigger is rate-limited: timer triggers by
                        // their frequency and location changes by locationUpdateTime. Other
                        // repeated triggers return true at once.
                        switch (currentQosTrigger) {
                            case OnServerResponseTimer:
                                timerInterval = SdkState.getConfig().serverResponseFrequency;
                                break;
                            case OnThroughputTimer:
                                timerInterval = SdkState.getConfig().throughputFrequency;
                                break;
                            case LocationChange:
                                timerInterval = SdkState.getConfig().locationUpdateTime;
                                break;
                            default:
                                // no limit on the frequency of other triggers
                                return true;
                        }

                        long qosTimeSinceLast = qosStartTimeInSeconds - qosEntryTime;
                        // Example: with a server response frequency of 60 s and the last test at
                        // second 1000, a new test at 1030 (gap 30) is rejected and one at 1060 is
                        // allowed. A gap of 0 is rejected even when the interval is 0.
                        if (qosTimeSinceLast < timerInterval || qosTimeSinceLast == 0) {
                            return false;
                        }
                    }
                    isTestAllowed = true;
                }
            }
        }
        return isTestAllowed;
    }

    /**
     * Compares the last connection inserted to the DB with the current
     * connection.
     *
     * @return false if the connection info is now different
     */
    protected static boolean isConnectionSame() {
        boolean sameConnection;
        try {
            final Bundle bundle = ConnectionTable.getLastConnectionBundle();
            // With no stored connection row, the connection counts as the same, so no refresh is
            // triggered.
            if (!bundle.getBoolean("SUCCESS")) {
                sameConnection = true;
            } else {
                final String lastStoredMobileBSSID = bundle.getString("BSSID");
                final String lastStoredMobileCellId = bundle.getString("CID");
                final String lastStoredMobileCellTech = bundle.getString("TECH");
                final String lastStoredMobileLAC = bundle.getString("LAC");
                final String lastStoredMobilePCI = bundle.getString("PCI");
                final String lastStoredConnectionType = bundle.getString("CONN_TYPE");

                // Grab current connection information
                NetworkType2 currentNetworkType = ConnectionInformation.getConnectivityState(SdkState.getContext());
                // Wifi without BSSID and SSID counts as unknown
                if ((currentNetworkType.equals(NetworkType2.Wifi) || currentNetworkType.equals(NetworkType2.WifiRoaming))
                    && (ConnectionInformation.getBssid(SdkState.getContext()).equals(String.valueOf(TUException.getHalfNotSetValue())))
                    && (ConnectionInformation.getSsid(SdkState.getContext()).equals(String.valueOf(TUException.getHalfNotSetValue())))) {
                    // Wi-Fi whose BSSID and SSID both read as the half-not-set value counts as
                    // unknown, matching the way such connections are compared.
                    currentNetworkType = NetworkType2.Unknown;
                }

                // A stored type of null or a non-number makes parseInt throw, which the catch
                // below treats as the same connection.
                if (Integer.parseInt(lastStoredConnectionType) != currentNetworkType.getRepNumber()) {
                    sameConnection = false;
                } else {
                    switch (currentNetworkType) {
                        case Wifi:
                        case WifiRoaming:
                            // Wi-Fi compares only the BSSID, so a different access point on the
                            // same network counts as a change.
                            sameConnection = ConnectionInformation.getBssid(SdkState.getContext()).equals(lastStoredMobileBSSID);
                            break;
                        case Mobile:
                        case MobileRoaming:
                            sameConnection = isCellSame(currentNetworkType,
                                                        lastStoredMobileCellId,
                                                        lastStoredMobileLAC,
                                                        lastStoredMobileCellTech,
                                                        lastStoredMobilePCI,
                                                        lastStoredMobileBSSID);
                            break;
                        case Unknown:
                            sameConnection = true;
                            break; // not connected to anything
                        case None:
                            // With no connection, the cell data is still compared, so moving
                            // between cells without data counts as a change.
                            sameConnection = isCellSame(currentNetworkType,
                                                        lastStoredMobileCellId,
                                                        lastStoredMobileLAC,
                                                        lastStoredMobileCellTech,
                                                        lastStoredMobilePCI,
                                                        lastStoredMobileBSSID);
                            break;
                        default:
                            sameConnection = true;
                            break;
                    }
                }
            }

        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "ERROR in isConnectionTheSame.", e);
            // Errors count as the same connection, so a failed comparison never triggers a
            // refresh.
            sameConnection = true;
        }
        return sameConnection;
    }

    /**
     * Checks whether the current cell information equals the stored one.
     *
     * @return True if the cell information is the same
     */
    @SuppressLint("MissingPermission")
    private static boolean isCellSame(final NetworkType2 connState,
                                      final String lastStoredMobileCellId,
                                      final String lastStoredMobileLAC,
                                      final String lastStoredMobileCellTech,
                                      final String lastStoredMobilePCI,
                                      final String lastStoredMobileBSSID) {

        boolean canCollectLocationInfo = UtilityFunctions.hasLocationPermission(SdkState.getContext());
        final TelephonyManager tel = (TelephonyManager) SdkState.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, nothing can be compared and the cell counts as the same.
        if (tel == null) {
            return true;
        }

        List<CellInfo> cellInfoList = null;
        // Cell info is read only with location permission. A failed read leaves the list null, and
        // the helpers below work without it.
        if (canCollectLocationInfo) {
            try {
                cellInfoList = tel.getAllCellInfo();
            } catch (Exception e) {
                SdkLogger.logCoded(LogLevel.INFO.maxCode,
                                   LOG_TAG,
                                   "TelephonyManager.getAllCellInfo() threw exception: ",
                                   e);
                cellInfoList = null;
            }
        }
        int curNetworkType = tel.getNetworkType();
        int[] mccmnc;
        // With several SDKs installed, an inactive instance reports no change. An active one takes
        // the network type from the active network's subtype, or from the SIM configuration when
        // the subtype is unknown, and reads the MCC and MNC for that SIM.
        if (SdkPreferences.isMultiSdkInstalled(SdkState.getContext())) {
            if (!SdkPreferences.getStateManager(SdkState.getContext()).isActive()) {
                return true;
            }
            final SimConfig config = SdkPreferences.getSdkInstance(SdkState.getContext());
            ConnectivityManager cm = (ConnectivityManager) SdkState.getContext()
                                                                     .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            int subtype;
            if (info != null) {
                subtype = info.getSubtype();
            } else {
                subtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
            if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                curNetworkType = ConnectionInformation.getNetworkTypeForSim(tel, config);
            } else {
                curNetworkType = subtype;
            }
            mccmnc = ConnectionInformation.getMccMncForSim(tel, canCollectLocationInfo, config);
        } else {
            mccmnc = ConnectionInformation.getMccMnc(tel, cellInfoList, canCollectLocationInfo);
        }

        CellInfo2 cellInfoContainer = ConnectionInformation.getCellIdentity2(cellInfoList,
                                                                          tel,
                                                                          canCollectLocationInfo,
                                                                          mccmnc[0],
                                                                          mccmnc[1]);
        // The technology combines the tech class read from the cell with the one derived from the
        // network type.
        int techInt = ConnectionInformation.validateTech(cellInfoContainer.getTechClass(),
                ConnectionInformation.toTechnology(curNetworkType).getRepNumber());
        NetworkType techType = NetworkType.fromRepNumber(techInt);
        // For LTE, a PCI left at the half-not-set value is changed to the not-set value.
        if (techType == NetworkType.LTE && cellInfoContainer.getPci() == TUException.getHalfNotSetValue()) {
            cellInfoContainer.setPci(TUException.getNotSetValue());
        }

        // Nothing valid was read, reset the container
        if (cellInfoContainer.getCid() == TUException.getNotSetValue()
            && cellInfoContainer.getLac() == TUException.getNotSetValue()
            && cellInfoContainer.getMcc() == TUException.getNotSetValue()
            && cellInfoContainer.getMnc() == TUException.getNotSetValue()
            && cellInfoContainer.getTechClass() == 0) {
            // Inside the nothing-valid branch: when no cell id, LAC, MCC or MNC was read and the
            // tech class is 0, the container is reset.
            cellInfoContainer.reset();
        }

        // The return below compares all five values as strings and also needs the stored BSSID to
        // be the half-not-set value, so a stored Wi-Fi row never matches a cell.
        final String cid = String.valueOf(cellInfoContainer.getCid());
        final String lacString = String.valueOf(cellInfoContainer.getLac());
        final String pci = String.valueOf(cellInfoContainer.getPci());
        final String cellTech = String.valueOf(techInt);
        // All mobile data is the same as last connection
        return lastStoredMobileCellId.equals(cid) && lastStoredMobileCellTech.equals(cellTech)
                && lastStoredMobileBSSID.equals(String.valueOf(TUException.getHalfNotSetValue()))
                && lastStoredMobilePCI.equals(pci) && lastStoredMobileLAC.equals(lacString);
    }

    /**
     * Returns the connection Id that a passive or throughput test belongs to
     *
     * @param qosStartTime
     *        Start time of QOS
     * @param connID
     *        The lowest connection ID to check
     *
     * @return -1 when no recorded connection contains the start time
     */
    static int resolveConnectionId(final long qosStartTime,
                                   int connID,
                                   boolean isPassive) {
        long ects = -1;

        // Ids 0 and -1 mean no lower bound and become 1.
        if (connID == -1 || connID == 0) {
            connID = 1;
        }

        int candidateConnId;
        // Active tests search downward from the largest connection id to connID. Passive tests
        // check only connID itself.
        if (!isPassive) {
            candidateConnId = ConnectionTable.getMaxConnectionId();
        } else {
            candidateConnId = connID;
        }

        long scts = -1;
        for (; candidateConnId >= connID; candidateConnId--) {
            scts = ConnectionTable.getColumnValue(candidateConnId, "C4");
            ects = ConnectionTable.getColumnValue(candidateConnId, "C5");

            // A missing value for either column aborts the search with -1 instead of checking
            // older rows.
            if (scts == TUException.getNotSetValue() || ects == TUException.getNotSetValue()) {
                // bad connection row in table
                SdkLogger.logInfo(LOG_TAG, "QOS or ADU - no record in DB for connID: " + connID);
                return -1;
            }

            // The first row whose C4 value is at or before the start and whose C5 value is at or
            // after it, or 0, wins, so a C5 value of 0 matches any later start. Example: connID 3
            // and a start of 1500; row 5 has C4 2000 and is skipped; row 4 has C4 1000 and C5 1600
            // and is returned.
            if (scts <= qosStartTime && (ects >= qosStartTime || ects == 0)) {
                return candidateConnId;
            }
        }

        // The logged values come from the last row read. If the loop never ran, both are -1.
        SdkLogger.logInfo(LOG_TAG,
                       "QOS or ADU DROPPED - qosStartTime: "
                               + new Date(qosStartTime * 1000L).toString() + " SCTS:"
                               + new Date(scts * 1000L).toString() + " ECTS:"
                               + new Date(ects * 1000L).toString());
        return -1;
    }

    private static void handleLiveConnection(final NetworkInfo2 connData) {
        try {
            // A Wi-Fi connection with an export still pending, after an export that did not fail,
            // starts the export timer with no delay.
            if ((connData.getConnectionType() == NetworkType2.Wifi
                    || connData.getConnectionType() == NetworkType2.WifiRoaming)
                    && PreferenceHelper.isPendingExport(SdkState.getContext())
                    && !PreferenceHelper.isLastExportFailed(SdkState.getContext())) {
                startExportTimer(false, true);
            }

            // Records the change as a connection change that came from the connectivity receiver.
            checkConnectionInfo(connData.getTimestamp(), true, connData, false, true);
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "Error in handleLiveDataConnection", e);
        }
    }

    /**
     * Clears the TNData DB tables and adds the device info again.
     */
    static void clearDb() {
        SdkLogger.logInfo(LOG_TAG, "Clearing db.");

        // Pauses only if QoS is not already paused and its receiver is registered. Nothing here
        // resumes it.
        if (!qosPaused && qosReceiverRegistered) {
            pauseQos();
        }

        DatabaseUtilities.clearAllTables(SdkState.getDbHelper().getWritableDatabase(), true);

        SdkLogger.logInfo(LOG_TAG, "DB tables cleared.");
        // The device table was just cleared, so checkDeviceInfo inserts a new device row.
        checkDeviceInfo(UtilityFunctions.toSeconds(System.currentTimeMillis()), false);
    }

    /**
     * Resumes or starts the SDK again when it was put in the background.
     *
     * @param mainApplicationContext
     *        The Context of this application
     * @param deploymentKey
     *        The deploymentkey of this Application
     */
    static void resumeSdk(final Context mainApplicationContext,
                          String deploymentKey) throws TUException {
        // Does nothing while the app is in the foreground.
        if (SdkState.isInBackground()) {
            SdkLogger.logInfo(LOG_TAG, "resuming SDK on foreground re-entry");
            ActivityBackgroundCheck.setBackground(false, false);
            boolean isInitialized = false;
            try {
                // A failed initialization check runs the full initialization again with the given
                // key.
                checkInitialization();
                isInitialized = true;
            } catch (Exception e) {
                // ignore
            }

            if (!isInitialized) {
                initSdkInternal(deploymentKey, SdkState.getApplication(), true);
            } else {
                // Otherwise the key state decides. A due check registers the result receiver
                // before the asynchronous check.
                Bundle b = getDkCheckState(SdkState.getApplication(), deploymentKey);
                if (b.getBoolean(SHOULD_CHECK_KEY)) {
                    registerDkReceiver(mainApplicationContext);
                    Registration.checkDeploymentKeyAsync(SdkState.getApplication(), deploymentKey, false, true);
                } else if (b.getBoolean(SHOULD_SHUTDOWN_KEY)) {
                    // In the shutdown case getDkCheckState already called stopSdk. This call also
                    // uninitializes the SDK and reports the failure.
                    stopSdk(false, true);
                    broadcastDscResult(mainApplicationContext, false, false);
                }
            }
        }
    }

    /**
     * Clears the initialization state.
     */
    static void clearSdkState() {
        QoSController.disable();
        SdkState.setInitialized(false);
    }

    /**
     * Closes the last connection when it has no end time, using the start of
     * the last QoS test if it belongs to that connection, otherwise the start
     * of the connection.
     */
    static void restoreConnectionIds() {

        int maxConnID = ConnectionTable.getMaxConnectionId();

        // Only acts when the last connection's C5 value is 0.
        if (ConnectionTable.getColumnValue(maxConnID, "C5") == 0) {
            Bundle cidAndCtsBundle = QosTable.getLastConnIdAndStart();

            // -1 if they are missing in the table.
            int lastConn = cidAndCtsBundle.getInt("CID", -1);
            // Reads the last QoS row's connection id and its CD value, with -1 as default, so an
            // empty QoS table gives an id of -1.
            long lastConnectionCTS = cidAndCtsBundle.getLong("CD", -1);

            // When the last test belongs to another connection, deleteBefore receives the last
            // connection's C4 value. Otherwise it receives the last test's CD value.
            if (lastConn != maxConnID) {
                ConnectionTable.deleteBefore(ConnectionTable.getColumnValue(maxConnID, "C4"));
            } else {
                ConnectionTable.deleteBefore(lastConnectionCTS);
            }
        }
    }

    // Resets the storage stats and reads them again in the background
    private static void notifyQosSubmitted() {
        // Marks the stats unknown. recordPassiveTest treats a negative value as unknown and reads
        // or skips them before inserting.
        SdkState.setStorageStats(TUException.getHalfNotSetValue());

        // Only run on older devices
        if (Build.VERSION.SDK_INT <= 25) {
            // Inside the API 25 and lower branch: the stats are re-read in the background. Newer
            // devices keep the marker, and recordPassiveTest inserts there without stats.
            try {
                SdkState.getWorkerExecutor()
                          .execute(new Runnable() {
                              @Override
                              public void run() {
                                  SdkState.setStorageStats(StorageStats.getStats());
                              }
                          });
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Exception while submitting runnable to executor(CPU1).", e);
            }
        }
    }

    /**
     * Determines if the location information needed for a QoS test is
     * available.
     *
     * @return true if the QoS test can run.
     */
    protected static boolean hasLocationForQos() {

        boolean hasNecessaryInformationforQOS = false;

        // Without a location provider, false is returned without logging.
        if (SdkState.getLocationProvider() != null) {

            if (UtilityFunctions.hasLocationPermission(SdkState.getContext())) {
                // Location readiness is judged against the last connection time, and valid
                // coordinates are also required.
                boolean hasLocation = GoogleLocationService.isLocationReady(SdkState.getLastConnectionTime());

                if (hasLocation) {

                    // If we have valid lat/long values then GTG
                    if (LocationReceiver.getLatitude() != TUException.getNotSetValue()
                        && LocationReceiver.getLongitude() != TUException.getNotSetValue()) {
                        hasNecessaryInformationforQOS = true;
                    }
                } else if (!GoogleLocationService.isConnected()) {
                    // Inside the not-ready branch: a disconnected location service triggers a
                    // refresh, but this call still returns false.
                    refreshLocation();
                }
            }

            if (!hasNecessaryInformationforQOS) {
                SdkLogger.logInfo(LOG_TAG,
                               "Location issue! " +
                                       "GPS connected:" + GoogleLocationService.isConnected()
                                       + "Lat:" + LocationReceiver.getLatitude() +
                                       " Long:" + LocationReceiver.getLongitude());
            }
        }

        return hasNecessaryInformationforQOS;
    }

    /**
     * Attempts to refresh the current location immediately
     */
    protected static void refreshLocation() {
        if (GoogleLocationService.isPlayServicesUpToDate(SdkState.getContext())) {
            // Reconnects only when Play services are current, keeping the present background
            // state.
            LocationReceiver.connectLocationServices(SdkState.isInBackground());
        }
    }

    /**
     * Checks for an upgrade to the SDK
     */
    private static boolean isUpgrade(final Context cont) {
        // A missing stored version reads as an empty string.
        return UtilityFunctions.isNewerVersion(ClientInfo.getSdkVersion(),
                                                 UtilityFunctions.getSdkVersion(cont, ""));
    }

    /**
     * Setup a listener for the Archive Complete event.
     */
    private static void registerArchiveReceiver() {
        if (!archiveReceiverRegistered) {
            // The flag keeps one registration across repeated archive tasks. The receiver
            // unregisters itself when it fires.
            final IntentFilter archiveFilter = new IntentFilter(DefaultSettings.getArchiveCompleteAction());
            LocalBroadcaster.getInstance(SdkState.getContext())
                            .registerReceiver(archiveCompleteReceiver, archiveFilter);
            archiveReceiverRegistered = true;
        }
    }

    /**
     * Registers the screen on receiver below Marshmallow, the device idle
     * receiver otherwise.
     */
    private static void registerScreenReceiver() {
        try {
            if (!screenReceiverRegistered) {

                IntentFilter onFilter;

                // Below API 23 the screen-on broadcast is used, and from API 23 the device idle
                // mode broadcast, which that API level introduced.
                if (Build.VERSION.SDK_INT < 23) {
                    onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    SdkState.getContext().registerReceiver(screenOnReceiver, onFilter);
                } else {
                    onFilter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                    SdkState.getContext().registerReceiver(deviceIdleReceiver, onFilter);
                }
                screenReceiverRegistered = true;
            }
        } catch (Exception e) {
            SdkLogger.logInfo(LOG_TAG, "Exception while registering BroadcastReceivers.");
        }
    }

    /**
     * Unregisters the screen on or device idle receiver.
     */
    private static void unregisterScreenReceiver() {
        try {
            if (screenReceiverRegistered) {
                // Unregisters the receiver chosen by the same API check as in registration.
                if (Build.VERSION.SDK_INT < 23) {
                    SdkState.getContext().unregisterReceiver(screenOnReceiver);
                } else {
                    SdkState.getContext().unregisterReceiver(deviceIdleReceiver);
                }
                screenReceiverRegistered = false;
            }
        } catch (Exception e) {
            SdkLogger.logInfo(LOG_TAG, "Exception while unregistering BroadcastReceivers.");

        }
    }

    /**
     * Unregister the Archive Complete receiver
     */
    private static void unregisterArchiveReceiver() {
        if (archiveReceiverRegistered && archiveCompleteReceiver != null) {
            final LocalBroadcaster instance = LocalBroadcaster.getInstance(SdkState.getContext());
            instance.unregisterReceiver(archiveCompleteReceiver);
            archiveReceiverRegistered = false;
        }
    }

    /**
     * Broadcasts the end of archiving and whether an export is in progress
     */
    private static void broadcastExportPending(final Context context,
                                               final boolean exportInProgress) {
        final Intent intent = new Intent(DefaultSettings.getArchiveCompleteAction());
        // archiveCompleteReceiver reads this flag to decide whether fresh rows are needed.
        intent.putExtra(EXPORT_PENDING_KEY, exportInProgress);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Checks to see if we should check the screen
     *
     * @return True if we should check the screen
     */
    private static boolean isScreenCheckDue() {
        long currentTime = System.currentTimeMillis();
        // Due once the interval has passed since the stored check. Example: a last check at
        // 1000000 ms makes the next one due from 1900000 ms on.
        long screenCheckTime = getLastScreenCheck() + SCREEN_CHECK_INTERVAL_MS;

        boolean overdueForScreenCheck = false;

        if (currentTime >= screenCheckTime) {
            overdueForScreenCheck = true;
        }

        return overdueForScreenCheck;
    }

    /**
     * Gets the last time the screen was checked
     */
    private static long getLastScreenCheck() {
        return PreferenceHelper.getLongPreference(SdkState.getContext(), SCREEN_CHECK_TIME_PREF);
    }

    /**
     * Sets the last time the screen was checked
     *
     * @param checkedTime
     *        The time the screen was checked
     */
    private static void setLastScreenCheck(final long checkedTime) {
        PreferenceHelper.setLongPreference(SdkState.getContext(), SCREEN_CHECK_TIME_PREF, checkedTime);
    }

    /**
     * Checks for a downgrade to the SDK
     */
    private static boolean isDowngrade(final Context cont) {
        // A missing stored version defaults to the current version, so it never counts as a
        // downgrade.
        return UtilityFunctions.isOlderVersion(ClientInfo.getSdkVersion(),
                                                 UtilityFunctions.getSdkVersion(cont, ClientInfo.getSdkVersion()));
    }

    /**
     * Archives the database if the data or SMS SIM has changed
     *
     * @param context
     *        The application context
     * @param currentTimeInMillis
     *        The time in ms since the epoch
     *
     * @return True if a sim change occured
     */
    public static boolean archiveOnSimChange(Context context,
                                             long currentTimeInMillis) {
        boolean archivedOnSimChange = false;
        // Checked from API 21 on, which provides the per-SIM APIs. Older devices never report a
        // change.
        if (Build.VERSION.SDK_INT >= 21) {
            SimConfig config = SdkPreferences.getSdkInstance(context);
            // Don't check it if it doesn't have any cards
            if (config.getMcc2() == TUException.getHalfNotSetValue()
                    && config.getMnc2() == TUException.getHalfNotSetValue()) {
                // Inside the no-cards check: both SIM values at the half-not-set value mean there
                // is no SIM to compare.
                return false;
            }
            // Don't check it if it is missing the necessary permissions
            if (config.getMcc2() == TUException.getNotSetValue()
                    && config.getMnc2() == TUException.getNotSetValue()) {
                // Inside the permission check: both values at the not-set value mean they could
                // not be read.
                return false;
            }

            Bundle simInfo = DeviceTable.getSimInfo();
            if (!simInfo.getBoolean("SUCCESS", false)) {
                // Inside the failed-read check: no stored device SIM info means nothing to
                // compare.
                return false;
            }
            // The device row keeps the SIM's MCC in TD19 and its MNC in TD20 (DataInserter).
            int dataSubId = simInfo.getInt("TD20");
            int smsSubId = simInfo.getInt("TD19");

            // Any difference between the stored device values and the current SIM configuration
            // counts as a change.
            if (dataSubId != config.getMnc2() || smsSubId != config.getMcc2()) {
                // With a valid device id and QoS rows, the data is archived. This is skipped while
                // an export runs, but the change is still reported.
                if (ensureDeviceId() && !DatabaseUtils.isTableEmpty(QosTable.TABLE_NAME)) {
                    if (ReportSender.isExportInProgress()) {
                        SdkLogger.logDebug(LOG_TAG, "Export in progress - skipping archiving Reason: Data SIM has changed");
                    } else {
                        resumeQos();
                        // Set before queueing. InitializeTask clears the tables on the next start
                        // if the flag was left set.
                        PreferenceHelper.setArchivingInProgress(context, true);
                        if (ReportSender.queueArchive(new ArchiveDatabaseTask(context,
                                                                              UtilityFunctions.toSeconds(currentTimeInMillis)),
                                                      "ARCHIVE_DATABASE_DATA")) {
                            SdkLogger.logInfo(LOG_TAG,
                                           "Adding to Queue: Archive Database at time: " + currentTimeInMillis
                                                   + " Reason: Data SIM has changed");
                        }
                    }
                } else {
                    // Inside the no-data branch: nothing worth archiving, so the tables are
                    // cleared and a new connection row is inserted.
                    clearDb();
                    checkConnectionInfo(currentTimeInMillis, true, null, false, true);
                    SdkLogger.logDebug(LOG_TAG, "Cannot archive - no QOS" + " - db cleared. Reason: Data SIM has changed");
                }
                // True for every detected change, whether data was archived, skipped or cleared.
                archivedOnSimChange = true;
            }
        }
        return archivedOnSimChange;
    }

    /**
     * Checks if there is a change to the sim or tech type
     *
     * @param context
     *        The application context
     * @param currentTime
     *        The time in seconds since the epoch
     *
     * @return True if the sim or tech type has changed
     */
    static boolean hasSimChanged(Context context,
                                 long currentTime) {
        String oldId = PreferenceHelper.getTechId(context);
        // archiveOnTechChange stores the new id, so the old one is read first to compare against.
        // Example: stored id X and current id Y report a change. A missing stored id reports no
        // change.
        String newId = archiveOnTechChange(context, currentTime);

        // With no stored id the current one counts as unchanged
        return !newId.equals(oldId == null ? newId : oldId);
    }

    /**
     * Archives the database if there is a change to the tech type or sim
     * state
     *
     * @param cont
     *        The application context
     * @param currentTimeInSeconds
     *        The time in seconds since the epoch
     *
     * @return The id of the current sim and tech type
     */
    static String archiveOnTechChange(Context cont,
                                      long currentTimeInSeconds) {
        String prefsTechId = PreferenceHelper.getTechId(cont);

        // The current id is read only when none is stored or checkDatabaseSize reports false.
        // Otherwise the stored id is returned unchecked.
        if (prefsTechId == null
            || !DatabaseUtilities.checkDatabaseSize(SdkState.getContext(), "TNData")) {
            String currentTechId = DeviceIdProvider.getCurrentTechId(cont);

            // No stored value on the first check since install
            if (prefsTechId == null) {
                // Inside the first-check branch: the first id after install is stored without
                // archiving.
                PreferenceHelper.setTechId(cont, currentTechId);
            } else if (!prefsTechId.equals(currentTechId)) {
                // a sim or technology change has occured
                PreferenceHelper.setTechId(cont, currentTechId);

                // Inside the change branch, the new id is stored before archiving or clearing, so
                // nested calls from clearDb and checkConnectionInfo see no change and do not
                // recurse. An empty database or device table returns the new id at once.
                if (DatabaseUtilities.isDatabaseEmpty(SdkState.getDbHelper().getWritableDatabase()) == 1
                    || DatabaseUtils.isTableEmpty(DeviceTable.tableName)) {
                    return currentTechId;
                } else if (ensureDeviceId() && !DatabaseUtils.isTableEmpty(QosTable.TABLE_NAME)) {
                    if (ReportSender.isExportInProgress()) {
                        SdkLogger.logDebug(LOG_TAG, "Export in progress - skipping archiving");
                    } else {
                        // QoS recording is resumed and the archiving flag set before the archive
                        // is queued, unless an export is running.
                        resumeQos();
                        PreferenceHelper.setArchivingInProgress(cont, true);
                        if (ReportSender.queueArchive(new ArchiveDatabaseTask(cont, currentTimeInSeconds),
                                                      "ARCHIVE_DATABASE_DATA")) {
                            SdkLogger.logInfo(LOG_TAG,
                                           "Adding to Queue: Archive Database at time: " + currentTimeInSeconds);
                        }
                    }
                } else {
                    // Nothing to archive, wipe the DB tables.
                    clearDb();
                    // Inside the clear-tables branch: the seconds value is turned back into ms for
                    // checkConnectionInfo.
                    checkConnectionInfo(1000L * currentTimeInSeconds, true, null, false, true);
                    SdkLogger.logDebug(LOG_TAG, "Cannot archive - no QOS - db cleared.");
                }
            }
            // Returns the current id whenever it was read, and otherwise the stored one.
            prefsTechId = currentTechId;
        }
        return prefsTechId;
    }

    /**
     * Stops the SDK when the system time can't be validated.
     *
     * @return True if the system time is valid
     */
    static boolean checkTimeValid() {
        boolean timeValid = false;
        if (!UtilityFunctions.isWithinValidDateRange()) {
            try {
                // A clock outside the valid range stops the SDK without a passive test. Callers
                // treat false as "do nothing", so an invalid clock also stops collection.
                stopSdk(false, false);
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Couldnt stop SDK after failed time validation " + e.getMessage(), e);
            }
            SdkLogger.logWarning(LOG_TAG, "Could not get valid system time: " + System.currentTimeMillis());
        } else {
            timeValid = true;
        }
        return timeValid;
    }

    /**
     * Stops data collection and starts the automatic database repair.
     */
    protected static void startDbRepair(DbErrorType error) {
        // The repairing flag admits one repair at a time. repairDbReceiver clears it when the
        // result arrives.
        if (!SdkState.isRepairing()) {
            SdkState.setRepairing(true);
            try {
                if (SdkState.isRunning()) {
                    // Stops with the database flag set, so StopSdkTask skips its database work.
                    executeStop(false, false, false, true);
                }
                registerRepairReceiver();
                // Queued on the serial executor after the stop. The receiver is registered just
                // before, so the repair result is not missed.
                SdkState.getSerialExecutor().execute(new DbErrorHandler.RepairTask(SdkState.getContext(), error,
                        System.currentTimeMillis()));
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Exception while attempting to start DBAutoRepair thread.", e);
            }
        }
    }

    private static void unregisterRepairReceiver() {
        if (repairReceiverRegistered && repairDbReceiver != null) {
            SdkLogger.logInfo(LOG_TAG, "RepairDB receiver is being unRegistered");
            LocalBroadcaster.getInstance(SdkState.getContext()).unregisterReceiver(repairDbReceiver);
            repairReceiverRegistered = false;
        }
    }

    private static void registerRepairReceiver() {
        try {
            SdkLogger.logInfo(LOG_TAG, "Registering RepairDB Receiver");
            IntentFilter filter = new IntentFilter(StringKeys.getAutoRepairDbAction());
            LocalBroadcaster.getInstance(SdkState.getContext()).registerReceiver(repairDbReceiver, filter);
            repairReceiverRegistered = true;
        } catch (Exception e) {
            SdkLogger.logCoded(190, LOG_TAG, "Error in registering DB repair receiver", e);
        }
    }

    static class ArchiveDatabaseTask implements Runnable {

        long    archiveTimeInSeconds = 0;
        Context context              = null;

        ArchiveDatabaseTask(Context context,
                            long currentTimeInSeconds) {

            this.archiveTimeInSeconds = currentTimeInSeconds;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Registers the receiver for this archive's own completion broadcast, which is
                // sent at the end of run.
                registerArchiveReceiver();
            } catch (Exception e) {
                SdkLogger.logWarning(LOG_TAG, "Registering Archive Complete Receiver" + " has failed:" + e.getMessage());
            }

            final boolean exportInProgress = SdkState.isExporting();
            // During an export the tables are left untouched. The flag is still cleared and the
            // broadcast sent, with exportInProgress true so no rows are re-inserted.
            if (!exportInProgress) {

                // QoS is paused before reading the tables. This task does not resume it.
                pauseQos();
                SdkLogger.logInfo(LOG_TAG, "About to archive db file");
                if (!DatabaseUtils.isTableEmpty(QosTable.TABLE_NAME)) {

                    DatabaseUtils.isTimestampValid(archiveTimeInSeconds);

                    // End the open connection before the db is cleared
                    int lastConnId = DatabaseUtils.getSessionIndex(archiveTimeInSeconds);
                    // Inside the QoS-rows branch: an open connection is closed with a
                    // ConnectionEnd passive test at the archive time. fromMainThread is false, so
                    // QoS is not toggled, and the null signal is read inside recordPassiveTest.
                    if (lastConnId != -1) {
                        SdkLogger.logDebug(LOG_TAG, "Connection END on ARCHIVE.");
                        recordPassiveTest(archiveTimeInSeconds * 1000,
                                          false,
                                          true,
                                          LocationEventType.ConnectionEnd,
                                          false,
                                          lastConnId,
                                          null);
                    }

                    // A failed archive is only logged.
                    if (!UtilityFunctions.archiveDatabase(context, "TNData")) {
                        SdkLogger.logWarning(LOG_TAG, "ArchiveExistingDBFile failed");
                    }
                } // if db not empty

                BaseLogger logFile = Logger.getLogger("TNATLogs");
                if (logFile != null) {
                    logFile.setState(true, true);
                }

                // The tables are cleared whether or not the archive succeeded or any QoS rows
                // existed.
                DatabaseUtilities.clearAllTables(SdkState.getDbHelper().getWritableDatabase(), true);
            } // if not midexport

            // clear the pending archive state
            PreferenceHelper.setArchivingInProgress(SdkState.getContext(), false);
            // The archiving flag was cleared just before. The broadcast reaches
            // archiveCompleteReceiver, which then inserts fresh device and connection rows when no
            // export was running.
            broadcastExportPending(context, exportInProgress);

            try {
                // Waits 500 ms before the task ends. An interruption is only printed.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static class DeviceIdleDetectorTask implements Runnable {

        @Override
        public void run() {
            try {

                // Compares the stored connection with the current one and broadcasts new info only
                // when they differ.
                if (!isConnectionSame()) {
                    refreshConnectionInfo();
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error in DeviceIdleDetectorRunnable.", e);
            }

        }
    }

    static class ScreenOnDetectionTask implements Runnable {

        @Override
        public void run() {
            try {
                // Rate-limited by isScreenCheckDue. The new stamp is stored before the comparison,
                // so a failing check also waits a full interval.
                if (isScreenCheckDue()) {

                    // set the new screen run time
                    setLastScreenCheck(System.currentTimeMillis());

                    if (!isConnectionSame()) {
                        refreshConnectionInfo();
                    }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error in screenOnDetectionReceiver.", e);
            }

        }
    }

    static class ArchiveCompleteTask implements Runnable {

        private ArchiveCompleteTask() {
        }

        @Override
        public void run() {
            try {
                final long unixTimeStampInMilliSeconds = System.currentTimeMillis();

                // Runs after the tables were cleared: the empty device table gets a new row, then
                // an empty connection table gets a new connection change row.
                checkDeviceInfo(UtilityFunctions.toSeconds(unixTimeStampInMilliSeconds), false);

                checkConnectionInfo(unixTimeStampInMilliSeconds, true, null, false, true);
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error in archive complete receiver.", e);
            }

        }
    }

    static class StopSdkTask implements Runnable {

        private boolean insertPassiveTest;
        private boolean uninitializeSdk;
        private boolean broadcastStop;
        private boolean isDbIssue;

        protected StopSdkTask(final boolean insertPassiveTest,
                              final boolean uninitializeSDK,
                              final boolean broadcastStop,
                              final boolean isDBIssue) {
            this.insertPassiveTest = insertPassiveTest;
            this.uninitializeSdk = uninitializeSDK;
            this.broadcastStop = broadcastStop;
            this.isDbIssue = isDBIssue;
        }

        @Override
        public void run() {
            try {
                // An uninitialized SDK makes this throw, skipping the whole teardown. The
                // uninitialize and broadcast steps below still run.
                checkInitialization();
                SdkLogger.logInfo(LOG_TAG, "Attempting to stop NAT");
                // Running is cleared first, so timer ticks and export requests that are already
                // queued see a stopped SDK.
                SdkState.setRunning(false);
                setDscRequested(false);
                stopReceivers();
                // Reset so the first connectivity event after the next start again performs the
                // initial insert.
                connectionProcessed = false;
                stopDataCollectionTimer();
                resetExportTimer();
                final long unixTimeStampInMilliSeconds = System.currentTimeMillis();
                pauseQos();

                // A database problem skips every database access, including the passive stop test.
                if (!isDbIssue) {
                    DatabaseUtils.getDatabase();
                    // The session index at stop time is the connection id of the OnStop passive
                    // test.
                    int lastSessionIndex = DatabaseUtils.getSessionIndex(
                            UtilityFunctions.toSeconds(unixTimeStampInMilliSeconds));
                    if (insertPassiveTest) {

                        recordPassiveTest(unixTimeStampInMilliSeconds,
                                          false,
                                          true,
                                          LocationEventType.OnStop,
                                          false,
                                          lastSessionIndex,
                                          null);
                    }
                }
                DeviceBatteryReceiver.unregisterReceiver(SdkState.getContext());
                LocationReceiver.removeLocationServices();
                SdkState.setExporting(false);
                // Battery, location and configuration refresh scheduling are stopped after the
                // database work.
                ConfigurationContainer.resetDscSchedule();
            } catch (Exception e) {
                SdkLogger.logCoded(LogLevel.WARNING.maxCode, LOG_TAG, "Error in stop(): ", e);
            }

            // Runs even when the teardown above failed.
            if (uninitializeSdk) {
                clearSdkState();
            }

            if (broadcastStop) {
                Intent intent = new Intent(DefaultSettings.getSdkStopAction());
                // The stop broadcast carries GoogleLocationService's stop value as an extra.
                intent.putExtra(DefaultSettings.getStopLocationExtra(), GoogleLocationService.stopExtraValue);
                LocalBroadcaster.getInstance(SdkState.getContext()).sendBroadcast(intent);
            }
        }
    }

    static class StartSdkTask implements Runnable {

        private boolean shouldExport    = false;
        private boolean checkSdkUpgrade = false;

        protected StartSdkTask(final boolean shouldExport,
                               final boolean checkSdkUpgrade) {
            this.shouldExport = shouldExport;
            this.checkSdkUpgrade = checkSdkUpgrade;
        }

        @Override
        public void run() {
            try {
                // While a configuration download is pending, the task does nothing.
                if (!dscRequested) {

                    // Inside the no-pending-download branch: when the start conditions fail, only
                    // a stop action is broadcast.
                    if (!shouldStartSdk(checkSdkUpgrade)) {
                        LocalBroadcaster.getInstance(SdkState.getContext())
                                        .sendBroadcast(new Intent(DefaultSettings.getSdkStopAction()));
                        return;
                    }

                    // Records which SDK and class last ran, which other instances may read.
                    SdkPreferences.setSdkId(SdkState.getContext(), ClientInfo.getSdkId());
                    SdkPreferences.setLastRunningSdkName(SdkState.getContext(), ConnectionManager.class.getName());
                    SdkLogger.logInfo(LOG_TAG, "Attempting to start NAT");

                    // A cleanup left pending by an earlier export clears the tables and leftover
                    // files. Both flags are reset even if clearing failed.
                    if (PreferenceHelper.isDbCleanupPending(SdkState.getContext())) {
                        try {
                            DatabaseUtilities.clearAllTables(SdkState.getDbHelper().getWritableDatabase(), true);
                            UtilityFunctions.deleteGarbageFiles(SdkState.getContext(), null);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(LOG_TAG, "Cannot clear DB on START. Last Export didn't clear DB!", e);
                        }
                        PreferenceHelper.setDbCleanupPending(SdkState.getContext(), false);
                        PreferenceHelper.setPendingExport(SdkState.getContext(), false);
                    }

                    if (!SdkState.areCallbacksRegistered()) {
                        ActivityBackgroundCheck.registerCallbacks(SdkState.getApplication(),
                                SdkState.getLifecycleCallbacks());
                    }

                    // A fresh configuration replaces the old one. Every step below reads the new
                    // values.
                    SdkState.setConfig(new ConfigurationContainer());

                    // Without app data usage collection the ADU table is deleted. The device id
                    // provider is cleared too when traffic collection is not allowed.
                    if (!SdkState.getConfig().shouldCollectApplicationDataUsage()) {
                        AppDataUsageTable.deleteTable(false);

                        if (!SdkState.getConfig().isTrafficCollectionAllowed()) {
                            DeviceIdProvider.clear(SdkState.getContext());
                        }
                    } else if (!GoogleLocationService.isPlayServicesUpToDate(SdkState.getContext())
                               && GoogleLocationService.isPlayServicesUpToDate(SdkState.getContext())) {
                        AppDataUsageTable.deleteTable(false);
                        DeviceIdProvider.clear(SdkState.getContext());
                    }

                    // Set before the device info check, so timer and connectivity work started
                    // below sees a running SDK.
                    SdkState.setRunning(true);

                    final long unixTimeStampInMilliSeconds = System.currentTimeMillis();
                    checkDeviceInfo(UtilityFunctions.toSeconds(unixTimeStampInMilliSeconds), false);
                    resumeQos();
                    registerExportReceiver();
                    registerScreenReceiver();
                    // A start export runs before the receivers are set up. ExportCompleteTask
                    // loads the configuration and sets them up when the start export reports back.
                    if (shouldExport) {
                        exportDatabase(false, true, false);
                    } else {
                        ConfigurationContainer.loadNatConfiguration(SdkState.getContext());
                        setupReceivers();
                        // With no connectivity, a connection row is inserted here directly.
                        if (ConnectionInformation.getConnectivityState(SdkState.getContext()) == NetworkType2.None) {
                            checkConnectionInfo(unixTimeStampInMilliSeconds, true, null, false, false);
                        }

                    }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Cannot start SDK!", e);
            }
        }
    }

    static class InitializeTask implements Runnable {

        private Context context;
        private boolean shouldAttemptDscDownload;

        protected InitializeTask(Context context,
                                 boolean shouldAttemptDSCDownload) {
            this.context = context;
            this.shouldAttemptDscDownload = shouldAttemptDSCDownload;
        }

        @Override
        public void run() {
            // Assumed failed until one of the database steps succeeds.
            boolean migrationFailed = true;
            try {
                if (!QoSController.isEnabled()) {
                    QoSController.initialize(context);
                }

                // Marked initialized before the databases are prepared, and reverted below on
                // failure.
                SdkState.setInitialized(true);
                SdkState.setDeploymentKey(SdkPreferences.getDeploymentKey(context));

                // Initialize log file
                sendLogs();
                // The pending migration flag is cleared before the reset, so a failing reset is
                // not repeated on the next start.
                if (PreferenceHelper.isDbMigrationPending(context)) {
                    PreferenceHelper.setDbMigrationPending(context, false);
                    if (DatabaseUtils.resetDatabases()) {
                        migrationFailed = false;
                    }
                } else if (DatabaseUtils.initializeDatabases(true)) {
                    migrationFailed = false;
                }

                // A failed database step leaves the SDK uninitialized and broadcasts a failed
                // result.
                if (migrationFailed) {
                    SdkState.setInitialized(false);
                    broadcastDscResult(context, false, false);
                } else {
                    LocationReceiver.ensureLocationClient();

                    // If there is a pending archive then clear the remains
                    if (PreferenceHelper.isArchivingInProgress(context)) {
                        // Inside the archiving check: a set archiving flag means an archive was
                        // interrupted, so its leftover rows are cleared.
                        SdkLogger.logInfo(LOG_TAG, "Clearing DB tables due to pending" + " archive flag.");
                        DatabaseUtilities.clearAllTables(SdkState.getDbHelper().getWritableDatabase(), true);
                        PreferenceHelper.setArchivingInProgress(context, false);
                    }

                    PreferenceHelper.setInitialExportFlag(context, false);

                    PreferenceHelper.setFirstSuccessExportAfterFail(context, false);

                    // Re-enables queued sending, which pauseQos may have paused before.
                    ReportSender.resume();

                    // Closes a connection left open by an earlier run before new data arrives.
                    restoreConnectionIds();

                    UtilityFunctions.onInitialized(context);

                    // If we should attempt a DSC download, do it here
                    if (shouldAttemptDscDownload && SdkState.getConfig().updateFrequencyEnabled) {

                        // Inside the download branch: the refresh receiver is registered before
                        // the refresh starts, so its result broadcast is caught.
                        registerDscRefreshReceiver();

                        // A refresh runs only when the current configuration's interval has
                        // passed. The stored expiry is reset to "0" first, and the refresh result
                        // sets dscRequested.
                        if (hasNoRemainingTime()) {
                            SdkPreferences.writePref(context, "LastDSCExpiryTime", "0");
                            setDscRequested(ConfigurationContainer.refreshConfiguration(SdkState.getContext(),
                                                                                         true,
                                                                                         true,
                                                                                         false));
                        }
                    }

                    // A successful result also reports whether a download is pending, which
                    // StartSdkTask waits on through dscRequested.
                    broadcastDscResult(context, true, dscRequested);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SdkState.setInitialized(false);
                // Any exception leaves the SDK uninitialized and reports failure.
                broadcastDscResult(context, false, dscRequested);
            }
        }
    }

    static class ConnectivityChangeTask implements Runnable {

        private Intent       intent;
        private NetworkInfo2 connData;

        protected ConnectivityChangeTask(final Intent intent,
                                         final NetworkInfo2 connData) {
            this.intent = intent;
            this.connData = connData;
        }

        @Override
        public void run() {
            try {
                // Connectivity events are ignored while archiving. Otherwise QoS is paused first.
                if (!SdkState.isArchiving()) {
                    // Stop sending datarequests
                    pauseQos();

                    if (!connectionProcessed) {
                        // Inside the first-event branch: the first event after a start inserts its
                        // connection as a start row and starts the export timer without forcing
                        // it.
                        connectionProcessed = true;

                        // Check the connectionInfo and insert it if needed
                        checkConnectionInfo(connData.getTimestamp(), true, connData, true, false);

                        startExportTimer(false, false);
                    } else if (lastConnectivityIntent == intent) {
                        // Inside the same-intent branch: the same Intent object again only resumes
                        // QoS.
                        lastConnectivityIntent = intent;

                        // Same intent again, allow QoS requests
                        resumeQos();
                    } else {
                        // Save off the last processed intent
                        lastConnectivityIntent = intent;

                        SdkLogger.logInfo(LOG_TAG, "Connectivity Change being processed in NAT Conn Receiver");

                        // A new event with no connectivity records the change directly. A live
                        // connection goes through handleLiveConnection, which may also force a
                        // pending export.
                        if (connData.getConnectionType() == NetworkType2.None) {
                            checkConnectionInfo(connData.getTimestamp(), true, connData, false, false);
                        } else {
                            handleLiveConnection(connData);
                        }
                    }
                }
            } catch (Exception e) {
                SdkLogger.logCoded(190, LOG_TAG, "Error in Connectivity Receiver onReceive", e);
            }
        }
    }

    static class ExportCompleteTask implements Runnable {

        private Intent intent;

        protected ExportCompleteTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // Identical Intent objects are processed once.
                if (intent != lastExportIntent) {
                    lastExportIntent = intent;

                    SdkLogger.logInfo(LOG_TAG, "Export Complete broadcast received");

                    // Missing extras read as false, so a broadcast without them is treated as a
                    // failed, non-start export.
                    boolean success = intent.getBooleanExtra(StringKeys.getExportSuccessExtra(), false);
                    boolean fromStart = intent.getBooleanExtra(StringKeys.getExportFromStartExtra(), false);

                    // Cleared first, so new export requests are accepted again whatever the
                    // outcome.
                    SdkState.setExporting(false);
                    if (success) {
                        SdkLogger.logInfo(LOG_TAG, "receiver: Export successful");

                        // When error logs are exported with the data, the log state follows
                        // whether the SDK is running.
                        if (SdkState.getConfig().exportErrorLogsWithData) {
                            if (SdkState.isRunning()) {
                                Logger.onStart();
                            } else {
                                Logger.onStop();
                            }
                        }

                        PreferenceHelper.setPendingExport(SdkState.getContext(), false);

                        // Inside the success branch: a start export finishes the start by loading
                        // the configuration, setting up receivers and resuming QoS. Setup errors
                        // are logged.
                        if (fromStart) {
                            try {
                                ConfigurationContainer.loadNatConfiguration(SdkState.getContext());
                                setupReceivers();
                            } catch (Exception e) {
                                SdkLogger.logDebug(LOG_TAG, "Exception: " + e.toString());
                            }
                            resumeQos();
                        }
                    } else {
                        SdkLogger.logInfo(LOG_TAG, "receiver: Export failed");

                        // Inside the failure branch: a failed start export still completes the
                        // setup, and QoS is resumed for every failed export.
                        if (fromStart) {
                            try {
                                ConfigurationContainer.loadNatConfiguration(SdkState.getContext());
                                setupReceivers();
                            } catch (Exception e) {
                                SdkLogger.logDebug(LOG_TAG, "Exception: " + e.toString());
                            }
                        }
                        resumeQos();
                    }

                    // A non-start export that emptied the database gets a fresh connection row at
                    // once.
                    if (!fromStart && intent.getBooleanExtra(StringKeys.getExportDbEmptyExtra(), false)) {
                        checkConnectionInfo(System.currentTimeMillis(), true, null, false, true);
                    }

                    // The TNATLogs logger state is reset after every handled export result.
                    Logger.getLogger("TNATLogs").setState(true, true);
                }

            } catch (Exception e) {
                SdkLogger.logThrowable(LOG_TAG, "Error export receiver.", e);
            }
        }
    }

    static class QosUpdateTask implements Runnable {

        private Intent intent;

        protected QosUpdateTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // Results that arrive while QoS is paused are dropped.
                if (qosPaused) {
                    return;
                }
                if (lastQosIntent == intent) {
                    // Dont process identical intents twice in a row
                    lastQosIntent = intent;
                } else {
                    // Save off the last processed intent
                    lastQosIntent = intent;

                    // Without a connection row, there is nothing to attach the result to.
                    if (DatabaseUtils.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                        return;
                    }

                    SdkLogger.logInfo(LOG_TAG, "QoS results in, attempting to insert.");

                    Bundle extras = intent.getExtras();

                    boolean hasThroughput = extras.getBoolean(DefaultSettings.getHasThroughputExtra());
                    SdkLogger.logInfo("NATSDK",
                                   "ReceivedData hasThroughput=" + hasThroughput + ", at Time: "
                                           + System.currentTimeMillis());

                    long startTime = extras.getLong(DefaultSettings.getStartTimeExtra());
                    long endTime = extras.getLong(DefaultSettings.getEndTimeExtra());
                    boolean testPassed = extras.getBoolean(DefaultSettings.getTestPassedExtra());

                    long txBytes = extras.getLong(DefaultSettings.getTxBytesExtra());
                    long rxBytes = extras.getLong(DefaultSettings.getRxBytesExtra());

                    long txPackets = extras.getLong(DefaultSettings.getTxPacketsExtra());
                    long rxPackets = extras.getLong(DefaultSettings.getRxPacketsExtra());

                    // convert to seconds
                    long scts = UtilityFunctions.toSeconds(startTime);
                    // Start and end are stored in seconds.
                    long ects = UtilityFunctions.toSeconds(endTime);

                    // get the metrics for all the different tests
                    double aTP = extras.getDouble(DefaultSettings.getMetricDExtra());
                    double bTP = extras.getDouble(DefaultSettings.getMetricEExtra());
                    double cTP = extras.getDouble(DefaultSettings.getMetricFExtra());
                    double dTP = extras.getDouble(DefaultSettings.getMetricGExtra());
                    double aET = extras.getDouble(DefaultSettings.getMetricHExtra());
                    double bET = extras.getDouble(DefaultSettings.getMetricIExtra());
                    int cET = extras.getInt(DefaultSettings.getMetricJExtra());
                    // Some metrics arrive as doubles and are truncated toward zero. Example: 12.9
                    // becomes 12.
                    long fSR = Double.valueOf(extras.getDouble(DefaultSettings.getMetricKExtra())).longValue();
                    double dPL = extras.getDouble(DefaultSettings.getMetricLExtra());
                    long artt = Double.valueOf(extras.getDouble(DefaultSettings.getMetricMExtra())).longValue();
                    long muPI = Double.valueOf(extras.getDouble(DefaultSettings.getMetricNExtra())).longValue();
                    double kMuAvg = extras.getDouble(DefaultSettings.getMetricOExtra());
                    double dPO = extras.getDouble(DefaultSettings.getMetricSExtra());
                    double dAD = extras.getDouble(DefaultSettings.getMetricTExtra());
                    long txPS = Double.valueOf(extras.getDouble(DefaultSettings.getMetricPExtra())).longValue();
                    long rxPS = Double.valueOf(extras.getDouble(DefaultSettings.getMetricQExtra())).longValue();
                    int ctt = extras.getInt(DefaultSettings.getMetricRExtra());

                    // get the different ranges for kmu and ndt
                    String kMuAvgRangeLow = extras.getString(DefaultSettings.getRangeStartExtra());
                    String kMuAvgRangeHigh = extras.getString(DefaultSettings.getRangeEndExtra());
                    String kmuRTTushortrangelower = extras.getString(DefaultSettings.getRange2StartExtra());
                    String kmuRTTushortrangeupper = extras.getString(DefaultSettings.getRange2EndExtra());
                    String ndtrangelower = extras.getString(DefaultSettings.getRange3StartExtra());
                    String ndtrangeupper = extras.getString(DefaultSettings.getRange3EndExtra());
                    // Each range becomes "[low,high]". A missing bound appears as the text null.
                    String kMuAvgRange = "[" + kMuAvgRangeLow + "," + kMuAvgRangeHigh + "]";
                    String kmuRTTushortRange = "[" + kmuRTTushortrangelower + "," + kmuRTTushortrangeupper + "]";
                    String ndtRange = "[" + ndtrangelower + "," + ndtrangeupper + "]";

                    // ctt is the trigger code. A repeated timer or location test that comes too
                    // soon after the previous one is dropped.
                    if (ConnectionManager.isTestWithinWindow(scts, ctt)) {

                        // The connection id comes from the result extras and is not resolved
                        // against the table here.
                        int connId = extras.getInt(DefaultSettings.getConnIdExtra());
                        double lat = GoogleLocationService.getLatitude();
                        double lon = GoogleLocationService.getLongitude();
                        String locationString = LocationReceiver.formatLocation(lat,
                                                                                lon,
                                                                                GoogleLocationService.getAltitude(),
                                                                                GoogleLocationService.getAccuracy(),
                                                                                GoogleLocationService.getLocationTime());
                        // Signal readings are read from the same result extras.
                        final Bundle signalBundle = extras;
                        QosContainer iQosContainer = new QosContainer(connId,
                                                                      hasThroughput,
                                                                      scts,
                                                                      ects,
                                                                      testPassed,
                                                                      txBytes,
                                                                      rxBytes,
                                                                      txPackets,
                                                                      rxPackets,
                                                                      txPS,
                                                                      rxPS,
                                                                      ctt,
                                                                      aTP,
                                                                      bTP,
                                                                      cTP,
                                                                      dTP,
                                                                      aET,
                                                                      bET,
                                                                      cET,
                                                                      fSR,
                                                                      dPL,
                                                                      artt,
                                                                      muPI,
                                                                      kMuAvg,
                                                                      dPO,
                                                                      dAD,
                                                                      kMuAvgRange,
                                                                      kmuRTTushortRange,
                                                                      ndtRange,
                                                                      signalBundle.getInt(StringKeys.getRssi()),
                                                                      signalBundle.getInt(StringKeys.getRsrp()),
                                                                      signalBundle.getInt(StringKeys.getRsrq()),
                                                                      signalBundle.getInt(StringKeys.getRssnr()),
                                                                      signalBundle.getInt(StringKeys.getCqi()),
                                                                      signalBundle.getInt(StringKeys.getTa()),
                                                                      signalBundle.getInt(StringKeys.getLinkSpeed()),
                                                                      locationString);

                        // Insert the QoS test and then the ADU record
                        final boolean initialPassedValue = SdkState.getConfig().passiveTestEnabled;
                        // The passive-test flag from the configuration is passed as the second
                        // argument for both the QoS row and the ADU rows.
                        DataInserter.insertQosData(iQosContainer, initialPassedValue, true);

                        // Insert ADU record if passive tests are configured
                        if (SdkState.getConfig().shouldCollectApplicationDataUsage()
                            && UtilityFunctions.isLocationInRange(SdkState.getContext(), lat, lon)
                            && (ctt != LocationEventType.ConnectionChange.getCode() && ctt != LocationEventType.OnStart.getCode()
                                && ctt != LocationEventType.OnExport.getCode())) {

                            // ADU rows for non-connection triggers at an in-range location are
                            // inserted with a timestamp of 0.
                            DataInserter.insertAppDataUsageRows(0L, connId, initialPassedValue, ctt);
                        }

                    }
                }
            } catch (Exception e) {
                SdkLogger.logCoded(190, LOG_TAG, "Error in QoS Update Receiver", e);
            }

        }
    }
}
