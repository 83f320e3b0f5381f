/*
 * Turns app events into stat records and hands them to StatsCommunicationService, and also
 * triggers dispatch of stored events. Each log method builds an Intent addressed to
 * StatsCommunicationService. It puts an event name under the event_string extra, or a list under
 * event_array, plus a millisecond timestamp under PARAM_EXTRA_EVENT_TIMESTAMP. It then passes the
 * Intent to insertStatEvent or insertStatArrayEvent with the application context. Several methods
 * first check a key in the stats logging config and, when that key is off, only write a debug
 * line. The daily alarm broadcast and the boot and charge hooks trigger dispatchStatEvent, and the
 * ad-fill and banner-click names come from nested boolean decision trees.
 */
package com.calldorado.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.callerid.FeatureToggle;
import app.callerid.Logger;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.permissions.PermissionCheckActivity;

import java.util.ArrayList;

/**
 * Serves both as the broadcast receiver for the daily alarm and as a static facade. The static
 * methods never touch a receiver instance, so any component holding a Context can call them.
 */
public class StatsReceiver extends BroadcastReceiver {

    /**
     * Tag for every Logger call in this class, including the one inside EventNameBuilder.
     */
    private static final String TAG = "com.calldorado.StatsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An Intent without an action only produces a warning. A null is therefore never switched
        // on, where a String switch would throw NullPointerException.
        String action = intent.getAction();
        if (action == null) {
            Logger.w(TAG, "Stat action is null");
        } else {
            switch (action) {
                // Only this exact action string does any work. The received context is passed on
                // unchanged, unlike the static helpers, which pass getApplicationContext().
                case "ACTION_DAILY_ALARM":
                    Logger.d(TAG, "ACTION_DAILY_ALARM. Dispatching stat events");
                    StatsCommunicationService.dispatchStatEvent(context);
                    break;
                // Every other action is ignored without logging.
                default:
                    // No. op.
            }
        }
    }

    /**
     * Records "start_search" stamped with the time of the call. The Activity only resolves the
     * Intent's target, and the service call gets its application context.
     */
    public static void logStartSearch(Activity context) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        // The service reads the event name from this key. Every single-event method here uses the
        // same literal, so renaming it means changing all of them.
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", "start_search");
        // Wall-clock milliseconds since the epoch, read when the event is logged, not when it is
        // later dispatched.
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        // Hands on the application context rather than the Activity; the target component of the
        // Intent was already resolved from the Activity above.
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }


    /**
     * The event name is "reengagement_clicked_" plus status verbatim. For example, status
     * "accepted" gives "reengagement_clicked_accepted", and a null status gives
     * "reengagement_clicked_null" through string concatenation.
     */
    public static void logReengagementClicked(CallerIdActivity context, String status) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                "reengagement_clicked_" + status);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Same construction as logReengagementClicked, with the prefix "reengagement_shown_".
     */
    public static void logReengagementShown(CallerIdActivity context, String status) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                "reengagement_shown_" + status);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Phone-state events are stored only when the stats logging config enables the "phonestate"
     * key. Otherwise a debug line is the only effect and no Intent is built.
     */
    public static void logPhoneStateIdleCall(Context context) {
        // A fresh FeatureToggle is built from getStatsLoggingConfig() on every call, so the check
        // always reads the config as it is at call time.
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", "ps_idle_call");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Idle-after-end-of-call variant with the same "phonestate" gate and the current time.
     */
    public static void logPhoneStateIdleEndCall(Context context) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", "ps_idle_end_call");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Ringing variant; gate and timestamp behave exactly as in logPhoneStateIdleCall.
     */
    public static void logPhoneStateRingingCall(Context context) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", "ps_ringing_call");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Records that the call screen was started, under the same "phonestate" gate.
     */
    public static void logPhoneStateStartActivityCall(Context context) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                    "ps_start_activity_call");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Records that the call screen was not started, under the same gate, stamped with the current
     * time.
     */
    public static void logPhoneStateDontStartActivityCall(Context context) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                    "ps_dont_start_activity_call");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Unlike the idle and ringing variants, takes the timestamp from the caller instead of reading
     * the clock, so the stored time is whatever the caller measured.
     */
    public static void logPhoneStateDontStartActivityServer(Context context, long timestamp) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                    "ps_dont_start_activity_server");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", timestamp);
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same as logPhoneStateDontStartActivityServer apart from the event name; the caller's
     * timestamp is stored unchanged.
     */
    public static void logPhoneStateDontStartActivityHidden(Context context, long timestamp) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("phonestate")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                    "ps_dont_start_activity_hidden");
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", timestamp);
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Sends a ping through the service. No event Intent is built here.
     */
    public static void startStatsService(Context context) {
        StatsCommunicationService.sendPingEvent(context.getApplicationContext());
    }

    /**
     * Counterpart of startStatsService that sends the inactive ping instead.
     */
    public static void stopStatsService(Context context) {
        StatsCommunicationService.sendInactivePingEvent(context.getApplicationContext());
    }

    /**
     * Inserts no boot event. It only calls dispatchStatEvent with the application context.
     */
    public static void logSystemBooted(Context context) {
        Logger.d(TAG, "ACTION_SYSTEM_BOOTED. Dispatching stat events");
        StatsCommunicationService.dispatchStatEvent(context.getApplicationContext());
    }

    /**
     * Same effect as logSystemBooted; only the debug message differs.
     */
    public static void logSystemCharge(Context context) {
        Logger.d(TAG, "ACTION_SYSTEM_CHARGE. Dispatching stat events");
        StatsCommunicationService.dispatchStatEvent(context.getApplicationContext());
    }

    /**
     * Logs "ActivityShown" with a time supplied by the caller rather than the current clock.
     */
    public static void logActivityShown(Context activity, long statTime) {
        Intent i = new Intent(activity, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                "ActivityShown");
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", statTime);

        StatsCommunicationService.insertStatEvent(activity.getApplicationContext(), i);
    }

    /**
     * Logs ad fill or no-fill for one ad spot. The name comes from EventNameBuilder, and adspotId
     * travels in its own extra.
     */
    public static void logAdFill(Context context, boolean search, boolean incoming,
                                 boolean business, boolean phonebook, boolean completed,
                                 boolean isFill, String adspotId) {

        // buildEventName runs twice, once for this message and once for the Intent. It depends
        // only on its flags, so both calls return the same name. On the caller-id path each call
        // also writes its own "event: ..." line, giving two per ad fill.
        Logger.d(TAG, "broadCastAdFill event=" + EventNameBuilder
                .buildEventName(search, incoming, business, phonebook, completed, isFill)
                + "****"
                + "isSearch=" + search + ", isIncoming=" + incoming
                + ", isBusiness=" + business
                + ", isInContacts=" + phonebook + ", completedCall=" + completed
                + ", fill=" + isFill);


        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", EventNameBuilder
                .buildEventName(search, incoming, business, phonebook, completed, isFill));
        // Only this method sets PARAM_EXTRA_AD_UNIT_ID_STRING. A null adspotId is stored as a null
        // extra.
        i.putExtra("PARAM_EXTRA_AD_UNIT_ID_STRING", adspotId);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Logs "AdShown" with the caller's timestamp; no config gate applies.
     */
    public static void logAdShown(CallerIdActivity context, long statTime) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                "AdShown");
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", statTime);

        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Stores the caller's name as-is with the current time. There is no gating and no prefix.
     */
    public static void logCallerIdEvent(CallerIdActivity context, String statString) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", statString);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Waterfall events are gated by the "waterfall" key and keep the caller's timestamp instead of
     * the current time.
     */
    public static void logWaterfallEvent(Context context, String statString, long timeStamp) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("waterfall")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", statString);
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", timeStamp);

            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - waterfall");
        }
    }

    /**
     * Ad-service events share the "adservice" key and are stamped with the current time.
     */
    public static void logAdServiceEvent(AdLoadingService context, String statString) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("adservice")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", statString);
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());

            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - adservice");
        }
    }

    /**
     * Prepends "loaded_from_", so statString "cache" is stored as "loaded_from_cache". This is
     * gated by the same "adservice" key as logAdServiceEvent.
     */
    public static void logAdLoadedFrom(AdLoadingService context, String statString) {
        if (new FeatureToggle(CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled("adservice")) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                    "loaded_from_" + statString);
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());

            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            Logger.d(TAG, "Logging disabled for - adservice");
        }
    }

    /**
     * Generic gated logging. A null or empty configName skips the config check and always logs;
     * otherwise the event is stored only if that key is enabled. For example, ("x", "") always
     * stores "x", while ("x", "phonestate") stores it only when phonestate is on.
     */
    public static void logEventIfEnabled(Context context, String eventName, String configName) {
        // TextUtils.isEmpty also treats null as empty, and the || short-circuits, so the config is
        // not read at all when configName is empty.
        if (TextUtils.isEmpty(configName) || new FeatureToggle(
                CalldoradoApplication.getInstance(context).getConfig().getStatsLoggingConfig()).isEnabled(configName)) {
            Intent i = new Intent(context, StatsCommunicationService.class);
            i.putExtra("com.calldorado.stats.receiver.extra.event_string", eventName);
            i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                    System.currentTimeMillis());
            StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
        } else {
            // Only a non-empty configName can reach this branch, so the message always names the
            // key that was checked.
            Logger.d(TAG, "Logging disabled for - " + configName);
        }
    }

    /**
     * Stored as "ad_click_" plus type, for example "ad_click_banner"; no gating applies.
     */
    public static void logAdClick(Context context, String type) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                "ad_click_" + type);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Joins the parts with an underscore: ("dialog", "shown") becomes "dialog_shown". A null part
     * appears as "null".
     */
    public static void logPrefixedEvent(Context context, String prefix, String suffix) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string",
                prefix + "_" + suffix);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Maps four flags to one of 16 banner-click names. isMissedIncomingCall picks the incoming
     * side, where completedCall gives "CompletedCallIncoming" and otherwise "MissedCall". On the
     * other side, completedCall gives "CompletedCallOutgoing" and otherwise "Redial". Then
     * isFromContact inserts "Phonebook", and isBusinessNumber picks "Business" or "Unknown". For
     * example, (true, false, true, false) gives "ClickBannerMissedCallPhonebookUnknown".
     */
    public static void logBannerClick(Context context, boolean isMissedIncomingCall,
                                      boolean isBusinessNumber,
                                      boolean isFromContact, boolean completedCall) {
        // The Intent is created first, but its extras are set only after the name is chosen.
        Intent i = new Intent(context, StatsCommunicationService.class);
        String eventName;

        // Each of the 16 leaves assigns eventName, which Java's definite-assignment rule requires
        // before the name is used below.
        if (isMissedIncomingCall) {
            if (completedCall) {
                if (isBusinessNumber) {
                    if (isFromContact) {
                        eventName = "ClickBannerCompletedCallIncomingPhonebookBusiness";
                    } else {
                        eventName = "ClickBannerCompletedCallIncomingBusiness";
                    }
                } else {
                    if (isFromContact) {
                        eventName = "ClickBannerCompletedCallIncomingPhonebookUnknown";
                    } else {
                        eventName = "ClickBannerCompletedCallIncomingUnknown";
                    }
                }
            } else {
                if (isBusinessNumber) {
                    if (isFromContact) {
                        eventName = "ClickBannerMissedCallPhonebookBusiness";
                    } else {
                        eventName = "ClickBannerMissedCallBusiness";
                    }
                } else {
                    if (isFromContact) {
                        eventName = "ClickBannerMissedCallPhonebookUnknown";
                    } else {
                        eventName = "ClickBannerMissedCallUnknown";
                    }
                }
            }
        } else {
            if (completedCall) {
                if (isBusinessNumber) {
                    if (isFromContact) {
                        eventName = "ClickBannerCompletedCallOutgoingPhonebookBusiness";
                    } else {
                        eventName = "ClickBannerCompletedCallOutgoingBusiness";
                    }
                } else {
                    if (isFromContact) {
                        eventName = "ClickBannerCompletedCallOutgoingPhonebookUnknown";
                    } else {
                        eventName = "ClickBannerCompletedCallOutgoingUnknown";
                    }
                }
            } else {
                if (isBusinessNumber) {
                    if (isFromContact) {
                        eventName = "ClickBannerRedialPhonebookBusiness";
                    } else {
                        eventName = "ClickBannerRedialBusiness";
                    }
                } else {
                    if (isFromContact) {
                        eventName = "ClickBannerRedialPhonebookUnknown";
                    } else {
                        eventName = "ClickBannerRedialUnknown";
                    }
                }
            }
        }
        // Logs the chosen name before it is stored, so the debug output shows exactly what the
        // service receives.
        Logger.d(TAG, "event: " + eventName);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", eventName);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Sends the whole settings list through the array path. A single timestamp extra accompanies
     * the entire list.
     */
    public static void logSettingsEventList(SettingsActivity settingsActivity,
                                            ArrayList<String> events) {
        Intent i = new Intent(settingsActivity, StatsCommunicationService.class);
        // ArrayList is Serializable, so this resolves to the Serializable overload of putExtra,
        // not putStringArrayListExtra.
        i.putExtra("com.calldorado.stats.receiver.extra.event_array", events);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        // Array events go to insertStatArrayEvent rather than insertStatEvent, matching the
        // event_array key set above.
        StatsCommunicationService.insertStatArrayEvent(settingsActivity.getApplicationContext(), i);
    }

    public static void logActivityEvent(Activity activity, String stringEvent) {
        Intent i = new Intent(activity, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", stringEvent);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService.insertStatEvent(activity.getApplicationContext(), i);
    }

    /**
     * Wraps one event in a one-element list so it takes the array path instead of the single-event
     * path.
     */
    public static void logEventList(Context appContext, String event) {
        ArrayList<String> eventArray = new ArrayList<>();
        eventArray.add(event);

        Intent intent = new Intent(appContext, StatsCommunicationService.class);
        intent.putExtra("com.calldorado.stats.receiver.extra.event_array", eventArray);
        intent.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        // getApplicationContext() is called even though the parameter is named appContext, so any
        // Context may be passed in.
        StatsCommunicationService.insertStatArrayEvent(appContext.getApplicationContext(), intent);
    }

    /**
     * Permission events use the same array path and shared timestamp as logSettingsEventList.
     */
    public static void logPermissionEvents(PermissionCheckActivity permissionCheckActivity,
                                           ArrayList<String> events) {
        Intent i = new Intent(permissionCheckActivity, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_array", events);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService
                .insertStatArrayEvent(permissionCheckActivity.getApplicationContext(), i);
    }

    /**
     * An ungated single event stamped with the current time. It is identical to logStringEvent and
     * logFeatureEvent apart from its name.
     */
    public static void logContextEvent(Context context, String statEvent) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", statEvent);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Same as logActivityEvent; the parameter type only restricts callers to an Activity.
     */
    public static void logActivityStat(Activity context, String statEvent) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", statEvent);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Ungated single event with the current time, built the same way as logContextEvent.
     */
    public static void logFeatureEvent(Context context, String event) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", event);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());
        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Ungated single event with the current time; it differs from logContextEvent only in name.
     */
    public static void logStringEvent(Context context, String statEvent) {
        Intent i = new Intent(context, StatsCommunicationService.class);
        i.putExtra("com.calldorado.stats.receiver.extra.event_string", statEvent);
        i.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP",
                System.currentTimeMillis());

        StatsCommunicationService.insertStatEvent(context.getApplicationContext(), i);
    }

    /**
     * Helper class to build Ad Fill and Ad No Fill event names.
     */
    public static final class EventNameBuilder {

        /**
         * Maps six flags to one of 34 names. When search is true, only isFill matters
         * ("SearchFill" or "SearchNoFill"), and the other four flags are ignored. Otherwise the
         * name is built from four parts. The first is "CompletedCallIncoming", "MissedCall",
         * "CompletedCallOutgoing" or "Redial", chosen by incoming and completed. Next comes
         * "Phonebook" if phonebook is set, then "Business" or "Unknown", then "Fill" or "NoFill".
         * For example, (false, false, false, true, true, false) gives
         * "CompletedCallOutgoingPhonebookUnknownNoFill".
         */
        public static String buildEventName(boolean search, boolean incoming, boolean business,
                                            boolean phonebook,
                                            boolean completed, boolean isFill) {
            // Every leaf below assigns this exactly once, which definite assignment checks before
            // the return.
            String eventName;
            // The search branch decides on isFill alone and ends before the caller-id tree.
            if (search) {
                // Search
                if (isFill) {
                    eventName = "SearchFill";
                } else {
                    eventName = "SearchNoFill";
                }
            } else {
                // Caller Id
                if (incoming) {
                    // Incoming
                    if (completed) {
                        // Completed
                        if (business) {
                            // Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "CompletedCallIncomingPhonebookBusinessFill";
                                } else {
                                    eventName = "CompletedCallIncomingPhonebookBusinessNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "CompletedCallIncomingBusinessFill";
                                } else {
                                    eventName = "CompletedCallIncomingBusinessNoFill";
                                }
                            }
                        } else {
                            // Not Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "CompletedCallIncomingPhonebookUnknownFill";
                                } else {
                                    eventName =
                                            "CompletedCallIncomingPhonebookUnknownNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "CompletedCallIncomingUnknownFill";
                                } else {
                                    eventName = "CompletedCallIncomingUnknownNoFill";
                                }
                            }
                        }
                    } else {
                        // Missed
                        if (business) {
                            // Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "MissedCallPhonebookBusinessFill";
                                } else {
                                    eventName = "MissedCallPhonebookBusinessNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "MissedCallBusinessFill";
                                } else {
                                    eventName = "MissedCallBusinessNoFill";
                                }
                            }
                        } else {
                            // Not Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "MissedCallPhonebookUnknownFill";
                                } else {
                                    eventName = "MissedCallPhonebookUnknownNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "MissedCallUnknownFill";
                                } else {
                                    eventName = "MissedCallUnknownNoFill";
                                }
                            }
                        }
                    }
                } else {
                    // Outgoing
                    if (completed) {
                        // Completed
                        if (business) {
                            // Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "CompletedCallOutgoingPhonebookBusinessFill";
                                } else {
                                    eventName =
                                            "CompletedCallOutgoingPhonebookBusinessNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "CompletedCallOutgoingBusinessFill";
                                } else {
                                    eventName = "CompletedCallOutgoingBusinessNoFill";
                                }
                            }
                        } else {
                            // Not Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "CompletedCallOutgoingPhonebookUnknownFill";
                                } else {
                                    eventName =
                                            "CompletedCallOutgoingPhonebookUnknownNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "CompletedCallOutgoingUnknownFill";
                                } else {
                                    eventName = "CompletedCallOutgoingUnknownNoFill";
                                }
                            }
                        }
                    } else {
                        // Redial
                        if (business) {
                            // Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "RedialPhonebookBusinessFill";
                                } else {
                                    eventName = "RedialPhonebookBusinessNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "RedialBusinessFill";
                                } else {
                                    eventName = "RedialBusinessNoFill";
                                }
                            }
                        } else {
                            // Not Business
                            if (phonebook) {
                                // Phonebook
                                if (isFill) {
                                    eventName = "RedialPhonebookUnknownFill";
                                } else {
                                    eventName = "RedialPhonebookUnknownNoFill";
                                }
                            } else {
                                // Not phonebook
                                if (isFill) {
                                    eventName = "RedialUnknownFill";
                                } else {
                                    eventName = "RedialUnknownNoFill";
                                }
                            }
                        }
                    }
                }
                // Only the caller-id path writes this debug line, so "SearchFill" and
                // "SearchNoFill" are returned without logging.
                Logger.d(TAG, "event: " + eventName);
            }
            return eventName;
        }
    }
}
