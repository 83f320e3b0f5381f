/*
 * Starts the SDK's background service from an API key or a deployment key, and makes sure only one
 * app on the device runs it. The initialize methods first pass through checkInitAllowed, which
 * applies stored backoff windows and SDK-id locks and can hand the start to an already running
 * own-package service. On API 26 and later, registerRunningReceiver and sendRunningRequest run a
 * timestamp handshake with other apps while InitTask waits up to three seconds; the app that
 * registered earliest keeps running and later ones abort. An API key with no stored deployment key
 * goes through Registration; initReceiver gets the result, with RetryInitTask retrying it. Every
 * deployment key passes through applyDeploymentKey and deploymentKeyReceiver, which starts
 * TutelaSDKService only when the key checks out, and each outcome is sent on a local
 * deployment-key status broadcast.
 */
package com.pritavex.sdk.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Most coordination state is static, so every instance in the process shares it
 * (receiver-registered flags, startPending, useApiKey, taskCompleted, runningTimestamp,
 * serviceIntent). application and config belong to each instance.
 */
class TutelaSDKStandard implements TutelaSDK {

    /**
     * Waits on a background thread for the running-SDK handshake to settle, then finishes the
     * start on the main thread. Its one String argument is the key to start with.
     */
    class InitTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread after doInBackground. It starts only if startPending is still
         * true, meaning no earlier app answered during the wait. On failure or abort it
         * unregisters the running receiver, so this app stops answering other apps' requests. On a
         * successful start the receiver stays registered.
         */
        @Override
        protected void onPostExecute(String keyString) {
            // useApiKey is static and is set by the initialize method just before execute, so it
            // chooses the start path for the most recent task.
            if (startPending) {
                if (useApiKey) {
                    try {
                        startWithApiKey(keyString, config.getReferrer(), application);
                    } catch (Exception tue) {
                        Log.e(tag, "Nimbus Intialization failed: #E1");
                        unregisterRunningReceiver(application.getApplicationContext());
                    }
                } else {
                    try {
                        startWithDeploymentKey(application, keyString);
                    } catch (Exception tue) {
                        Log.e(tag, "Nimbus Intialization failed: #E2");
                        unregisterRunningReceiver(application.getApplicationContext());
                    }
                }
            } else {
                Log.w(tag, "Nimbus start aborted #E3");
                unregisterRunningReceiver(application.getApplicationContext());
            }
            // Set in every branch. runningReceiver checks this flag to decide whether a start may
            // already have happened and must be stopped.
            taskCompleted = true;
        }

        /**
         * Cleared before the wait, so a later abort seen during the wait does not try to stop a
         * service that this task has not started.
         */
        @Override
        protected void onPreExecute() {
            taskCompleted = false;
        }

