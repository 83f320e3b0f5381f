package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines the current state of the SIMs on the handset.
 * <br>
 *
 * Usage operates around refresh().  refresh is called on construction, but may be
 * called externally as needed. After a refresh the following info is available:
 * <ul>
 * <li>The SIM configuration currently in use
 * <li>The phone (SIM slot) count
 * <li>The number of active (SIM_STATE_READY) SIMs
 * <li>The default data subscription id (API > 23)
 * <li>Whether the default data and voice phone ids are the same
 * </ul>
 */
class SimInfoManager
{
    private static final String TAG = "TUSimManager";

    /**
     * Read once per class load; every API branch below compares against this value.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Slots 0..2 are probed for SIM state whatever phone count the platform reports.
     */
    private static final int MAX_SIM_SLOTS = 3;

    private Context context = null;
    private int activeSimCount = 0;
    private int phoneCount = 0;
    private int defaultDataPhoneId = 0;
    private int defaultVoicePhoneId = 0;
    /**
     * Stays -1 until read on API 24 and above.
     */
    private int defaultDataSubId = -1;
    /**
     * Depends only on the API level (22 and up), not on how many SIMs are present or active.
     */
    private boolean dualSimCapable = (SDK_VERSION > 21);
    private boolean subscriptionsAvailable = false;
    private SimConfig currentSim = new SimConfig();




    /**
     * Ctor.
     *
     * @param context Context used for querying SIMs.
     */
    protected SimInfoManager(Context context)
    {
        this.context = context;
        // Runs here so the getters hold valid values as soon as construction returns.
        refresh();
    }

    /**
     * Re-read phone counts and all active SIMs, and also set the currentSIM to current default.
     */
    protected void refresh()
    {
        try
        {
            // Only the counts are reset. The default phone ids and subscription id keep their
            // previous values when this refresh does not reread them.
            activeSimCount = 0;
            phoneCount = 0;

            if (SDK_VERSION >= 21)
            {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // With no telephony service the device is treated as a single-slot phone.
                if (manager != null)  readPhoneCount(manager);
                else                  phoneCount = 1;

                // On the single-slot path, a SIM counts as active only when getMnc2() is greater
                // than zero.
                if (phoneCount < 2)
                {
                    currentSim = new SimConfig(context);
                    if (currentSim == null) currentSim = new SimConfig();

                    if (currentSim.getMnc2() > 0) activeSimCount = 1;
                }

                else  // at least 2, which might not be activated
                {
                    // The subscription list is requested only with phone-state permission. If the
                    // call throws, the flag is cleared and subInfo stays null.
                    subscriptionsAvailable = UtilityFunctions.hasPhoneStatePermission(context);
                    List<SubscriptionInfo> subInfo;
                    if (SDK_VERSION > 21)
                    {
                        SubscriptionManager sman = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        readSubscriptionDefaults(sman);
                        subInfo = null;
                        if (subscriptionsAvailable)
                        {
                            try
                            {
                                if (sman != null) subInfo = sman.getActiveSubscriptionInfoList();
                            }
                            catch (Exception ex)
                            {
                                Logger.log(LogLevel.INFO.minCode, TAG, "GetActiveSubscriptionInfoList threw exception: ", ex);
                                subscriptionsAvailable = false;
                            }
                        }
                    }
                    else
                    {
                        subInfo = null; // API 21
                    }

                    List<SimConfig> physSims = new ArrayList<SimConfig>();
                    int state;
                    for (int inx = 0; inx < MAX_SIM_SLOTS; inx++)
                    {
                        // getSimState(int) is called directly from API 26. Older levels go through
                        // reflection, where a null result becomes state 0 and the slot is not
                        // counted.
                        if (SDK_VERSION > 25)
                        {
                            state = manager.getSimState(inx);
                        }
                        else
                        {
                            String strSt = SimConfig.invokeStringMethod(manager, "getSimState", inx);
                            state = (strSt != null) ? Integer.parseInt(strSt) : 0;
                        }

                        if (state == TelephonyManager.SIM_STATE_READY)
                        {
                            activeSimCount++;
                            SimConfig TUSimConfig = new SimConfig(manager, subInfo, inx);
                            physSims.add(TUSimConfig);
                        }
                    }

                    // Probing can find more READY slots than the reported phone count, so the
                    // count is raised to at least the number of active SIMs.
                    if (phoneCount < activeSimCount) phoneCount = activeSimCount;
                    // If no active SIM sits in the default data slot, currentSim becomes an
                    // empty config.
                    selectCurrentSim(physSims);
                }
            }
            else
            {
                // pre-21 case
                currentSim = new SimConfig(context);
                if (currentSim.getMnc2() > 0)  activeSimCount = phoneCount = 1;
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode, TAG, "Error trying to refresh SIM information.", e);
            // After any failure currentSim is replaced by an empty config. The counts may reflect
            // a partly completed pass.
            currentSim = new SimConfig();  // SAFETY
        }
    }

