/*
 * Holds the string names of user and ad events, grouped by screen or feature: aftercall and search
 * clicks, ad and interstitial lifecycle, three WIC_A display states, opt-in, call-blocking
 * settings and lists, consent, quick SMS replies, reminders and SMS permission. Each value is its
 * constant's name in lower case, except for AFTERCALL_CLICK_QUICK_SMS_ALT. The fields are static
 * but not final, so they aren't compile-time constants: they can't serve as switch case labels,
 * and a read returns whatever value the field holds at that moment.
 */
package app.callerid;

public class EventNames {
    /**
     * Evaluates to "EventNames"; unlike the event fields it is final and package-private.
     */
    static final String TAG = EventNames.class.getSimpleName();

    /**
     * Click actions on the aftercall screen; the search group below uses the same nine suffixes
     * with a "search_" prefix, so one action maps between the two screens by swapping the prefix.
     */
    public static String AFTERCALL_CLICK_CALL = "aftercall_click_call";
    public static String AFTERCALL_CLICK_EDIT = "aftercall_click_edit";
    public static String AFTERCALL_CLICK_GOPREMIUM = "aftercall_click_gopremium";
    public static String AFTERCALL_CLICK_GOTOAPP = "aftercall_click_gotoapp";
    public static String AFTERCALL_CLICK_MAPS = "aftercall_click_maps";
    public static String AFTERCALL_CLICK_CALL_AB = "aftercall_click_call_ab";
    public static String AFTERCALL_CLICK_CALL_COUNTER = "aftercall_click_call_counter";
    public static String AFTERCALL_CLICK_WEATHER = "aftercall_click_weather";
    public static String AFTERCALL_CLICK_GREETINGS = "aftercall_click_greetings";

    /**
     * Same nine actions as the aftercall group, for the search screen.
     */
    public static String SEARCH_CLICK_CALL = "search_click_call";
    public static String SEARCH_CLICK_EDIT = "search_click_edit";
    public static String SEARCH_CLICK_GOPREMIUM = "search_click_gopremium";
    public static String SEARCH_CLICK_GOTOAPP = "search_click_gotoapp";
    public static String SEARCH_CLICK_MAPS = "search_click_maps";
    public static String SEARCH_CLICK_CALL_AB = "search_click_call_ab";
    public static String SEARCH_CLICK_CALL_COUNTER = "search_click_call_counter";
    public static String SEARCH_CLICK_WEATHER = "search_click_weather";
    public static String SEARCH_CLICK_GREETINGS = "search_click_greetings";

    /**
     * Shares its value with AFTERCALL_CLICK_QUICK_SMS_ALT further down, so an event recorded under
     * either name carries the same string.
     */
    public static String AFTERCALL_CLICK_QUICK_SMS = "aftercall_click_quick_sms";

    /**
     * The "_ab" suffix also appears on AFTERCALL_CLICK_CALL_AB and SEARCH_CLICK_CALL_AB above.
     */
    public static String SEARCH_CLICK_EXPAND_AB = "search_click_expand_ab";
    public static String SEARCH_CLICK_MINIMIZED_AB = "search_click_minimized_ab";

    public static String SEARCH_CLICK_CALLLOG = "search_click_calllog";

    public static String SEARCH_CLICK_NEWS = "search_click_news";



    /**
     * Clicks on ads shown in search, one for regular ads and one for native ads.
     */
    public static String SEARCH_CLICK_AD = "search_click_ad";
    public static String SEARCH_CLICK_NATIVEAD = "search_click_nativead";

    /**
     * Lifecycle of a regular ad, from load or failure through display, impression,
     * expand/collapse, fullscreen and leaving the app.
     */
    public static String AD_FAILED = "ad_failed";
    public static String AD_LOADED = "ad_loaded";
    public static String AD_CLOSED = "ad_closed";
    public static String AD_EXPANDED = "ad_expanded";
    public static String AD_COLLAPSED = "ad_collapsed";
    public static String AD_APP_EXIT = "ad_app_exit";
    public static String AD_SHOW_FULLSCREEN = "ad_show_fullscreen";
    public static String AD_CLOSE_FULLSCREEN = "ad_close_fullscreen";
    public static String AD_IMPRESSION = "ad_impression";
    public static String AD_DISPLAYED = "ad_displayed";
    /**
     * The interstitial set adds a click event and has no expanded, collapsed or fullscreen events,
     * unlike the regular ad set above.
     */
    public static String AD_INTERSTITIAL_CLICK = "ad_interstitial_click";
    public static String AD_INTERSTITIAL_FAILED = "ad_interstitial_failed";
    public static String AD_INTERSTITIAL_LOADED = "ad_interstitial_loaded";
    public static String AD_INTERSTITIAL_CLOSED = "ad_interstitial_closed";
    public static String AD_INTERSTITIAL_APP_EXIT = "ad_interstitial_app_exit";
    public static String AD_INTERSTITIAL_IMPRESSION = "ad_interstitial_impression";
    public static String AD_INTERSTITIAL_DISPLAYED = "ad_interstitial_displayed";
    /**
     * Kept as its own event, outside both the regular and the interstitial lifecycle sets.
     */
    public static String AD_DFP_NPA_REQUESTED = "ad_dfp_npa_requested";

