/*
 * Keeps the opt-in flow's settings in one private SharedPreferences file and exposes them through
 * a process-wide singleton. On first creation it fetches Firebase Remote Config with no minimum
 * fetch interval, and when the fetch succeeds it copies seven remotely sourced values into the
 * same preferences under their remote keys. Later getters therefore return a remote override when
 * one was synced, and otherwise their hard-coded default. Text and colour getters return a stored
 * string when present, else a string or colour resource read through the Context kept from the
 * first getInstance call. Setters write flags, timestamps and texts back, mostly with apply() and
 * a few with commit(). One flag lives in its own preferences file.
 */
package com.calldorado.optin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PreferencesManager {
    private static final String TAG = PreferencesManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same prefs,
     * remote config and Context.
     */
    private static PreferencesManager instance;
    private final FirebaseRemoteConfig remoteConfig;
    /**
     * Null until setRemoteConfigListener is called. The fetch callback notifies it only if it is
     * set by the time the fetch completes, and nothing calls it for a fetch that has already
     * finished.
     */
    private FirebaseRemoteConfigListener listener;

    /**
     * Type tags, set in the constructor, that syncFirebaseValue compares to choose which
     * SharedPreferences put method stores a remote value.
     */
    String typeBoolean;

    String typeLong;

    String typeString;
    private final SharedPreferences prefs;
    /**
     * Context from the first getInstance call. Every later resource lookup for default texts,
     * colours and the app name goes through it.
     */
    private Context context;

    private PreferencesManager(Context context) {
        this.typeBoolean = "boolean";
        this.typeLong = "long";
        this.typeString = "string";
        this.listener = null;

        this.prefs = context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        this.context = context;

        // Starts the async fetch only after prefs and remoteConfig are assigned, because the
        // completion callback reads remoteConfig and writes into prefs.
        initRemoteConfig();
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        PreferencesManager dataManager;
        synchronized (PreferencesManager.class) {
            if (instance == null) {
                instance = new PreferencesManager(context);
            }
            dataManager = instance;
        }
        return dataManager;
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // A zero interval lets fetchAndActivate go to the server on each call instead of reusing a
        // recent fetch, so each new process asks for fresh values.
        builder.setMinimumFetchIntervalInSeconds(0L);
        FirebaseRemoteConfigSettings settings = builder.build();
        this.remoteConfig.setConfigSettingsAsync(settings);
        this.remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // On success each listed key is copied into prefs with its type. A key the server
                // did not send keeps whatever value prefs already held, and on failure nothing is
                // copied.
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: SUCEESS");
                    syncFirebaseValue("firebase_should_send_notification", typeBoolean);
                    syncFirebaseValue("firebase_screens_order", typeString);
                    syncFirebaseValue("firebase_screens_order_q", typeString);
                    syncFirebaseValue("firebase_overlay_tutorial_delay_ms", typeLong);
                    syncFirebaseValue("firebase_reoptin_interval_hours", typeLong);
                    syncFirebaseValue("firebase_optin_transition_animation", typeLong);
                    syncFirebaseValue("firebase_notification_interval_hours", typeLong);
                } else {
                    Log.d(TAG, "onComplete: Not successful " + task.getException());
                }
                // The listener is told on both success and failure, so it cannot assume that new
                // values were stored.
                if (listener != null) {
                    listener.onRemoteConfigFetched();
                }
            }
        });
    }

    /**
     * Copies one remote value into prefs under the same key, typed by str2. For example, if the
     * server sends firebase_reoptin_interval_hours as "24" with typeLong, putLong stores 24 and
     * getReoptinIntervalHours then returns 24. A tag matching none of the three types stores
     * nothing.
     */
    private void syncFirebaseValue(String str, String str2) {
        FirebaseRemoteConfigValue value = this.remoteConfig.getValue(str);
        // source 2: the value came from Firebase
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            String str3 = TAG;
            Log.d(str3, "setFirebasePreference: Value exists in firebase: " + value.asString());
            if (str2.equals(this.typeBoolean)) {
                // asBoolean and asLong throw IllegalArgumentException when the remote string
                // cannot be converted to that type.
                this.prefs.edit().putBoolean(str, value.asBoolean()).apply();
            } else if (str2.equals(this.typeString)) {
                this.prefs.edit().putString(str, value.asString()).apply();
                String str4 = TAG;
                Log.d(str4, "saveConfigFromFirebase: " + str + " " + value.asString());
            } else if (str2.equals(this.typeLong)) {
                this.prefs.edit().putLong(str, value.asLong()).apply();
            }
        } else {
            String str5 = TAG;
            Log.d(str5, "setFirebasePreference: Value does NOT exist in firebase: " + value.asString());
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int i = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a resource, so the literal label from the
        // application info is used. Otherwise the resource is resolved for the current locale.
        return i == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(i);
    }

    private long getReoptinIntervalHours() {
        Log.d(TAG, "getReoptinIntervalHours: " + this.prefs.getLong("firebase_reoptin_interval_hours", 0L));
        // With the default of 0 and no synced remote value, isTimeIntervalPastOptin is true for
        // any non-negative elapsed time.
        return this.prefs.getLong("firebase_reoptin_interval_hours", 0);
    }

    public long getNotificationSentTimestamp() {
        return this.prefs.getLong("notification_sent_timestamp", 0L);
    }

    public String getNotificationTitleText() {
        return this.prefs.getString("notificationTitleText", this.context.getString(R.string.reoptin_notification_title));
    }

    public int getOptinCount() {
        return this.prefs.getInt("optin_count", 0);
    }

    public long getOptinTransitionAnimation() {
        // The default of 2 applies until a remote value is synced.
        return this.prefs.getLong("firebase_optin_transition_animation", 2);
    }

    public long getOptinShownTimestamp() {
        String str = TAG;
        Log.d(str, "getOptinShownTimestamp: " + this.prefs.getLong("optin_shown_timestamp", 0L));
        return this.prefs.getLong("optin_shown_timestamp", 0L);
    }

    public ImageView.ScaleType getOptinImageScaleType() {
        // valueOf needs the exact enum constant name, such as FIT_CENTER. Any other stored string
        // throws IllegalArgumentException.
        return ImageView.ScaleType.valueOf(this.prefs.getString("optinImageScaleType", "FIT_CENTER"));
    }

    public String getOverlayPermissionBodyText() {
        return this.prefs.getString("overlayPermissionBodyText", this.context.getString(R.string.optin_theme_body_overlay));
    }

    public String getOverlayPermissionTitleText() {
        return this.prefs.getString("overlayPermissionTitleText", this.context.getString(R.string.optin_theme_title_overlay));
    }

    public long getOverlayTutorialDelayMs() {
        // Returns 700 until a remote value is synced.
        return this.prefs.getLong("firebase_overlay_tutorial_delay_ms", 700);
    }

    public String getPhonePermissionBodyText() {
        return this.prefs.getString("phonePermissionBodyText", this.context.getString(R.string.optin_theme_body_phone));
    }

    public String getPhonePermissionTitleText() {
        return this.prefs.getString("phonePermissionTitleText", this.context.getString(R.string.optin_theme_title_phone));
    }

    public int getPrimaryColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so stored
        // values must be colour strings such as #RRGGBB or #AARRGGBB.
        return Color.parseColor(this.prefs.getString("primaryColorHex", this.context.getResources().getString(R.color.optin_theme_accent_color)));
    }

    public String getProgressBarBackgroundColor() {
        return this.prefs.getString("progressBarBackgroundColor", this.context.getString(R.color.optin_theme_secondary_color));
    }

    public String getProgressBarTextColor() {
        return this.prefs.getString("progressBarTextColor", this.context.getString(R.color.optin_theme_cta_text_color));
    }

    /**
     * Builds the list of page tags from the comma-separated order, keeping the stored sequence.
     * Tokens must match exactly, so case and surrounding spaces count: " location" or "Welcome" is
     * skipped, unknown tokens are dropped and repeated tokens are added again. For example,
     * "welcome,overlay" gives [WelcomePage.TAG, OverlayPage.logTag], and an empty stored string
     * splits to [""] and gives an empty list.
     */
    public ArrayList<String> getScreenOrder() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : this.prefs.getString("firebase_screens_order", "welcome,location,chinese,overlay").split(",")) {
            // 65535 marks a token that matched no case. It fails every branch below, so nothing is
            // added for it.
            char c = 65535;
            switch (str) {
                case "overlay":
                    c = 2;
                    break;
                case "chinese":
                    c = 3;
                    break;
                case "welcome":
                    c = 0;
                    break;
                case "location":
                    c = 1;
                    break;
                default:
                    break;
            }
            // Codes 0, 1, 2 and 3 select the welcome, location, overlay and chinese page tags.
            if (c == 0) {
                arrayList.add(WelcomePage.TAG);
            } else if (c != 1) {
                if (c != 2) {
                    if (c == 3) {
                        arrayList.add(ChinesePage.TAG2);
                    }
                } else {
                    arrayList.add(OverlayPage.logTag);
                }
            } else {
                arrayList.add(LocationPage.logTag);
            }
        }
        return arrayList;
    }

    /**
     * Same parsing as getScreenOrder, but reads firebase_screens_order_q, whose default puts
     * overlay before location and chinese.
     */
    public ArrayList<String> getScreenOrderQ() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : this.prefs.getString("firebase_screens_order_q", "welcome,overlay,location,chinese").split(",")) {
            char c = 65535;
            switch (str) {
                case "overlay":
                    c = 2;
                    break;
                case "chinese":
                    c = 3;
                    break;
                case "welcome":
                    c = 0;
                    break;
                case "location":
                    c = 1;
                    break;
                default:
                    break;
            }
            if (c == 0) {
                arrayList.add(WelcomePage.TAG);
            } else if (c != 1) {
                if (c != 2) {
                    if (c == 3) {
                        arrayList.add(ChinesePage.TAG2);
                    }
                } else {
                    arrayList.add(OverlayPage.logTag);
                }
            } else {
                arrayList.add(LocationPage.logTag);
            }
        }
        return arrayList;
    }

    public String getThirdPartyList() {
        // Null when never set, unlike the partners list, which defaults to an empty string, so
        // callers must handle both cases.
        return this.prefs.getString("third_party_list", null);
    }

    public String getThirdPartyPartnersList() {
        return this.prefs.getString("third_party_partners_list", "");
    }

    public boolean isCcpaActivityShown() {
        return this.prefs.getBoolean("ccpa_activity_shown", false);
    }

    public boolean isCcpaDontsaleConsidered() {
        return this.prefs.getBoolean("ccpa_dontsale_considered", false);
    }

    public boolean isUserUpgraded() {
        return this.prefs.getBoolean("user_upgraded", false);
    }

    public void incrementOptinCount() {
        // Reads and then writes. apply updates the in-memory map at once, so a following
        // getOptinCount sees the new value even before it reaches disk.
        int i = this.prefs.getInt("optin_count", 0);
        this.prefs.edit().putInt("optin_count", i+1).apply();
    }

    public boolean isCcpaTestEnabled() {
        return this.prefs.getBoolean("ccpa_test_enabled", false);
    }

    public boolean isSellMyInfoEnabled() {
        return this.prefs.getBoolean("sell_my_info_enabled", false);
    }

    public boolean isDataSellEnabledFirst() {
        return this.prefs.getBoolean("data_sell_enabled_first", false);
    }

    public boolean isOptinCtaChineseFirst() {
        SharedPreferences chinesePrefs = context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE);
        // Read from the separate "optin_cta_chinese_first" file, where the setter writes it; defaults to true.
        return chinesePrefs.getBoolean("optin_cta_chinese_first", true);
    }

    public boolean isOptinConsentDialogUpdateAcceptedFirst() {
        return this.prefs.getBoolean("optin_consent_dialog_update_accepted_first", false);
    }

    public void setNotificationSentTimestamp(long j) {
        this.prefs.edit().putLong("notification_sent_timestamp", j).apply();
    }

    public boolean isOptinConsentDialogUpdateShownFirst() {
        // Defaults to true, so a fresh install counts as the first showing until the flag is set
        // to false.
        return this.prefs.getBoolean("optin_consent_dialog_update_shown_first", true);
    }

    public boolean isLocationConsentGiven() {
        return this.prefs.getBoolean("location_consent_given", false);
    }

    public boolean isLocationPermissionGiven() {
        return this.prefs.getBoolean("location_permission_given", false);
    }

    public boolean isOptinEulaAccepted() {
        return this.prefs.getBoolean("optin_eula_accepted", false);
    }

    public boolean isOptinLocationRequested() {
        // Defaults to true, unlike most flags here.
        return this.prefs.getBoolean("optin_location_requested", true);
    }

    public boolean isOptinOverlayRequested() {
        return this.prefs.getBoolean("optin_overlay_requested", false);
    }

    public boolean isOptinPpAccepted() {
        return this.prefs.getBoolean("optin_pp_accepted", false);
    }

    public boolean isOptinWelcomeRequested() {
        return this.prefs.getBoolean("optin_welcome_requested", false);
    }

    public boolean shouldSendNotification() {
        // True by default. A synced remote firebase_should_send_notification can turn it off.
        return this.prefs.getBoolean("firebase_should_send_notification", true);
    }

    public boolean isTimeIntervalPastNotification() {
        String str = TAG;
        Log.d(str, "timeIntervalPast: hours past = " + ((System.currentTimeMillis() - getNotificationSentTimestamp()) / 3600000));
        // TimeUnit.HOURS.convert truncates, so only whole elapsed hours count. For example, a
        // notification sent 5h59m ago with an interval of 6 gives 5 >= 6, which is false; at 6h it
        // passes. With the default timestamp of 0 the elapsed time runs from the epoch, so the
        // check is true.
        return TimeUnit.HOURS.convert(System.currentTimeMillis() - getNotificationSentTimestamp(), TimeUnit.MILLISECONDS) >= getNotificationIntervalHours();
    }

    public boolean isTimeIntervalPastOptin() {
        String str = TAG;
        Log.d(str, "timeIntervalPast: hours past = " + ((System.currentTimeMillis() - getOptinShownTimestamp()) / 3600000));
        // Same test against optin_shown_timestamp and the re-optin interval. With both defaults of
        // 0 it is true at once.
        return TimeUnit.HOURS.convert(System.currentTimeMillis() - getOptinShownTimestamp(), TimeUnit.MILLISECONDS) >= getReoptinIntervalHours();
    }

    public boolean isUserUpgradedFirstTime() {
        return this.prefs.getBoolean("user_upgraded_first_time", false);
    }

    public void setCcpaActivityShown() {
        this.prefs.edit().putBoolean("ccpa_activity_shown", true).apply();
    }

    public void setCcpaDontsaleConsidered() {
        this.prefs.edit().putBoolean("ccpa_dontsale_considered", true).apply();
    }

    public void setDataSellEnabledFirst() {
        this.prefs.edit().putBoolean("data_sell_enabled_first", true).apply();
    }

    public void setLocationConsentGiven(boolean z) {
        this.prefs.edit().putBoolean("location_consent_given", z).apply();
    }

    public void setThirdPartyList(String str) {
        String str2 = TAG;
        Log.d(str2, "list = " + str);
        this.prefs.edit().putString("third_party_list", str).apply();
    }

    public void setLocationPermissionGiven(boolean z) {
        this.prefs.edit().putBoolean("location_permission_given", z).apply();
    }

    public void setNewConsentTimestamp(long j) {
        this.prefs.edit().putLong("new_consent_timestamp", j).apply();
    }

    public void setOptinConsentDialogUpdateShownFirst(boolean z) {
        this.prefs.edit().putBoolean("optin_consent_dialog_update_shown_first", z).apply();
    }

    public void setOptinEulaAccepted(boolean z) {
        this.prefs.edit().putBoolean("optin_eula_accepted", z).apply();
    }

    public void setOptinLocationRequested(boolean z) {
        this.prefs.edit().putBoolean("optin_location_requested", z).apply();
    }

    public void setOptinLocationScreenShown(boolean z) {
        this.prefs.edit().putBoolean("optin_location_screen_shown", z).apply();
    }

    public void setOptinOverlayRequested(boolean z) {
        this.prefs.edit().putBoolean("optin_overlay_requested", z).apply();
    }

    public void setOptinPpAccepted(boolean z) {
        this.prefs.edit().putBoolean("optin_pp_accepted", z).apply();
    }

    public void setOptinWelcomeRequested(boolean z) {
        this.prefs.edit().putBoolean("optin_welcome_requested", z).apply();
    }

    public void setUserUpgradedFirstTime(boolean z) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        this.prefs.edit().putBoolean("user_upgraded_first_time", z).commit();
    }

    public void setStatusDisplay(String str) {
        String str2 = TAG;
        Log.d(str2, "Status = " + str);
        this.prefs.edit().putString("status_display", str).apply();
    }

    public void setRemoteConfigListener(FirebaseRemoteConfigListener firebaseRemoteConfigListener) {
        // Replaces any earlier listener, since only one is held.
        this.listener = firebaseRemoteConfigListener;
    }

    public void setPermissionCallLogAsked(boolean z) {
        this.prefs.edit().putBoolean("permission_call_log_asked", z).apply();
    }

    public void setSellMyInfoEnabled(boolean z) {
        this.prefs.edit().putBoolean("sell_my_info_enabled", z).apply();
    }

    public void setThirdPartyPartnersList(String str) {
        this.prefs.edit().putString("third_party_partners_list", str).apply();
    }

    public void setOptinCtaChineseFirst(boolean z) {
        SharedPreferences chinesePrefs = context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE);
        // Stored in its own preferences file, not optin_prefs, so hasKey and the other getters
        // never see it.
        chinesePrefs.edit().putBoolean("optin_cta_chinese_first", z).apply();
    }

    public void setOptinConsentDialogUpdateAcceptedFirst(boolean z) {
        this.prefs.edit().putBoolean("optin_consent_dialog_update_accepted_first", z).apply();
    }

    public void setOptinDropOut(boolean z) {
        this.prefs.edit().putBoolean("optin_drop_out", z).apply();
    }

    public void enableCcpaTest() {
        this.prefs.edit().putBoolean("ccpa_test_enabled", true).apply();
    }

    interface FirebaseRemoteConfigListener {
        void onRemoteConfigFetched();
    }

    public boolean isFromNotification(Context context) {
        return this.prefs.getBoolean("fromNotification", false);
    }

    public void setOptinEulaAcceptedCommit(boolean z) {
        // Same key as setOptinEulaAccepted, but committed synchronously, so the value is on disk
        // when this returns.
        this.prefs.edit().putBoolean("optin_eula_accepted", z).commit();
    }

    public void setOptinPpAcceptedCommit(boolean z) {
        this.prefs.edit().putBoolean("optin_pp_accepted", z).commit();
    }

    public void setUserUpgradedCommit(boolean z) {
        this.prefs.edit().putBoolean("user_upgraded", z).commit();
    }

    public String getCtaButtonLocationText() {
        return this.prefs.getString("ctaButtonLocationText", this.context.getString(R.string.optin_theme_cta_location));
    }

    public String getHeaderTextPhone() {
        // When the bundled header resource reads exactly "Optin Test", the app name becomes the
        // default instead. A stored headerTextPhone wins in either case.
        if (this.context.getString(R.string.optin_theme_header_phone).equals("Optin Test")) {
            return this.prefs.getString("headerTextPhone", getAppName(this.context));
        }
        return this.prefs.getString("headerTextPhone", this.context.getString(R.string.optin_theme_header_phone));
    }

    public String getHeaderTextWelcome() {
        // The welcome header always falls back to the app name rather than a string resource.
        return this.prefs.getString("headerTextWelcome", getAppName(this.context));
    }

    public String getIntroText() {
        return this.prefs.getString("introText", this.context.getString(R.string.optin_theme_intro));
    }

    public String getLocationPermissionBodyText() {
        return this.prefs.getString("locationPermissionBodyText", this.context.getString(R.string.optin_theme_body_location));
    }

    public String getLocationPermissionTitleText() {
        return this.prefs.getString("locationPermissionTitleText", this.context.getString(R.string.optin_theme_title_location));
    }

    public String getNotificationBodyText() {
        return this.prefs.getString("notificationBodyText", this.context.getString(R.string.reoptin_notification_body));
    }

    public long getNotificationIntervalHours() {
        return this.prefs.getLong("firebase_notification_interval_hours", 0);
    }

    public String getCtaButtonChineseText() {
        return this.prefs.getString("ctaButtonChineseText", this.context.getString(R.string.optin_theme_cta_chinese));
    }

    public String getCtaButtonContactsText() {
        return this.prefs.getString("ctaButtonContactsText", this.context.getString(R.string.optin_theme_cta_contacts));
    }

    public void setFromNotification(boolean z) {
        this.prefs.edit().putBoolean("fromNotification", z).apply();
    }

    public String getCtaButtonOverlayText() {
        return this.prefs.getString("ctaButtonOverlayText", this.context.getString(R.string.optin_theme_cta_overlay));
    }

    public String getCtaButtonPhoneText() {
        return this.prefs.getString("ctaButtonPhoneText", this.context.getString(R.string.optin_theme_cta_phone));
    }

    public int getCtaTextColor() {
        return Color.parseColor(this.prefs.getString("CTATextColor", this.context.getResources().getString(R.color.optin_theme_cta_text_color)));
    }

    public String getChinesePermissionBodyText() {
        return this.prefs.getString("chinesePermissionBodyText", this.context.getString(R.string.optin_theme_body_chinese));
    }

    public String getChinesePermissionTitleText() {
        return this.prefs.getString("chinesePermissionTitleText", this.context.getString(R.string.optin_theme_title_chinese));
    }

    public String getContactsPermissionBodyText() {
        return this.prefs.getString("contactsPermissionBodyText", this.context.getString(R.string.optin_theme_body_contacts));
    }

    public String getContactsPermissionTitleText() {
        return this.prefs.getString("contactsPermissionTitleText", this.context.getString(R.string.optin_theme_title_contacts));
    }

    public ArrayList<Integer> getHeaderAndBackgroundColors() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        // Order matters: index 0 is the header text colour and index 1 is the header background,
        // and callers read them by position.
        arrayList.add(Color.parseColor(this.prefs.getString("textHeaderColorHex", this.context.getResources().getString(R.color.optin_theme_header_text_color))));
        arrayList.add(Color.parseColor(this.prefs.getString("headerBackgroundColorHex", this.context.getResources().getString(R.color.optin_theme_header_bkgnd_color_1))));
        return arrayList;
    }

    public String getHeaderTextChinese() {
        // Same "Optin Test" check as getHeaderTextPhone, applied to the chinese header resource.
        if (this.context.getString(R.string.optin_theme_header_chinese).equals("Optin Test")) {
            return this.prefs.getString("headerTextChinese", getAppName(this.context));
        }
        return this.prefs.getString("headerTextChinese", this.context.getString(R.string.optin_theme_header_chinese));
    }

    public String getHeaderTextContacts() {
        if (this.context.getString(R.string.optin_theme_header_contacts).equals("Optin Test")) {
            return this.prefs.getString("headerTextContacts", getAppName(this.context));
        }
        return this.prefs.getString("headerTextContacts", this.context.getString(R.string.optin_theme_header_contacts));
    }

    public String getHeaderTextLocation() {
        if (this.context.getString(R.string.optin_theme_header_location).equals("Optin Test")) {
            return this.prefs.getString("headerTextLocation", getAppName(this.context));
        }
        return this.prefs.getString("headerTextLocation", this.context.getString(R.string.optin_theme_header_location));
    }

    public String getHeaderTextOverlay() {
        if (this.context.getString(R.string.optin_theme_header_overlay).equals("Optin Test")) {
            return this.prefs.getString("headerTextOverlay", getAppName(this.context));
        }
        return this.prefs.getString("headerTextOverlay", this.context.getString(R.string.optin_theme_header_overlay));
    }

    public void setOptinShownTimestamp(long j) {
        this.prefs.edit().putLong("optin_shown_timestamp", j).apply();
    }

    public int getBodyTextColorSecond() {
        return Color.parseColor(this.prefs.getString("bodyTextColorSecond", this.context.getResources().getString(R.color.optin_theme_body_text_color_2)));
    }

    public int getBodyTextColorMain() {
        return Color.parseColor(this.prefs.getString("bodyTextColorMain", this.context.getResources().getString(R.color.optin_theme_body_text_color_1)));
    }

    // Returns the previous value of the flag and sets it to true.
    public boolean markFlagOnce(String str) {
        // An absent key counts as false, so the first call for any key returns false.
        boolean z = this.prefs.getBoolean(str, false);
        this.prefs.edit().putBoolean(str, true).apply();
        return z;
    }

    public String getPartnersUrl() {
        // Restores the list from prefs on each call, and returns an empty string when no third
        // party has valid URLs.
        ThirdParty thirdParty = ThirdPartyList.restoreListFromPref(this.context).getThirdPartyWithFirstValidUrls();
        return thirdParty == null ? "" : thirdParty.getUrls().getPartners();
    }

    public boolean isOverlaySkipped() {
        return this.prefs.getBoolean("overlay_skipped", false);
    }

    public boolean isWelcomeFirstRequest() {
        // True until setOptinWelcomeRequested(true) has been stored.
        return !isOptinWelcomeRequested();
    }

    public void setLocationPagePending(boolean z) {
        this.prefs.edit().putBoolean("location_page_pending", z).apply();
    }

    // 1 once the user has accepted the EULA and the privacy policy, else 0.
    public int getOptinState() {
        return isOptinEulaAccepted() && isOptinPpAccepted() ? 1 : 0;
    }

    public boolean hasReagreed() {
        return this.prefs.getBoolean("has_reagreed", false);
    }

    public boolean isPhonePermissionHandled() {
        return this.prefs.getBoolean("phone_permission_handled", false);
    }

    public void setPhonePermissionHandled(boolean z) {
        this.prefs.edit().putBoolean("phone_permission_handled", z).apply();
    }

    public boolean isContactsPermissionHandled() {
        return this.prefs.getBoolean("contacts_permission_handled", false);
    }

    public void setContactsPermissionHandled(boolean z) {
        this.prefs.edit().putBoolean("contacts_permission_handled", z).apply();
    }

    public boolean hasKey(String str) {
        // True for any stored value of any type, including false or an empty string.
        return this.prefs.contains(str);
    }

    public void setIsUpdate(boolean z) {
        this.prefs.edit().putBoolean("is_update", z).apply();
    }

    public boolean isFirstUsageSet() {
        // Checks presence only, so a stored first_usage of false still counts as set.
        return this.prefs.contains("first_usage");
    }

    public void setFirstUsage(boolean z) {
        this.prefs.edit().putBoolean("first_usage", z).apply();
    }

    public void setNotificationShown(boolean z) {
        this.prefs.edit().putBoolean("notification_shown", z).apply();
    }

    public String getReoptinTitle() {
        return this.prefs.getString("reoptinTitleText", this.context.getString(R.string.reoptin_notification_title));
    }

    public String getReoptinMessage() {
        return this.prefs.getString("reoptinMessageText", this.context.getString(R.string.reoptin_notification_body));
    }

    public String getReoptinAcceptText() {
        return this.prefs.getString("reoptinAcceptText", this.context.getString(R.string.optin_welcome_cta));
    }

    public String getReoptinDeclineText() {
        return this.prefs.getString("reoptinDeclineText", this.context.getString(R.string.optin_decline));
    }

    public int getLinkColor() {
        return Color.parseColor(this.prefs.getString("linkColorHex", this.context.getString(R.color.optin_theme_accent_color)));
    }

    public String getThirdPartyTitle() {
        return this.prefs.getString("thirdPartyTitleText", this.context.getString(R.string.optin_terms_updated));
    }

    public String getThirdPartyMessage() {
        return this.prefs.getString("thirdPartyMessageText", this.context.getString(R.string.consent_dialog_body_text));
    }

    public String getWelcomeTitle() {
        return this.prefs.getString("welcomeTitleText", this.context.getString(R.string.optin_welcome_title));
    }

    public String getWelcomeMessage() {
        return this.prefs.getString("welcomeMessageText", this.context.getString(R.string.optin_theme_intro));
    }

    public String getWelcomeButtonText() {
        return this.prefs.getString("welcomeButtonText", this.context.getString(R.string.optin_welcome_cta));
    }

    public int getButtonColor() {
        return Color.parseColor(this.prefs.getString("buttonColorHex", this.context.getString(R.color.optin_theme_accent_color)));
    }

    public int getSecondaryColor() {
        return Color.parseColor(this.prefs.getString("secondaryColorHex", this.context.getString(R.color.optin_theme_secondary_color)));
    }

    public String getAutoStartTitle() {
        // The auto-start texts default to the same resources as the chinese permission page, but
        // are overridden under their own keys.
        return this.prefs.getString("autoStartTitleText", this.context.getString(R.string.optin_theme_title_chinese));
    }

    public String getAutoStartMessage() {
        return this.prefs.getString("autoStartMessageText", this.context.getString(R.string.optin_theme_body_chinese));
    }

    public String getAutoStartButtonText() {
        return this.prefs.getString("autoStartButtonText", this.context.getString(R.string.optin_theme_cta_chinese));
    }

    public String getEulaText() {
        return this.prefs.getString("eulaText", this.context.getString(R.string.optin_eula));
    }

    public String getPrivacyPolicyText() {
        return this.prefs.getString("privacyPolicyText", this.context.getString(R.string.optin_privacy_policy));
    }

    public String getPartnersText() {
        return this.prefs.getString("partnersText", this.context.getString(R.string.optin_partners));
    }

    public String getAcceptButtonText() {
        return this.prefs.getString("acceptButtonText", this.context.getString(R.string.optin_welcome_cta));
    }

    public String getDeclineButtonText() {
        return this.prefs.getString("declineButtonText", this.context.getString(R.string.optin_decline));
    }

    public String getMoreInfoText() {
        return this.prefs.getString("moreInfoText", this.context.getString(R.string.optin_more_info_text));
    }

    // The IP geolocation service that the CCPA check asks for the user's region.
    public String getRegionLookupUrl() {
        return this.prefs.getString("region_lookup_url", "http://ip-api.com/json/");
    }

    public void setRegionLookupUrl(String str) {
        // Stored as given. getRegionLookupUrl returns it instead of the default from then on.
        this.prefs.edit().putString("region_lookup_url", str).apply();
    }
}
