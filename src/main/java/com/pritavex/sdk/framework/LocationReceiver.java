/*
 * Connects the location service, listens for local location-change broadcasts, and exposes the
 * latest fix as an array or a bracketed string. connectLocationServices registers the receiver,
 * creates the location service if needed and starts updates; removeLocationServices unregisters
 * the receiver and stops them. The static flags receiverRegistered and listening hold this state
 * between calls. After each registration the receiver waits out a grace period: until it ends, a
 * fix can only trigger a wipe of app usage data. Once it ends, a fix can schedule a
 * LocationChangeTask instead.
 */
package com.pritavex.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

class LocationReceiver
{
    /** Log Tag used to determine the origin of a log message */
    private static final String LOG_TAG = "TNAT_LISTENER_Location";
    /**
     * Length of the window after registration in which fixes do not start tests; 10000 ms is 10 s.
     */
    private static final long RECEIVER_GRACE_MS = 10000L;

    private static boolean receiverRegistered;
    private static boolean listening;
    /**
     * Epoch milliseconds at which the grace period ends, set on each new registration.
     */
    private static long receiverReadyTime = 0;

    /**
     * Creates a GoogleLocationService only when SdkState has none, so repeated connects reuse the
     * same one.
     */
    static void ensureLocationClient()
    {
        if (SdkState.getLocationService() == null)
        {
            SdkState.setLocationService(new GoogleLocationService());
        }
    }

    /**
     * Configuration times are in seconds and are multiplied by 1000 for milliseconds, so a
     * locationUpdateTime of 60 gives an interval of 60000 ms.
     */
    static void connectLocationServices(boolean isBackground)
    {
        SdkLogger.logInfo(LOG_TAG, "connect To Location Services ");
        registerLocationReceiver();

        long interval = SdkState.getConfiguration().locationUpdateTime * 1000L;
        long fastestInterval = SdkState.getConfiguration().locationPassiveUpdateTime * 1000L;
        // On API levels above 22 a background start replaces only the normal interval; the fastest
        // interval still comes from the passive update time.
        if (isBackground && Build.VERSION.SDK_INT > 22)
        {
            interval = SdkState.getConfiguration().locationBackgroundUpdateTime * 1000L;
        }

        SdkLogger.logDebug(LOG_TAG, "Init GooglePlayServ - BG:" + isBackground
                                        + ",A:" + interval + ", P:" + fastestInterval);
        ensureLocationClient();
        if (SdkState.getLocationService() != null)
        {
            SdkState.getLocationService().startLocationUpdates(
                    SdkState.getContext(), true, SdkState.getConfiguration().locationUpdateDistance, interval,
                    fastestInterval, SdkPriority.toLocationPriority(SdkState.getConfiguration().locationRequestType),
                    isBackground
            );

            // Marks the updates as started so that isListening reports true until
            // removeLocationServices runs.
            listening = true;
        }
    }

    /**
     * Registers only once while registered; a registration after unregisterLocationReceiver starts
     * a fresh 10 s grace period.
     */
    private static void registerLocationReceiver()
    {
        if (!receiverRegistered)
        {
            receiverReadyTime = System.currentTimeMillis() + RECEIVER_GRACE_MS;
            IntentFilter filter = new IntentFilter(StringKeys.getLocationChange());
            LocalBroadcaster.getInstance(SdkState.getContext()).registerReceiver(locationBroadcastReceiver, filter);
            receiverRegistered = true;
        }
    }