    /**
     * Shown event for WIC_A; the three state groups below (expanded, customized, minimized) each
     * use the same ten suffixes: dismiss, move, click_silent, click_sms and five SMS reply
     * choices.
     */
    public static String WIC_A_SHOWN = "wic_a_shown";
    // Expanded
    public static String WIC_A_EXPANDED = "wic_a_expanded";
    /**
     * Dismiss and move cover handling of the view itself; the click_ entries below cover its
     * buttons.
     */
    public static String WIC_A_EXPANDED_DISMISS = "wic_a_expanded_dismiss";
    public static String WIC_A_EXPANDED_MOVE = "wic_a_expanded_move";
    /**
     * The click_sms entry and the five SMS replies after it match the suffixes of the aftercall
     * quick SMS events further down.
     */
    public static String WIC_A_EXPANDED_CLICK_SILENT = "wic_a_expanded_click_silent";
    public static String WIC_A_EXPANDED_CLICK_SMS = "wic_a_expanded_click_sms";
    public static String WIC_A_EXPANDED_CLICK_SMSCALLLATER = "wic_a_expanded_click_smscalllater";
    public static String WIC_A_EXPANDED_CLICK_SMSCANCEL = "wic_a_expanded_click_smscancel";
    public static String WIC_A_EXPANDED_CLICK_SMSCUSTOMIZE = "wic_a_expanded_click_smscustomize";
    public static String WIC_A_EXPANDED_CLICK_SMSONMYWAY = "wic_a_expanded_click_smsonmyway";
    public static String WIC_A_EXPANDED_CLICK_SMSTEXTME = "wic_a_expanded_click_smstextme";


    // Customized
    public static String WIC_A_CUSTOMIZED = "wic_a_customized";
    /**
     * Same suffix list as the expanded group, in the same order, so a change to one state's list
     * normally has to be made in all three.
     */
    public static String WIC_A_CUSTOMIZED_DISMISS = "wic_a_customized_dismiss";
    public static String WIC_A_CUSTOMIZED_MOVE = "wic_a_customized_move";
    public static String WIC_A_CUSTOMIZED_CLICK_SILENT = "wic_a_customized_click_silent";
    public static String WIC_A_CUSTOMIZED_CLICK_SMS = "wic_a_customized_click_sms";
    public static String WIC_A_CUSTOMIZED_CLICK_SMSCALLLATER = "wic_a_customized_click_smscalllater";
    public static String WIC_A_CUSTOMIZED_CLICK_SMSCANCEL = "wic_a_customized_click_smscancel";
    public static String WIC_A_CUSTOMIZED_CLICK_SMSCUSTOMIZE = "wic_a_customized_click_smscustomize";
    public static String WIC_A_CUSTOMIZED_CLICK_SMSONMYWAY = "wic_a_customized_click_smsonmyway";
    public static String WIC_A_CUSTOMIZED_CLICK_SMSTEXTME = "wic_a_customized_click_smstextme";


    // Minimized
    public static String WIC_A_MINIMIZED = "wic_a_minimized";
    /**
     * Third copy of the suffix list, for the minimized state.
     */
    public static String WIC_A_MINIMIZED_DISMISS = "wic_a_minimized_dismiss";
    public static String WIC_A_MINIMIZED_MOVE = "wic_a_minimized_move";
    public static String WIC_A_MINIMIZED_CLICK_SILENT = "wic_a_minimized_click_silent";
    public static String WIC_A_MINIMIZED_CLICK_SMS = "wic_a_minimized_click_sms";
    public static String WIC_A_MINIMIZED_CLICK_SMSCALLLATER = "wic_a_minimized_click_smscalllater";
    public static String WIC_A_MINIMIZED_CLICK_SMSCANCEL = "wic_a_minimized_click_smscancel";
    public static String WIC_A_MINIMIZED_CLICK_SMSCUSTOMIZE = "wic_a_minimized_click_smscustomize";
    public static String WIC_A_MINIMIZED_CLICK_SMSONMYWAY = "wic_a_minimized_click_smsonmyway";
    public static String WIC_A_MINIMIZED_CLICK_SMSTEXTME = "wic_a_minimized_click_smstextme";

    // Settings
    public static String WIC_A_SETTINGS_ENABLED = "wic_a_settings_enabled";
    public static String WIC_A_SETTINGS_DISABLED = "wic_a_settings_disabled";

    // SMS permission
    public static String WIC_A_SMS_PERMISSION_ACCEPT = "wic_a_sms_permission_accept";
    public static String WIC_A_SMS_PERMISSION_DENY = "wic_a_sms_permission_deny";
    public static String WIC_A_SMS_PERMISSION_NEVERASK = "wic_a_sms_permission_neverask";

