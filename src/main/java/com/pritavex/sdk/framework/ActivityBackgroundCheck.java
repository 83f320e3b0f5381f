package com.pritavex.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The ActivityBackgroundCheck class checks if an Activity is currently being run or can be brought
 * back into view. If it is in the background, then it is not being run. This class also handles
 * configuration changes, whose extra start events are skipped when checking if in the background.
 */
class ActivityBackgroundCheck implements Application.ActivityLifecycleCallbacks
{

    /**
     * All state is static and shared by every instance.
     */
    private static boolean background = false;
    /**
     * Set by a configuration change so the following activity start is ignored once.
     */
    private static boolean skipNextStart = false;
    private static ConfigurationListener configurationListener = new ConfigurationListener();
    private static boolean sessionPending = false;
    /**
     * Keyed by getLocalClassName(): 1 means started, 0 stopped. Two live instances of one activity
     * class share a single entry.
     */
    static HashMap<String, Integer> activityStates = new HashMap<>();

    /**
     * The getter associated with the skipNextStart field
     *
     * @return true if skipping the next activity, false otherwise
     */
    private static boolean getSkipNextStart()
    {return skipNextStart;}

    /**
     * The setter associated with the skipNextStart field
     *
     * @param ignore ignore next start
     */
    private static void setSkipNextStart(Boolean ignore)
    {
        skipNextStart = ignore;
    }

    /**
     * Registers the configuration listener and the activity lifecycle callbacks, only if
     * the SDK level supports Activity lifecycle listeners.
     *
     * @param app               application to attach callback to
     * @param activityCallbacks Callback object
     * @throws TUException registration failed
     */
    static void registerCallbacks(Application app, ActivityBackgroundCheck activityCallbacks) throws TUException
    {
        if (app == null)
        {throw new TUException("This device is currently not registered. Please register the SDK using the API call provided to continue.");}
        else if (!SdkState.isCallbacksRegistered())
        {
            // Activity lifecycle callbacks need API 14. The SdkState flag makes repeated calls a
            // no-op, and the Application is stored before registering.
            if (android.os.Build.VERSION.SDK_INT >= 14)
            {
                SdkState.setApplication(app);
                app.registerComponentCallbacks(configurationListener);
                app.registerActivityLifecycleCallbacks(activityCallbacks);
                SdkState.setCallbacksRegistered(true);
            }
            else
            {throw new TUException("This device is currently not supported.");}
        }

    }

    /**
     * Unregisters the configuration listener and the activity lifecycle callbacks, only if
     * the SDK level supports Activity lifecycle listeners.
     *
     * @param app               application to attach callback to
     * @param activityCallbacks Callback object
     * @throws TUException registration call is invalid
     */
    static void unregisterCallbacks(Application app, ActivityBackgroundCheck activityCallbacks) throws TUException
    {
        if (app == null)
        {throw new TUException("This device is currently not registered. Please register the SDK using the API call provided to continue.");}
        else if (SdkState.isCallbacksRegistered())
        {
            // Does nothing unless the callbacks were registered. The flag is cleared only after
            // both listeners are removed.
            if (android.os.Build.VERSION.SDK_INT >= 14)
            {
                app.unregisterComponentCallbacks(configurationListener);
                app.unregisterActivityLifecycleCallbacks(activityCallbacks);
                SdkState.setCallbacksRegistered(false);
            }
            else
            {throw new TUException("This device is currently not supported.");}
        }

    }