    private static BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context thisContext, Intent locationInformation)
        {
            SdkLogger.logInfo(LOG_TAG, "new Location Received");

            Bundle extras = locationInformation.getExtras();
            if (extras != null)
            {
                // Only broadcasts carrying a double array under the location-change extra key are
                // handled; any others are ignored.
                double[] locArray = extras.getDoubleArray(StringKeys.getLocationChangeExtra1());
                if (locArray != null) //This is to assure that this is actually a valid location.
                {
                    // While in the grace period, collected app usage data is deleted when the
                    // device is outside the inclusion area or traffic collection is not allowed,
                    // and no test is started.
                    if (!isGracePeriodOver())
                    {
                        if (!UtilityFunctions.isInInclusionArea(SdkState.getContext())
                                || !SdkState.getConfiguration().isTrafficCollectionAllowed())
                        {
                            //Wipe out any collected app usage data
                            AppDataUsageTable.deleteTable(true);
                        }
                    }
                    else //only run tests if the grace period is over
                    {
                        // Run the location change task if this is enabled
                        if (SdkState.getConfiguration().qosTestOnLocationChange)
                        {
                            try
                            {
                                // The task runs on the shared executor so the broadcast callback
                                // returns at once; a failed submission is only logged.
                                SdkState.getExecutorService().execute(new LocationChangeTask());
                            }
                            catch (Exception e)
                            {
                                String message = "Error during submitting thread to " +
                                                 "ExecutorService.";
                                SdkLogger.logThrowable(LOG_TAG, message, e);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The receiver is unregistered before updates stop, and listening is cleared even when no
     * location service exists.
     */
    static void removeLocationServices()
    {
        SdkLogger.logInfo(LOG_TAG, "Removing location services");

        unregisterLocationReceiver();

        if (SdkState.getLocationService() != null)
        {
            SdkState.getLocationService().stopLocationUpdates();
        }

        listening = false;

    }

    private static void unregisterLocationReceiver()
    {
        if (receiverRegistered && locationBroadcastReceiver != null)
        {
            LocalBroadcaster.getInstance(SdkState.getContext())
                .unregisterReceiver(locationBroadcastReceiver);
            receiverRegistered = false;
        }
    }

    private static boolean isGracePeriodOver()
    {
        // Uses a strict comparison, so a broadcast arriving exactly at receiverReadyTime is still
        // inside the grace period.
        return System.currentTimeMillis() > receiverReadyTime;
    }

    static double[] getLocationArray()
    {
        // Order is latitude, longitude, altitude, horizontal accuracy, vertical accuracy; every
        // slot is overwritten from GoogleLocationService.
        double[] locArr = {0.0,0.0,0.0,0.0,0.0};
        locArr[0] = getLatitude();
        locArr[1] = getLongitude();
        locArr[2] = getAltitude();
        locArr[3] = getHAccuracy();
        locArr[4] = getVAccuracy();
        return locArr;
    }

    static double getLatitude()
    {
        return GoogleLocationService.getLatitude();
    }

    static double getLongitude()
    {
        return GoogleLocationService.getLongitude();
    }

    private static double getAltitude()
    {
        return GoogleLocationService.getAltitude();
    }

    private static double getHAccuracy()
    {
        return GoogleLocationService.getAccuracy();
    }

    private static double getVAccuracy()
    {
        return GoogleLocationService.getVerticalAccuracy();
    }

    static String getLocationString()
    {
        double latitude = getLatitude();
        double longitude = getLongitude();
        double altitude = getAltitude();
        double hAccuracy = getHAccuracy();
        double vAccuracy = getVAccuracy();

        return formatLocation(
                latitude,
                longitude,
                altitude,
                hAccuracy,
                vAccuracy
        );
    }

    /**
     * formatLocation
     *
     * Formats the data in to the location String
     *
     * @param latitude The latitude of the location
     * @param longitude The longitude of the location
     * @param altitude The altitude of the location
     * @param hAccuracy The horizontal accuracy of the location
     * @param vAccuracy The vertical accuracy of the location
     *
     * @return The formatted string to put in to the approved format for the data
     */
    static String formatLocation(
            double latitude,
            double longitude,
            double altitude,
            double hAccuracy,
            double vAccuracy
    )
    {
        // Java's default double formatting is used, so values 45.5, -75.0, 100.0, 5.0 and 3.0 give
        // [45.5,-75.0,100.0,5.0,3.0].
        return "[" +
               latitude + "," +
               longitude + "," +
               altitude + "," +
               hAccuracy + "," +
               vAccuracy +
               "]";
    }

    protected static boolean isListening()
    {
        return listening;
    }

    /**
     * Runs on the executor; any exception from ConnectionManager.resetAndRestart is logged so the
     * worker thread does not fail.
     */
    static class LocationChangeTask implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // Passes LocationEventType.LocationChange as the trigger, with a 0L argument.
                ConnectionManager.resetAndRestart(
                        LocationEventType.LocationChange,
                        0L
                );
            }
            catch (Exception e)
            {
                SdkLogger.logThrowable(LOG_TAG,"NEW Location Received Error.",e);
            }
        }

    }

}