    /**
     * Opt-in web page: when it is shown, and the back and dismiss actions.
     */
    public static String OPTIN_WEB_SHOWN = "optin_web_shown";
    public static String OPTIN_WEB_CLICK_BACK = "optin_web_click_back";
    public static String OPTIN_WEB_CLICK_DISMISS = "optin_web_click_dismiss";

    // Events for call blocking Settings Actions
    public static String CALL_BLOCKING_SETTINGS_LOCAL_UI = "call_blocking_settings_local_ui";
    public static String CALL_BLOCKING_SETTINGS_CDO_UI = "call_blocking_settings_cdo_ui";
    /**
     * Activated/deactivated pairs for two blocking options, followed by the choice of block type.
     */
    public static String CALL_BLOCKING_HIDDENNUMBERS_ACTIVATED = "call_blocking_hiddennumbers_activated";
    public static String CALL_BLOCKING_HIDDENNUMBERS_DEACTIVATED = "call_blocking_hiddennumbers_deactivated";
    public static String CALL_BLOCKING_INTERNATIONALNUMBERS_ACTIVATED = "call_blocking_internationalnumbers_activated";
    public static String CALL_BLOCKING_INTERNATIONALNUMBERS_DEACTIVATED = "call_blocking_internationalnumbers_deactivated";
    public static String CALL_BLOCKING_BLOCKTYPE_HANGUP_SELECTED = "call_blocking_blocktype_hangup_selected";
    public static String CALL_BLOCKING_BLOCKTYPE_MUTE_SELECTED = "call_blocking_blocktype_mute_selected";

    // Events for call blocking MyList Actions
    public static String CALL_BLOCKING_MYLIST_SHOWN = "call_blocking_mylist_shown";
    // Manual add
    public static String CALL_BLOCKING_ADDMANUAL_CONTACTS = "call_blocking_addmanual_contacts";
    public static String CALL_BLOCKING_ADDMANUAL_CALLLOG = "call_blocking_addmanual_calllog";
    public static String CALL_BLOCKING_ADDMANUAL_PREFIX = "call_blocking_addmanual_prefix";
    public static String CALL_BLOCKING_ADDMANUAL_MANUAL = "call_blocking_addmanual_manual";

    /**
     * Contacts and call-log entries pair save with delete, while prefix and manual entries pair
     * save with cancel.
     */
    public static String CALL_BLOCKING_CONTACTS_SAVE = "call_blocking_contacts_save";
    public static String CALL_BLOCKING_CONTACTS_DELETE = "call_blocking_contacts_delete";
    public static String CALL_BLOCKING_CALLLOG_SAVE = "call_blocking_calllog_save";
    public static String CALL_BLOCKING_CALLLOG_DELETE = "call_blocking_calllog_delete";
    public static String CALL_BLOCKING_PREFIX_SAVE = "call_blocking_prefix_save";
    public static String CALL_BLOCKING_PREFIX_CANCEL = "call_blocking_prefix_cancel";
    public static String CALL_BLOCKING_MANUAL_SAVE = "call_blocking_manual_save";
    public static String CALL_BLOCKING_MANUAL_CANCEL = "call_blocking_manual_cancel";

    /**
     * Consent withdrawn by the user.
     */
    public static String USER_CONSENT_REVOKED_BY_USER = "user_consent_revoked_by_user";
    /**
     * Same string as AFTERCALL_CLICK_QUICK_SMS, so reading it back from stored events gives that
     * name's value.
     */
    public static String AFTERCALL_CLICK_QUICK_SMS_ALT = "aftercall_click_quick_sms";

    // Events for the quick SMS feature
    public static String AFTERCALL_CLICK_SMSCALLLATER = "aftercall_click_smscalllater";
    public static String AFTERCALL_CLICK_SMSCANCEL = "aftercall_click_smscancel";
    public static String AFTERCALL_CLICK_SMSCUSTOMIZE = "aftercall_click_smscustomize";
    public static String AFTERCALL_CLICK_SMSONMYWAY = "aftercall_click_smsonmyway";
    public static String AFTERCALL_CLICK_SMSTEXTME = "aftercall_click_smstextme";

    //Events for clicking the aftercall quick sms reminder buttons
    public static String AFTERCALL_CLICK_REMINDER_1_HOUR = "aftercall_click_reminder_1_hour";
    public static String AFTERCALL_CLICK_REMINDER_30_MIN = "aftercall_click_reminder_30_min";
    public static String AFTERCALL_CLICK_REMINDER_5_MIN = "aftercall_click_reminder_5_min";
    public static String AFTERCALL_CLICK_REMINDER_CUSTOMIZE = "aftercall_click_reminder_customize";
    public static String AFTERCALL_CLICK_REMINDER_CANCEL = "aftercall_click_reminder_cancel";

    //Aftercall SMS Permission
    public static String AFTERCALL_SMS_PERMISSION_ACCEPT = "aftercall_sms_permission_accept";
    public static String AFTERCALL_SMS_PERMISSION_DENY = "aftercall_sms_permission_deny";
    public static String AFTERCALL_SMS_PERMISSION_NEVERASKAGAIN = "aftercall_sms_permission_neveraskagain";



}
