package com.pritavex.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * The DeviceBatteryReceiver class monitors the device's battery levels and current state.
 *
 */
class DeviceBatteryReceiver
{
    private static final String LOG_TAG = "TUDeviceBatteryReceiver";
    private static BatteryChangeReceiver batteryReceiver = null;
    private static boolean registered = false;
    public final static String EXTRA_BATTERY_LEVEL_KEY = "BATTERY_LEVEL";
    public final static String EXTRA_BATTERY_STATE_KEY = "BATTERY_STATE";

    /**
     * Registers the receiver to enable battery monitoring.
     *
     * @param cont The context being used
     */
    protected static void registerReceiver(Context cont)
    {
        try
        {
            // The registered flag prevents a second registration. The same instance is kept so
            // unregisterReceiver can pass it back.
            if(!registered)
            {
                if (batteryReceiver == null)
                { batteryReceiver = new BatteryChangeReceiver(); }
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is
                // delivered right after registering.
                cont.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                registered = true;
            }
        } catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Error during registering battery receiver.", e);
        }
    }

    /**
     * Unregisters the battery receiver when it is no longer needed.
     *
     * @param cont The context being used
     */
    protected static void unregisterReceiver(Context cont)
    {
        try
        {
            if (registered)
            {
                cont.unregisterReceiver(batteryReceiver);
                // Dropping the instance discards the last readings; getBatteryInfo then starts a
                // fresh receiver with unset values.
                batteryReceiver = null;
                registered = false;
            }
        } catch (Exception e)
        {
            Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Error during removing battery receiver.", e);
        }
    }

    /**
     * Returns the most recent battery information from the BatteryChangeReceiver. Values that
     * have not been received yet are reported as not set.
     *
     * @return Bundle: (long) BATTERY_STATE, (double) BATTERY_LEVEL as a fraction, 0.8 means 80%
     */
    protected static Bundle getBatteryInfo()
    {
        Bundle info = new Bundle();
        // A receiver created here has not been registered, so it holds only unset values.
        if(batteryReceiver == null)
        { batteryReceiver = new BatteryChangeReceiver();}

        //Attempt to pull current values
        int pollStatus;
        try
        {
            info.putDouble(EXTRA_BATTERY_LEVEL_KEY, batteryReceiver.batteryLevelFraction);
            pollStatus = batteryReceiver.batteryStatus;
        }
        catch (Exception e)
        {
            info.putDouble(EXTRA_BATTERY_LEVEL_KEY, TUException.getNotSetValue());
            pollStatus =  TUException.getNotSetValue();
        }
        // A status that was never received is reported as unknown.
        if(pollStatus == TUException.getNotSetValue())
            { pollStatus = BatteryManager.BATTERY_STATUS_UNKNOWN ; } //The status may not be set yet

        // Status codes other than these five are passed through unchanged.
        if (pollStatus == BatteryManager.BATTERY_STATUS_UNKNOWN)
            { pollStatus = BatteryStates.TUDeviceBatteryStateUnknown.getValue(); }
        else if (pollStatus == BatteryManager.BATTERY_STATUS_CHARGING)
            { pollStatus = BatteryStates.TUDeviceBatteryStateCharging.getValue(); }
        else if (pollStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
            { pollStatus = BatteryStates.TUDeviceBatteryStateDischarging.getValue(); }
        else if (pollStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            { pollStatus = BatteryStates.TUDeviceBatteryStateNotCharging.getValue(); }
        else if (pollStatus == BatteryManager.BATTERY_STATUS_FULL)
            { pollStatus = BatteryStates.TUDeviceBatteryStateFull.getValue(); }
        info.putLong(EXTRA_BATTERY_STATE_KEY, pollStatus);

        return info;
    }

    /**
     * The BatteryChangeReceiver class handles all received battery information from the receiver.
     *
     */
         static class BatteryChangeReceiver extends BroadcastReceiver
    {
        /**
         * Scale and level are static and shared across instances, while status and the fraction
         * belong to each instance.
         */
        private static int batteryScale = TUException.getNotSetValue();
        private static int batteryLevel = TUException.getNotSetValue();
        private int batteryStatus = TUException.getNotSetValue();
        private double batteryLevelFraction = TUException.getNotSetValue();

        /**
         * The constructor for the BatteryChangeReceiver class. No operation is performed.
         */
        private BatteryChangeReceiver()
        {
        }

        /**
         * When an intent is received the battery level is extracted and scaled. Then it is broadcast
         * locally. If no change has occurred then no broadcast is sent.
         *
         * @param context The context being used
         * @param intent  The current intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //Store before calling broadcast call events
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, TUException.getNotSetValue());
            batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, TUException.getNotSetValue());
            batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, TUException.getNotSetValue());

            // The division is done in float and then widened, so level 45 with scale 100 gives
            // about 0.45, not exactly the double 0.45.
            double tmpVeryNewBatLevel = ((float) batteryLevel / (float) batteryScale);
            // A broadcast is sent only when the fraction changes; a status change alone sends
            // nothing.
            if (batteryLevelFraction != tmpVeryNewBatLevel)
            {
                batteryLevelFraction = tmpVeryNewBatLevel;
                Intent bLevelIntent = new Intent();
                bLevelIntent.setAction(StringKeys.getBatteryChange());
                bLevelIntent.putExtra(StringKeys.getBatteryLevel(),
                                      batteryLevelFraction);
                LocalBroadcaster.getInstance(context).sendBroadcast(bLevelIntent);
            }
        }
    }
}