    /**
     * Select the Sim Config corresponding to Default Data Sim (as gotten from subscription manager).
     *
     * @param listOfSims List of configs corresponding to active SIMs
     */
    private void selectCurrentSim(List<SimConfig> listOfSims)
    {
        // The last matching slot wins. Without a match, currentSim is an empty config.
        currentSim = new SimConfig();
        for(SimConfig tug : listOfSims)
        {
            // Checking the Active Sim List
            if(tug.getSlotIndex() == defaultDataPhoneId)
            {
                currentSim = tug;
            }
        }
    }


    /**
     * Get the sim configuration corresponding to the detected default or only SIM.
     * Updated by refresh() to the SIM in the default data slot when several are active.
     *
     * @return The SIM in effect
     */
    protected boolean isActive() { return activeSimCount > 0; }

    protected boolean isDefaultSimUsable() { return currentSim.getMcc2() > 0; }

    protected boolean isDefaultSimSelected() { return activeSimCount <= 1 || isDataOnVoiceSim(); }

    protected SimConfig getCurrentSim() { return currentSim; }


    /**
     * Utility to retrieve the phone count using the method available on this API level.
     *
     * @param manager Telephony manager used to retrieve the count
     */
    private void readPhoneCount(TelephonyManager manager)
    {
        // From API 26 the public getPhoneCount is used. Below that, getSimCount and then
        // getPhoneCount are tried by reflection, where -1 marks a failed lookup.
        if (SDK_VERSION > 25)
        {
            phoneCount=manager.getPhoneCount();
        }
        else
        {
            phoneCount = SimConfig.invokeIntMethod(manager.getClass(), "getSimCount", manager);
            if (phoneCount == -1) phoneCount = SimConfig.invokeIntMethod(manager.getClass(), "getPhoneCount", manager);
        }

        // If every lookup fails, the device is assumed to have one slot.
        if (phoneCount == -1) phoneCount = 1;
    }

    /**
     * Active SIM count.
     *
     * @return how many SIMs are in the READY state
     */
    protected int getActiveSimCount() { return activeSimCount; }


    /**
     * Phone count.
     *
     * @return (at least, can be more) How many SIM slots there are
     */
    protected int getPhoneCount() { return phoneCount; }


    /**
     * Dual SIM, defined more by capabilities than activation (ask getActiveSimCount() for count)
     *
     * @return if the API level supports dual SIMs, not actual activation status.
     */
    protected boolean isDualSim() { return dualSimCapable; }


    /**
     * Get the current default Data subscription-ID for current platform.
     *
     * @return the default data subscription id, or -1 if not read (pre-24)
     */
    protected int getDefaultDataSubId() { return defaultDataSubId; }


    /**
     * Whether the default data phone id is also the default voice phone id.
     *
     * @return true iff data and voice use the same phone id
     */
    protected boolean isDataOnVoiceSim() { return defaultDataPhoneId == defaultVoicePhoneId; }


    /**
     * Utility to retrieve the defaults information from the subscription manager.
     *
     * @param manager Subscription manager object used to retrieve the defaults.
     */
    private void readSubscriptionDefaults(SubscriptionManager manager)
    {
        // Both ids come from reflection. If the two lookups return the same fallback value,
        // isDataOnVoiceSim reports true.
        defaultDataPhoneId = SimConfig.invokeIntMethod(manager.getClass(), "getDefaultDataPhoneId", manager);
        defaultVoicePhoneId = SimConfig.invokeIntMethod(manager.getClass(), "getDefaultVoicePhoneId", manager);

        // API >= 24
        if (SDK_VERSION > 23) defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
    }

}