    /**
     * The setter for the background field
     *
     * @param back               background flag
     * @param backgroundCallback whether a pending session should be marked when entering background
     */
    static void setBackground(boolean back, boolean backgroundCallback)
    {
        background = back;
        // Only above API 22: location is refreshed when the new state differs from the mode the
        // location service is using.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (LocationReceiver.isListening() && SdkState.isSdkRunning() &&
                    (GoogleLocationService.isConnected() || GoogleLocationService.isConnecting()) &&
                    GoogleLocationService.isBackground() != background)
            {
                ConnectionManager.refreshLocation();
            }
        }

        // This only ever sets sessionPending; returning to the foreground through this setter
        // leaves it as it was.
        if(backgroundCallback && back)
        {
            sessionPending = true;
        }

    }

    /**
     * Returns true if backgrounded
     *
     * @return background
     */
    static boolean getBackground()
    {return background;}

    /**
     * Constructor for the class
     */
    protected ActivityBackgroundCheck()
    {
        // Creating an instance discards every activity state recorded so far.
        initActivityStates();
    }

    /**
     * This initializes the activityStates HashMap
     */
    private void initActivityStates()
    {
        activityStates = new HashMap<String, Integer>();
    }

    /**
     * onActivityCreated does nothing
     *
     * @param activity unused
     * @param bundle   unused
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {} // no implementation

    /**
     * onActivityDestroyed does nothing
     *
     * @param activity unused
     */
    @Override
    public void onActivityDestroyed(Activity activity)
    {} // no implementation

    /**
     * onActivityResumed does nothing
     *
     * @param activity unused
     */
    @Override
    public void onActivityResumed(Activity activity)
    {} // no implementation

    /**
     * onActivityPaused does nothing
     *
     * @param activity unused
     */
    @Override
    public void onActivityPaused(Activity activity)
    {} // no implementation

    /**
     * onActivitySaveInstanceState does nothing
     *
     * @param activity unused
     * @param bundle   unused
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {} // no implementation

    /**
     * onActivityStarted sets the state to started and check for background changes
     *
     * @param activity The current context
     */
    @Override
    public void onActivityStarted(Activity activity)
    {
        // A start that follows a configuration change is consumed without being recorded, and the
        // flag is reset.
        if (!getSkipNextStart())
        {
            activityStates.put(activity.getLocalClassName(), 1);
            checkBackgroundState();
        }
        else
        {
            setSkipNextStart(false);
        }
    }

    /**
     * onActivityStopped sets state to stopped and checks for background changes
     *
     * @param activity The current context
     */
    @Override
    public void onActivityStopped(Activity activity)
    {
        // While the skip flag is set, stops are not recorded either. The flag is cleared only by
        // the next start.
        if (!getSkipNextStart())
        {
            activityStates.put(activity.getLocalClassName(), 0);
            checkBackgroundState();
        }
    }

    /**
     * Returns true when all activities are stopped
     *
     * @return true when all activities stopped, false otherwise
     */
    static boolean allActivitiesStopped()
    {
        // An empty map counts as all stopped.
        for (Map.Entry<String, Integer> entry : activityStates.entrySet())
        {
            if (activityStates.get(entry.getKey()) == 1)
            {return false;}
        }
        return true;
    }

    /**
     * checkBackgroundState checks if all ActivityCallbacks passed an isBackgrounded check.
     */
    private static void checkBackgroundState()
    {
        boolean trulyAllActivitiesStopped;
        try
        {
            trulyAllActivitiesStopped = allActivitiesStopped();
            if (trulyAllActivitiesStopped)
            {

                SdkLogger.logCoded(LogLevel.INFO.minCode, "TNAT_SDK_BackgroundCheck", "Application has entered background", null);

                setBackground(true,false);
                // On returning to the foreground, the session resumes only if the SDK was running
                // or a key check was pending at this point.
                sessionPending = SdkState.isSdkRunning() || ConnectionManager.dkCheckPending;
            }
            else if (sessionPending) //Application has returned to the foreground - resume session
            {
                sessionPending = false;
                // An empty key in memory falls back to the stored preference before resuming.
                if(SdkState.getDeploymentKey().equals(""))  //If empty, read the key from preferences
                    { SdkState.setDeploymentKey( SdkPreferences.getDeploymentKey(SdkState.getContext()) );   }
                ConnectionManager.resumeSdk(SdkState.getContext(), SdkState.getDeploymentKey());
            }

        }
        catch (Exception e)
        {
            // Failures are printed only and never propagate into the lifecycle callback.
            e.printStackTrace();
        }
    }


    /**
     * Tracks configuration changes. A configuration change results in an additional start
     * event, which is skipped.
     */
    public static class ConfigurationListener implements ComponentCallbacks2
    {
        /**
         * Constructor for the class
         */
        protected ConfigurationListener()
        {}

        /**
         * Overrides onLowMemory(...)
         */
        @Override
        public void onLowMemory()
        {}

        /**
         * Overrides onConfigurationChanged(...)
         *
         * @param configuration the new configuration
         */
        @Override
        public void onConfigurationChanged(Configuration configuration)
        {
            ActivityBackgroundCheck.setSkipNextStart(true);
            SdkLogger.logInfo("ConfigurationChanged", "The configurationChanged has changed" );
        }

        /**
         * Overrides onTrimMemory(...)
         *
         * @param level unused
         */
        @Override
        public void onTrimMemory(int level)
        {}
    }


}