        /**
         * Polls startPending every 250 ms until runningReceiver clears it or 3000 ms pass, about
         * twelve sleeps. If no other app answers, the full wait always runs before the start.
         */
        @Override
        protected String doInBackground(String... details) {
            long maxwait = System.currentTimeMillis() + INIT_WAIT_MILLIS;
            while (startPending && System.currentTimeMillis() < maxwait) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Passes the key through unchanged to onPostExecute.
            return details[0];
        }
    }

    /**
     * Waits before asking Registration for a deployment key again. The persisted attempt counter
     * chooses the delay from retryDelays.
     */
    class RetryInitTask extends AsyncTask<SdkInitConfig, Void, SdkInitConfig> {

        @Override
        protected SdkInitConfig doInBackground(SdkInitConfig... params) {
            // Callers start this task only while the count is below retryDelays.length, so the
            // index is 0 or 1.
            int it = getRetryAttempts(params[0].getApplication().getApplicationContext());
            try {
                // First retry sleeps 2000 ms and the second 4000 ms.
                Thread.sleep(retryDelays[it]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The count is raised before the request goes out, so initReceiver sees the new count
            // when this attempt's result arrives.
            incrementRetryAttempts(params[0].getApplication().getApplicationContext());
            return params[0];
        }

        /**
         * initReceiver stays registered across retries, so the result of this new Registration
         * call reaches it again. Exceptions are only printed, which ends the retry chain.
         */
        @Override
        protected void onPostExecute(SdkInitConfig sdkInitConfig) {
            super.onPostExecute(sdkInitConfig);
            try {
                if (sdkInitConfig.getReferrer() != null) {
                    Registration.registerKeyWithReferrer(sdkInitConfig.getApplication(), sdkInitConfig.getApiKey(), sdkInitConfig.getReferrer());
                } else {
                    Registration.registerKey(sdkInitConfig.getApplication(), sdkInitConfig.getApiKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Log tag built from the runtime class name.
     */
    private final String tag = getClass().getName();
    /**
     * Delays in milliseconds for each deployment-key retry. Its length, 2, is also the maximum
     * number of retries.
     */
    private final int[] retryDelays = {2000, 4000};
    /**
     * Set by the initialize methods. Most private helpers dereference it, so they assume an
     * initialize method has already run.
     */
    private Application application = null;
    /**
     * Broadcast actions and extras of the cross-app running handshake. These go through
     * context.sendBroadcast, so other apps' receivers see them.
     */
    private static final String requestRunningAction = "REQUEST_SDK_RUNNING_ACTION";
    private static final String responseRunningAction = "RESPONSE_SDK_RUNNING_ACTION";
    private static final String requestRunningTsExtra = "REQUEST_SDK_RUNNING_TS_EXTRA";
    private static final String requestRunningPackageExtra = "REQUEST_SDK_RUNNING_PACKAGE_EXTRA";
    /**
     * How long InitTask waits for an answer from an earlier app before it starts the SDK.
     */
    private static final int INIT_WAIT_MILLIS = 3000;
    private static boolean initReceiverRegistered = false;
    private static boolean deploymentReceiverRegistered = false;
    private static boolean runningReceiverRegistered = false;
    /**
     * true while this app still intends to start. runningReceiver sets it false when an earlier
     * app is found, and registerRunningReceiver sets it true again.
     */
    private static boolean startPending = true;
    private static boolean useApiKey = true;
    /**
     * Whether InitTask.onPostExecute has run for the current attempt.
     */
    private static boolean taskCompleted = false;
    /**
     * Wall-clock time at which this app registered the running receiver, and 0 while it is
     * unregistered. The lower timestamp wins the handshake.
     */
    private static long runningTimestamp = 0;
    /**
     * Built lazily from the application context and reused for every start and stop.
     */
    private static Intent serviceIntent = null;
    /**
     * Defaults to an empty built config until setConfig replaces it.
     */
    private TutelaSDKConfig config = TutelaSDKConfig.builder().build();
    /**
     * Handles both handshake actions. Example: app A registered at 1000 and app B at 1500. B's
     * request carries 1500, which is not below A's 1000, so A replies with 1000. In B, 1000 <
     * 1500, so B unregisters and clears startPending, and its InitTask aborts.
     */
    private static BroadcastReceiver runningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts whose package extra matches this app, so its own request is not
            // compared with itself. A missing package extra counts as another app.
            if (intent.getStringExtra(requestRunningPackageExtra) == null ||
                    !intent.getStringExtra(requestRunningPackageExtra).equals(context.getPackageName())) {
                if (intent.getAction().equals(requestRunningAction)) {
                    // A missing timestamp extra defaults to this app's own timestamp, which is not
                    // less than itself, so such a sender never wins.
                    if (intent.getLongExtra(requestRunningTsExtra, runningTimestamp) < runningTimestamp) {
                        // an earlier instance is already running: abort this start
                        unregisterRunningReceiver(context);
                        startPending = false;
                        // A start may already have happened. Stop the service directly if this
                        // package's service is running; otherwise leave a stop request in
                        // SdkState.
                        if (taskCompleted || SdkState.isInitialized()) {
                            if (isOwnServiceRunning(context)) {
                                stopSdkService(context);
                            } else {
                                SdkState.setStopRequested(true);
                            }
                        }
                    } else {
                        // This app registered first (or at the same millisecond), so it answers
                        // with its own timestamp and the requester can abort.
                        sendRunningResponse(context);
                    }
                } else if (intent.getAction().equals(responseRunningAction)) {
                    // A response is never answered, so the exchange ends after one round.
                    if (intent.getLongExtra(requestRunningTsExtra, runningTimestamp) < runningTimestamp) {
                        // an earlier instance is already running: abort this start
                        unregisterRunningReceiver(context);
                        startPending = false;
                        // This branch checks only taskCompleted, while the request branch also
                        // accepts an initialized SdkState.
                        if (taskCompleted) {
                            if (isOwnServiceRunning(context)) {
                                stopSdkService(context);
                            } else {
                                SdkState.setStopRequested(true);
                            }
                        }
                    }
                }

            }
        }
    };
    /**
     * Gets the result of ConnectionManager.initSdk from testDeploymentKey and starts the service
     * only for a valid key.
     */
    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-shot: unregistered before handling, so a later status broadcast is not handled
            // twice.
            unregisterDeploymentKeyReceiver();
            try {
                boolean keyStatus = intent.getBooleanExtra(DefaultSettings.deploymentKeyStatusExtra(), false);
                if (keyStatus) { //key is valid
                    startSdkService(context);
                } else { //key is invalid
                    // Clears the initializing-SDK lock (-1) so that checkInitAllowed can let
                    // another SDK id initialize, and drops out of the running handshake.
                    SdkPreferences.setInitializingSdkId(application.getApplicationContext(), -1);
                    unregisterRunningReceiver(application.getApplicationContext());
                }
                // The status is passed on as the public deployment-key broadcast whether or not
                // the key is valid.
                broadcastDeploymentKeyStatus(keyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };//dk broadcast receiver
    /**
     * Gets the outcome of exchanging an API key for a deployment key through Registration, and
     * drives the retries.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The result arrives as a Serializable extra. Anything other than an SdkInitConfig,
            // including null, is treated as an unknown failure.
            Serializable data = intent.getExtras().getSerializable(StringKeys.initResultExtra());
            try {
                if (data instanceof SdkInitConfig) {
                    SdkInitConfig tutInitResponse = (SdkInitConfig) data;
                    // The next statement reads the same flag, so keyValid is false here.
                    if (!tutInitResponse.isSuccessful()) { //DK key failed
                        boolean keyValid = tutInitResponse.isSuccessful();
                        int numberOfRetries = retryDelays.length;
                        int retryAttempts = getRetryAttempts(tutInitResponse.getApplication().getApplicationContext());
                        // Example: the first failure reads 0 < 2 and schedules a 2000 ms retry.
                        // The second reads 1 < 2 and waits 4000 ms. The third reads 2, so the
                        // counter is reset and failure is broadcast.
                        if (retryAttempts < numberOfRetries){ //If failed and retries remaining - try again
                            retryInit(tutInitResponse);
                            // Returns before the unregister at the end so this receiver gets the
                            // retry's result.
                            return;
                        }
                        //If failed and no retries remaining
                        resetRetryAttempts(tutInitResponse.getApplication().getApplicationContext());
                        // After retries run out, this reports failure and releases the
                        // initializing lock.
                        broadcastDeploymentKeyStatus(keyValid);
                        SdkPreferences.setInitializingSdkId(application.getApplicationContext(), -1);
                    } else { //DK key succeeded. Stop retrying
                        resetRetryAttempts(tutInitResponse.getApplication().getApplicationContext());
                        try {
                            // The returned deployment key is stored and then tested, which
                            // continues at deploymentKeyReceiver.
                            applyDeploymentKey(tutInitResponse.getDeploymentKey());
                        } catch (Exception e) {
                            Log.e(tag, e.getMessage());
                        }
                    }
                } else { //initialize request failed (unknown failure)
                    // Unknown failure: take down both receivers and release the lock so that a
                    // later initialize can try again.
                    unregisterInitReceiver(context);
                    SdkPreferences.setInitializingSdkId(application.getApplicationContext(), -1);
                    if (deploymentReceiverRegistered) {
                        unregisterDeploymentKeyReceiver();
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            unregisterInitReceiver(context); //unregister the receiver when the key task is completed.
        }

        // Sends a fresh copy of the failed response, holding the same application, keys, response
        // code, message and referrer, to RetryInitTask.
        private void retryInit(SdkInitConfig tutInitResponse) {

            RetryInitTask retryInitTask = new RetryInitTask();
            retryInitTask.execute(new SdkInitConfig(tutInitResponse.getApplication(), tutInitResponse.getDeploymentKey(), tutInitResponse.getApiKey(), tutInitResponse.getResponseCode(),
                    tutInitResponse.getResponseMessage(), tutInitResponse.getReferrer()));
        }
    }; //init Broadcast receiver
    /**
     * Tracks requestReceiver so it is unregistered at most once. Unregistering a receiver that is
     * not registered throws on Android.
     */
    private boolean requestReceiverRegistered = false;
    /**
     * Used when this package's service is already running. It gets the init response broadcast
     * that sendInitRequest asked for and finishes the start with the key and flag it carries.
     */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Responses for other packages are ignored. A null package extra throws and is
                // swallowed by the catch below.
                if (intent.getStringExtra(StringKeys.packageNameExtra()).equals(context.getPackageName())) {
                    unregisterRequestReceiver(context);
                    String appId = intent.getStringExtra(DefaultSettings.keyExtra());
                    String tutId = intent.getStringExtra(DefaultSettings.referrerExtra());
                    Boolean isDk = intent.getBooleanExtra(DefaultSettings.deploymentKeyFlagExtra(), false);
                    // If the responding SDK id is not the one this app runs, the engine is
                    // reinitialised before starting.
                    if (ClientInfo.getSdkId() != SdkPreferences.getRunningSdkId(application.getApplicationContext())) {
                        //perform an engine init
                        UtilityFunctions.initEngine(application.getApplicationContext());
                    }
                    // The deployment-key flag chooses the start path. It is false when the extra
                    // is missing.
                    if (!isDk) {
                        startWithApiKey(appId, tutId, application);
                    } else {
                        startWithDeploymentKey(context, appId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Exceptions from startService are logged and not thrown, so the caller cannot tell that the
     * start failed.
     */
    private void startSdkService(Context context) {
        try {
            if (serviceIntent == null) {
                serviceIntent = new Intent(context.getApplicationContext(), TutelaSDKService.class);
            }
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.e(tag, "Error Starting TutelaSDK service: " + e.getMessage());
        }
    }

    /**
     * Stops TutelaSDKService through the shared serviceIntent whether or not it is running.
     */
    @Override
    public void stopTutelaService(Context context) {
        stopSdkService(context);
    }

    /**
     * Static so that the static runningReceiver can stop the service when a later handshake loses.
     */
    private static void stopSdkService(Context context) {
        if (serviceIntent == null) {
            serviceIntent = new Intent(context.getApplicationContext(), TutelaSDKService.class);
        }
        context.stopService(serviceIntent);
    }

    /**
     * Counts a matching service in any package, not just this app's.
     */
    @Override
    public boolean isTutelaServiceActive(Context context) {
        return isServiceRunning(context);
    }

    /**
     * Consent is stored before initialization begins. This overload checks for a null application
     * itself, because userConsent needs its context first.
     */
    @Override
    public void initializeWithApiKey(String apiKeyToUse, Application applicationToUse, boolean userconsent) throws TUException {
        if (applicationToUse == null) {
            throw new TUException("Missing application reference. Please initialize with application reference.");
        }
        Context context = applicationToUse.getApplicationContext();
        userConsent(context, userconsent);
        initializeWithApiKey(apiKeyToUse, applicationToUse);
    }

    /**
     * Validates the key, passes the checkInitAllowed gate, then starts directly or through the
     * running handshake. A rejected gate returns quietly, with no exception and no status
     * broadcast.
     */
    @Override
    public void initializeWithApiKey(String apiKeyToUse, Application applicationToUse) throws TUException {

        // Assigned before the null check. A null argument leaves the field null, and
        // broadcastDeploymentKeyStatus then sends nothing.
        application = applicationToUse;
        if (application == null) {
            throw new TUException("Missing application reference. Please initialize with application reference.");
        }

        if (apiKeyToUse == null) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }

        // Rejects this placeholder text in any letter case.
        if (apiKeyToUse.equalsIgnoreCase("Your Nimbus API Key")) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Your Nimbus API Key is an invalid API key. Please initialize with a valid API key.");
        }

        Context formattedApplicationContext = applicationToUse.getApplicationContext();
        // checkInitAllowed has side effects: it records the SDK id and takes the initializing
        // lock. It runs only when canInitialize passes.
        if (SdkPreferences.canInitialize(formattedApplicationContext) && checkInitAllowed(apiKeyToUse, config.getReferrer(), false)) {

            // Below API 26 there is no handshake, and the start happens at once on this thread.
            if (Build.VERSION.SDK_INT < 26) {
                startWithApiKey(apiKeyToUse, config.getReferrer(), applicationToUse);
            } else {
                // Registers first: this sets startPending and stamps runningTimestamp, and the
                // request sent below must carry that timestamp. Other apps' responses must find
                // the receiver already listening.
                registerRunningReceiver(formattedApplicationContext);
                //registers a transient broadcast receiver to sync with existing service
                useApiKey = true;
                // The task reads the static useApiKey set just above, and waits three seconds for
                // an answer before starting.
                InitTask initTask = new InitTask();
                initTask.execute(apiKeyToUse); //NOTE: this is the private initialize call
                sendRunningRequest(formattedApplicationContext);
            }

        }
    }

    /**
     * Same as the Application overload with consent, but the context itself must be an Application
     * instance.
     */
    @Override
    public void initializeWithApiKey(String apiKeyToUse, Context applicationContext, boolean userconsent) throws TUException {

        // Only an actual Application object is accepted. Any other Context subclass throws here,
        // before consent is stored.
        if (applicationContext == null || !(applicationContext instanceof Application)) {
            throw new TUException("Context passed into SDK is missing or not an application context");
        }
        userConsent(applicationContext, userconsent);
        initializeWithApiKey(apiKeyToUse, applicationContext);
    }

    @Override
    public void initializeWithApiKey(String apiKeyToUse, Context applicationContext) throws TUException {
        if (applicationContext == null || !(applicationContext instanceof Application)) {
            throw new TUException("Context passed into SDK is missing or not an application context");
        }
        // The cast is safe because of the instanceof check above.
        application = (Application) applicationContext;
        if (apiKeyToUse == null) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }

        if (apiKeyToUse.equalsIgnoreCase("Your Nimbus API Key")) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Your Nimbus API Key is an invalid API key. Please initialize with a valid API key.");
        }
        if (SdkPreferences.canInitialize(applicationContext) && checkInitAllowed(apiKeyToUse, config.getReferrer(), false)) {

            if (Build.VERSION.SDK_INT < 26) {
                startWithApiKey(apiKeyToUse, config.getReferrer(), application);
            } else {
                registerRunningReceiver(applicationContext);
                //registers a transient broadcast receiver to sync with existing service
                useApiKey = true;
                InitTask initTask = new InitTask();
                initTask.execute(apiKeyToUse); //NOTE: this is the private initialize call
                sendRunningRequest(applicationContext);
            }

        }
    }

    /**
     * Same gate and handshake as the API-key initializers, but with a deployment key and no
     * referrer. The start path goes to applyDeploymentKey.
     */
    protected void initializeWithDeploymentKey(String dk, Application applicationToUse) throws TUException {

        application = applicationToUse;

        if (application == null) {
            throw new TUException("Missing application reference. Please initialize with application reference.");
        }
        if (dk == null) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }
        if (dk.equalsIgnoreCase("Your Nimbus Deployment Key")) {
            broadcastDeploymentKeyStatus(false);
            throw new TUException("Your Nimbus API Key is an invalid API key. Please initialize with a valid API key.");
        }

        Context formattedApplicationContext = applicationToUse.getApplicationContext();
        // A deployment key goes through checkInitAllowed without a referrer.
        if (SdkPreferences.canInitialize(formattedApplicationContext) && checkInitAllowed(dk, null, false)) {

            if (Build.VERSION.SDK_INT < 26) {
                startWithDeploymentKey(applicationToUse, dk);
            } else {
                registerRunningReceiver(formattedApplicationContext);
                //registers a transient broadcast receiver to sync with existing service
                useApiKey = false;
                InitTask initTask = new InitTask();
                initTask.execute(dk); //NOTE: this is the private initialize call
                sendRunningRequest(formattedApplicationContext);
            }
        }
    }

    /**
     * Does nothing if any package's TutelaSDKService is already running. Otherwise the service
     * declaration in the manifest is required before the key is applied.
     */
    private void startWithDeploymentKey(Context context, String dk) throws TUException {

        // Uses the any-package check, so another app's running service also blocks this start.
        if (!isServiceRunning(context)) {
            if (UtilityFunctions.isServiceDeclared(application.getApplicationContext(), TutelaSDKService.class)) {
                applyDeploymentKey(dk);
            } else {
                broadcastDeploymentKeyStatus(false);
                throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.c1o.sdk.framework.TutelaSDKService` to your app manifest");
            }
        }
    }

    /**
     * Must be called before any initialize method. Once the deployment-key or init receiver is
     * registered, it throws.
     */
    @Override
    public void setConfig(TutelaSDKConfig config) throws TUException {

        if (config == null) {
            throw new TUException("TutelaSDKConfig is null. Please add valid TutelaSDKConfig");
        }

        // Both flags are static, so an initialization started through any instance in the process
        // blocks this call.
        if (deploymentReceiverRegistered || initReceiverRegistered) {
            throw new TUException("SDK has already been initialized. Please set the configuration before calling initialize methods");
        }

        this.config = config;

        // Passes the notification settings into TutelaSDKService's static setters before any start
        // uses them.
        TutelaSDKService.setForegroundService(config.isForegroundService());
        TutelaSDKService.setSmallIcon(config.getSmallIcon());
        TutelaSDKService.setLargeIcon(config.getLargeBitmap());
        TutelaSDKService.setText(config.getText());
        TutelaSDKService.setTitle(config.getTitle());
        TutelaSDKService.setLaunchIntent(config.getLaunchIntent());
        TutelaSDKService.setTicker(config.getTicker());
    }

    /**
     * The parameter dk holds the API key. A deployment key already stored in SdkPreferences skips
     * Registration entirely.
     */
    private void startWithApiKey(String dk, String referrer, Application application) throws TUException {

        if (!isServiceRunning(application.getApplicationContext())) {
            if (UtilityFunctions.isServiceDeclared(application.getApplicationContext(), TutelaSDKService.class)) {
                // A null or empty stored key means no deployment key has been obtained yet.
                String storedDK = getStoredDeploymentKey();
                if (storedDK == null || storedDK.equals("")) {
                    if (UtilityFunctions.isDeviceSupported()) {
                        // The init receiver is registered before Registration is called, so the
                        // result broadcast cannot arrive first.
                        registerInitReceiver(application.getApplicationContext());
                        if (referrer != null) {
                            Registration.registerKeyWithReferrer(application, dk, referrer);
                        } else {
                            Registration.registerKey(application, dk);
                        }
                    } else {
                        // An unsupported device reports failure but does not throw.
                        broadcastDeploymentKeyStatus(false);
                    }
                } else {
                    applyDeploymentKey(storedDK);
                }
            } else {
                broadcastDeploymentKeyStatus(false);
                throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.c1o.sdk.framework.TutelaSDKService` to your app manifest");
            }

        }
    }

    /**
     * Returns true when the NAT SDK class is present but has no getSdkId method.
     */
    @Deprecated
    private static boolean isNatSdkPresent() {

        // Any exception from the lookup leaves foundClass false, and the method returns false.
        boolean isPresent = false;
        boolean foundClass = false;
        try {
            // The class is looked up by name. If it is absent, forName throws and the catch below
            // swallows it.
            Class natClass = Class.forName("com.pritavex.nat.sdk.TNAT_SDK");
            foundClass = true;

            Method[] methods = natClass.getMethods();

            for (Method method : methods) {
                // The match is a substring match on public method names, so any name containing
                // getSdkId counts.
                if (method.getName().contains("getSdkId")) {
                    isPresent = true;
                    break;
                }
            }

        } catch (Exception e) {
            // class not available
        }

        // true only when the class loaded and no such method was found.
        if (foundClass && !isPresent) {
            return true;
        }

        return false;
    }

    /**
     * Decides whether this app may start the SDK itself. It returns true only when it has taken
     * the initializing lock and no own-package service is running. In the running-service case it
     * may instead pass the start to that service by broadcast. The dataMigration argument travels
     * as the deployment-key flag of that broadcast.
     */
    private boolean checkInitAllowed(String dk, String referrer, boolean dataMigration) {
        // When isNatSdkPresent is true, initialization is always refused.
        if (!isNatSdkPresent()) {
            //populate the database to see if we need an update on this round
            SdkPreferences.populateSdkIds(application.getApplicationContext());
            int sdkId = ClientInfo.getSdkId();

            // The last API-key failure time, stored as a string of milliseconds. Empty or null
            // means no failure is recorded.
            String wait = SdkPreferences.getApiKeyFailureTime(application.getApplicationContext());
            if (wait != null && !wait.equals("")) {
                // Blocks for 172800000 ms, that is 48 hours. A failure at T blocks calls until
                // T+48h; a call after that clears the stored time and goes on.
                long nextAvailableUse = Long.parseLong(wait) + 172800000L;
                long nowMillis = System.currentTimeMillis();
                if (nowMillis < nextAvailableUse) {
                    System.out.println("API key failure, next available init: " + nextAvailableUse);
                    return false;
                } else {
                    //reset the block time...about to try to use the key again
                    wait = "";
                    SdkPreferences.setApiKeyFailureTime(application.getApplicationContext(), wait);
                }
            }

            // Records this SDK id in the persisted id list if it is not there yet.
            addSdkId(application.getApplicationContext(), sdkId);

            // the SDK id is not accepted: retry only after the reset period has elapsed
            if (!SdkPreferences.isSdkIdAllowed(application.getApplicationContext(), sdkId)) {
                long panicReset = SdkPreferences.getSdkIdsResetTime(application.getApplicationContext());
                // With no reset time (-1), an id that is not allowed stays blocked.
                if (panicReset == -1) {
                    return false;
                } else {//check reset time
                    // Waits 259200000 ms, that is 72 hours, after the reset time. After that the
                    // id list is emptied and holds only the current id.
                    long panicNext = panicReset + 259200000;
                    if (System.currentTimeMillis() < panicNext) {
                        return false;
                    } else {
                        ArrayList<String> failedToken = new ArrayList<>();
                        SdkPreferences.setSdkIds(application.getApplicationContext(), failedToken);
                        addSdkId(application.getApplicationContext(), sdkId);
                    }
                }
            }

            // Initializing lock: -1 means free. The same id may take it again, but a different id
            // refuses.
            int lastInitSdkId = SdkPreferences.getInitializingSdkId(application.getApplicationContext());
            // Example: lock free (-1), id 7 arrives and takes it, and a later call with id 9
            // returns false until the lock is reset to -1.
            if (sdkId == lastInitSdkId || lastInitSdkId == -1) {
                SdkPreferences.setLastInitTime(application.getApplicationContext(), System.currentTimeMillis());
                SdkPreferences.setInitializingSdkId(application.getApplicationContext(), sdkId);
            } else {
                return false;
            }
            // This package's service is already running, so this call will not start it. The lock
            // is released or left to the request below.
            if (isOwnServiceRunning(application.getApplicationContext())) {

                int runningSdkId = SdkPreferences.getRunningSdkId(application.getApplicationContext());
                // The running service already uses this SDK id, so there is nothing to do.
                if (runningSdkId == sdkId) {
                    SdkPreferences.setInitializingSdkId(application.getApplicationContext(), -1);
                    return false;
                } else if (SdkPreferences.getRegisteredSdks(application.getApplicationContext()).isEmpty()) {
                    SdkPreferences.setInitializingSdkId(application.getApplicationContext(), -1);
                    return false;
                }
                // The receiver is registered before the request is sent so that the response is
                // not missed. The start continues in requestReceiver.
                registerRequestReceiver(application.getApplicationContext());
                sendInitRequest(dk, referrer, dataMigration);
                return false;
            } else {
                int runningSdkId = SdkPreferences.getRunningSdkId(application.getApplicationContext());
                // Another SDK id ran the service last, so the engine is reinitialised before this
                // start.
                if (sdkId != runningSdkId && runningSdkId != -1) {
                    //perform an engine init
                    UtilityFunctions.initEngine(application.getApplicationContext());
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads through the application context but writes through the given context. The id is stored
     * as a string and added only if absent, so the list holds no duplicates.
     */
    private void addSdkId(Context context, int sdkId) {
        ArrayList<String> tokens = SdkPreferences.getSdkIds(application.getApplicationContext());
        // The update time is refreshed only when a new id is added.
        boolean useToken = !tokens.contains(String.valueOf(sdkId));

        if (useToken) {//not there
            tokens.add(String.valueOf(sdkId));
            SdkPreferences.setSdkIds(context, tokens);
            //store the last time the id was added
            SdkPreferences.storeSdkIdsUpdateTime(context);
        }
    }

    private void unregisterRequestReceiver(Context context) {

        // The flag prevents the exception Android throws on unregistering a receiver that is not
        // registered.
        if (requestReceiverRegistered) {

            if (null != requestReceiver) {
                context.unregisterReceiver(requestReceiver);
            }
            requestReceiverRegistered = false;
        }
    }

    /**
     * The flag is set only if registration succeeds, and a failure is just printed.
     */
    private void registerRequestReceiver(Context context) {
        try {
            IntentFilter requestTestFilter = new IntentFilter(StringKeys.initResponseAction());
            context.registerReceiver(requestReceiver, requestTestFilter);
            requestReceiverRegistered = true;
        } catch (Exception e) {
            System.out.println("Unexpected exception during BroadcastReceiver registration.");
        }
    }

    /**
     * Sent with context.sendBroadcast, so receivers outside this app can see it. The package name
     * lets the response be matched back in requestReceiver.
     */
    private void sendInitRequest(String dk, String referrer, boolean dataMigration) {
        Intent i = new Intent(StringKeys.initRequestAction());
        i.putExtra(StringKeys.keyExtra(), dk);
        i.putExtra(StringKeys.referrerExtra(), referrer);
        // The dataMigration value is sent under the deployment-key flag extra.
        i.putExtra(StringKeys.deploymentKeyFlagExtra(), dataMigration);
        i.putExtra(StringKeys.packageNameExtra(), application.getApplicationContext().getPackageName());
        application.getApplicationContext().sendBroadcast(i);
    }

    /**
     * A non-empty key replaces the last known key. A null or empty key tests the previously stored
     * last known key instead. An unsupported device only broadcasts failure.
     */
    private void applyDeploymentKey(String dk) throws TUException {
        if (!UtilityFunctions.isDeviceSupported()) {
            broadcastDeploymentKeyStatus(false);
        } else {
            if (dk != null && !dk.equals("")) {
                storeDeploymentKey(dk);
            }
            // Reads back the key just stored, or the earlier one if none was stored.
            String lastKnownKey = getLastKnownDeploymentKey();
            testDeploymentKey(lastKnownKey);
        }
    }

    /**
     * Kept under its own preference name, separate from the deployment key that
     * getStoredDeploymentKey reads.
     */
    private String getLastKnownDeploymentKey() {
        return SdkPreferences.getString(application.getApplicationContext(), "lastKnownDKKey");
    }

    private void storeDeploymentKey(String dk) {//only store the key
        SdkPreferences.putString(application.getApplicationContext(), "lastKnownDKKey", dk);
    }

    private String getStoredDeploymentKey() {
        return SdkPreferences.getDeploymentKey(application.getApplicationContext());
    }

    /**
     * The receiver is registered before initSdk so that its status broadcast is caught.
     */
    private void testDeploymentKey(String kDKey) throws TUException {

        registerDeploymentKeyReceiver(); // registers a `dk test` broadcast receiver
        ConnectionManager.initSdk(kDKey, application); //test the dk with broadcaster

    }

    /**
     * Deployment-key status goes through LocalBroadcaster rather than the system, so only this
     * process sees it. The static flag keeps the receiver from being registered twice.
     */
    private void registerDeploymentKeyReceiver() {

        // make sure there is not already a receiver registered
        if (!deploymentReceiverRegistered) {
            IntentFilter taskFilterDK = new IntentFilter(DefaultSettings.deploymentKeyAction());
            LocalBroadcaster.getInstance(application.getApplicationContext()).registerReceiver(deploymentKeyReceiver, taskFilterDK);
            deploymentReceiverRegistered = true;
        }
    }

    /**
     * Exceptions while unregistering are silently ignored.
     */
    private void unregisterDeploymentKeyReceiver() {
        try {
            if (deploymentReceiverRegistered) {
                LocalBroadcaster.getInstance(application.getApplicationContext()).unregisterReceiver(deploymentKeyReceiver);
                deploymentReceiverRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The status broadcast to the host app. Receivers added through the public registerReceiver
     * method use the same LocalBroadcaster. Nothing is sent while application is null.
     */
    private void broadcastDeploymentKeyStatus(boolean success) {

        if (application != null) {
            Intent broadcastSDKConfigResult = new Intent("tutelaSdkDeploymentKeyBroadcast");
            broadcastSDKConfigResult.putExtra("tutelaSdkDeploymentKeyStatusExtra", success);
            LocalBroadcaster.getInstance(application.getApplicationContext()).sendBroadcast(broadcastSDKConfigResult);
        }
    }

    /**
     * Registered once per process because of the static flag, and removed when initReceiver
     * finishes or fails.
     */
    private void registerInitReceiver(Context context) {
        //make sure there is not already a receiver registered
        if (!initReceiverRegistered) {
            IntentFilter taskFilterInit = new IntentFilter(StringKeys.initResultAction());
            LocalBroadcaster.getInstance(context).registerReceiver(initReceiver, taskFilterInit);
            initReceiverRegistered = true;
        }
    }

    /**
     * Clears the flag only after a successful unregister, and swallows errors.
     */
    private void unregisterInitReceiver(Context context) {
        try {
            if (initReceiverRegistered) {
                LocalBroadcaster.getInstance(context).unregisterReceiver(initReceiver);
                initReceiverRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The retry counter is persisted as a decimal string, so it survives process restarts until it
     * is reset.
     */
    private int getRetryAttempts(Context context) {
        String retryAttempts = SdkPreferences.getString(context, "GetDKFromKeyRetryAttempts");
        int intRetryAttempts;
        // A missing counter is written as "0", so later reads find a value.
        if (retryAttempts == null) {
            SdkPreferences.putString(context, "GetDKFromKeyRetryAttempts", "0");
            intRetryAttempts = 0;
        } else {
            intRetryAttempts = Integer.parseInt(retryAttempts);
        }
        return intRetryAttempts;
    }

    /**
     * Treats a missing counter as 0 before adding one.
     */
    private void incrementRetryAttempts(Context context){
        String retryAttempts = SdkPreferences.getString(context, "GetDKFromKeyRetryAttempts");
        int intRetryAttempts = 0;
        if (retryAttempts != null) {
            intRetryAttempts = Integer.parseInt(retryAttempts);
        }
        intRetryAttempts++;
        SdkPreferences.putString(context, "GetDKFromKeyRetryAttempts", String.valueOf(intRetryAttempts));
    }

    /**
     * Also clears the error code held by Registration, so the next exchange starts clean.
     */
    private void resetRetryAttempts(Context context){
        SdkPreferences.putString(context, "GetDKFromKeyRetryAttempts", "0");
        Registration.clearErrorCode();
    }

    /**
     * Passes the advertising id to DeviceIdUtil unchanged.
     */
    @Override
    public void setAaid(String aaid, Context context) {
        DeviceIdUtil.setAaid(aaid, context);
    }

    /***
     * @param isConsent
     * a boolean value true for consent or false denial
     */
    @Override
    public void userConsent(Context cxt, boolean isConsent) {
        // The consent is stored first. If the SDK is already running, its state is updated too.
        ConfigStore.ConsentResult consentResult = ConfigStore.setConsent(cxt, isConsent);
        // Before initialization only the stored value changes.
        if (SdkState.isInitialized()) {
            SdkState.getInstance().consent = consentResult;

            // App data usage is marked pending when collection is off, when location permission is
            // missing, or when the location service is not connected.
            if (!SdkState.getInstance().isCollectionEnabled()) {
                AppDataUsageTable.setPending(true);
            } else if (!(UtilityFunctions.hasLocationPermission(cxt)) || !(GoogleLocationService.isConnected())) {
                AppDataUsageTable.setPending(true);
            }
        }

        // A denial clears the device ids whether or not the SDK is initialized.
        if (!isConsent) {
            DeviceIdUtil.clearIds(cxt);
        }
    }

    /**
     * Checks if user has granted location permissions to the SDK.
     *
     * @param cxt Activity for retrieving location permission
     * @return boolean -> permissions check result
     */
    @Override
    public boolean checkLocationPermissions(Activity cxt) {
        // The check is made on the activity's application context.
        return UtilityFunctions.hasLocationPermission(cxt.getApplicationContext());
    }

    /**
     * Registers on LocalBroadcaster, where this class sends its deployment-key status. A null
     * argument throws a RuntimeException that lists which ones are null.
     */
    @Override
    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (context == null || receiver == null || intentFilter == null) {
            throw new RuntimeException("All arguments must be initialized: " + "Context is null:=" + (context == null ? "true" : "false")
                    + " BroadcastReceiver is null:=" + (receiver == null ? "true" : "false") + " IntentFilter is null:=" + (intentFilter == null ? "true" : "false"));
        } else {
            LocalBroadcaster.getInstance(context).registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * Same null checks as registerReceiver, and the receiver is removed from LocalBroadcaster.
     */
    @Override
    public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {

        if (context == null || receiver == null) {
            throw new RuntimeException("All arguments must be initialized: " + "Context is null:=" + (context == null ? "true" : "false")
                    + " BroadcastReceiver is null:=" + (receiver == null ? "true" : "false"));
        } else {
            LocalBroadcaster.getInstance(context).unregisterReceiver(receiver);
        }

    }

    /**
     * Reports true whenever it cannot tell, so callers do not start a second service. A match is a
     * substring of the class name, optionally limited to package names that contain this app's
     * package name.
     */
    private static boolean isServiceRunningByClass(Class<?> serviceClass, Context context, boolean same_package_check) {
        // Get system's Activity Manager service
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // A missing ActivityManager counts as running.
        if (activityManager == null) {
            return true; //failsafe state to protect against service overlap
        } else {

            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

            if (runningServices != null) {
                // Since API 26, getRunningServices reports only the caller's own services, so an
                // empty list means not running. On older versions an empty list is treated as
                // unknown and counts as running.
                if (Build.VERSION.SDK_INT > 25) {
                    if (runningServices.isEmpty()) {
                        return false;
                    }
                } else {
                    if (runningServices.isEmpty()) {
                        return true;
                    }
                }
                // Iterate over all running services
                for (final ActivityManager.RunningServiceInfo service : runningServices) {
                    // Any service whose class name contains the simple name matches, whatever its
                    // package.
                    if (service.service.getClassName().contains(serviceClass.getSimpleName())) {
                        if (same_package_check) {
                            // With the package check, the service's package name must contain this
                            // app's package name.
                            if (service.service.getPackageName().contains(context.getPackageName())) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
            // A null service list also counts as running.
            return true; //failsafe state when the service list is unavailable


        }
    }

    /**
     * Counts a service from any package.
     */
    private static boolean isServiceRunning(Context context) {
        return isServiceRunningByClass(TutelaSDKService.class, context, false);
    }

    /**
     * Counts only this app's own service.
     */
    private static boolean isOwnServiceRunning(Context context) {
        return isServiceRunningByClass(TutelaSDKService.class, context, true);
    }

    /**
     * Only the first call registers the receiver and stamps the time. Repeat calls while
     * registered keep the original timestamp and leave startPending unchanged.
     */
    protected static void registerRunningReceiver(Context context) {
        if (!runningReceiverRegistered) {
            startPending = true;
            IntentFilter filter = new IntentFilter(requestRunningAction);
            filter.addAction(responseRunningAction);
            context.registerReceiver(runningReceiver, filter);
            // The timestamp is taken at registration. It is the value compared with other apps in
            // the handshake.
            runningTimestamp = System.currentTimeMillis();
            runningReceiverRegistered = true;
        }
    }

    /**
     * Resets the timestamp to 0 so that the next registration takes a new one.
     */
    protected static void unregisterRunningReceiver(Context context) {
        if (runningReceiverRegistered) {
            // Does nothing if the receiver is not registered, so abort paths can call it more than
            // once.
            runningTimestamp = 0;
            context.unregisterReceiver(runningReceiver);
            runningReceiverRegistered = false;
        }
    }

    /**
     * Asks other apps for their timestamps. The package extra lets this app's own receiver skip
     * the message.
     */
    private void sendRunningRequest(Context context) {
        Intent intent = new Intent(requestRunningAction);
        intent.putExtra(requestRunningPackageExtra, context.getPackageName());
        intent.putExtra(requestRunningTsExtra, runningTimestamp);
        context.sendBroadcast(intent);
    }

    /**
     * Static so that runningReceiver can answer a later requester with this app's earlier
     * timestamp.
     */
    private static void sendRunningResponse(Context context) {
        Intent intent = new Intent(responseRunningAction);
        intent.putExtra(requestRunningPackageExtra, context.getPackageName());
        intent.putExtra(requestRunningTsExtra, runningTimestamp);
        context.sendBroadcast(intent);
    }
}
