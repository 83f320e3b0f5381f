package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.Calldorado;
import com.calldorado.data.Setting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings, kept in the SharedPreferences file "calldorado".
 */
public class ClientConfig {

    private final Context context;
    private final SharedPreferences prefs;

    ClientConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
    }

    public boolean isStatsEnabled() {
        return prefs.getBoolean("stats_enabled", true);
    }

    public String getStatsUrl() {
        return prefs.getString("report_url", "https://stats.example/r/Report.ashx");
    }

    public void setReportUrl(String url) {
        prefs.edit().putString("report_url", url).apply();
    }

    /**
     * A comma-separated list of the stat groups that are logged (see FeatureToggle).
     */
    public String getStatsLoggingConfig() {
        return prefs.getString("stats_logging_config", "phonestate,waterfall,adservice");
    }

    /**
     * The time between stat dispatches in ms; 0 means one day.
     */
    public long getStatsAlarmInterval() {
        return prefs.getLong("stats_alarm_interval", 0);
    }

    public boolean isEulaAccepted() {
        return prefs.getBoolean("eula_accepted", false);
    }

    public void setEulaAccepted(boolean accepted) {
        prefs.edit().putBoolean("eula_accepted", accepted).apply();
    }

    public boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean("privacy_policy_accepted", false);
    }

    public void setPrivacyPolicyAccepted(boolean accepted) {
        prefs.edit().putBoolean("privacy_policy_accepted", accepted).apply();
    }

    /**
     * The stored answers; a condition never answered has no entry.
     */
    public Map<Calldorado.Condition, Boolean> getConditions() {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        if (prefs.contains("eula_accepted")) {
            conditions.put(Calldorado.Condition.EULA, isEulaAccepted());
        }
        if (prefs.contains("privacy_policy_accepted")) {
            conditions.put(Calldorado.Condition.PRIVACY_POLICY, isPrivacyPolicyAccepted());
        }
        return conditions;
    }

    public boolean isTermsAccepted() {
        return isEulaAccepted() && isPrivacyPolicyAccepted();
    }

    /**
     * Whether an EEA user must accept the terms before stats are kept.
     */
    public boolean isConsentRequired() {
        return prefs.getBoolean("consent_required", true);
    }

    /**
     * The CCPA state passed by the host: true when the user's data may be sold.
     */
    public void setCcpaDataSaleAllowed(boolean allowed) {
        prefs.edit().putBoolean("ccpa_data_sale_allowed", allowed).apply();
    }

    public boolean isCcpaDataSaleAllowed() {
        return prefs.getBoolean("ccpa_data_sale_allowed", true);
    }

    /**
     * True once the user has been through the consent (opt-in) flow.
     */
    public boolean isOptInReady() {
        return prefs.getBoolean("opt_in_ready", false);
    }

    public void setOptInReady(boolean ready) {
        prefs.edit().putBoolean("opt_in_ready", ready).apply();
    }

    /**
     * Whether the consent screens use the alternate wording of their texts.
     */
    public boolean useAlternateStrings() {
        return prefs.getBoolean("use_alternate_strings", false);
    }

    public void setColors(int infoTextColor, int gradientStartColor, int gradientEndColor) {
        prefs.edit().putInt("info_text_color", infoTextColor).putInt("gradient_start_color", gradientStartColor)
                .putInt("gradient_end_color", gradientEndColor).apply();
    }

    public int getInfoTextColor() {
        return prefs.getInt("info_text_color", 0xFFFFFFFF);
    }

    public int getGradientStartColor() {
        return prefs.getInt("gradient_start_color", 0xFF044E53);
    }

    public int getGradientEndColor() {
        return prefs.getInt("gradient_end_color", 0xFF0A7A82);
    }

    public String getHostPackageName() {
        return context.getPackageName();
    }

    public String getClientId() {
        return prefs.getString("client_id", "");
    }

    public String getApId() {
        return prefs.getString("ap_id", "");
    }

    /**
     * The aftercall carousel's actions, in order.
     */
    public String getCarouselOrder() {
        return prefs.getString("carousel_order", "quicksms,contact,phone,message,block,settings");
    }

    /**
     * Optional colours of the aftercall card as "#RRGGBB" text; "" means the default.
     */
    public String getContactViewSmsIconColor() {
        return prefs.getString("contact_view_sms_icon_color", "");
    }

    public String getContactViewCircleBorderColor() {
        return prefs.getString("contact_view_circle_border_color", "");
    }

    public String getCustomColor() {
        return prefs.getString("custom_color", "");
    }

    public int getNativeGradientStartColor() {
        return prefs.getInt("native_gradient_start_color", 0xFF8E24AA);
    }

    public int getNativeGradientEndColor() {
        return prefs.getInt("native_gradient_end_color", 0xFFD81B60);
    }

    /**
     * The lookup server that names the callers who are not in the contacts.
     */
    public String getSearchUrl() {
        return prefs.getString("search_url", "https://traffic.example/search");
    }

    public void setSearchUrl(String url) {
        prefs.edit().putString("search_url", url).apply();
    }

    /**
     * The caller-ID screens the user allows (the SDK's settings screen).
     */
    public Setting getClientSetting() {
        return setting("client_setting");
    }

    public void setClientSetting(Setting setting) {
        prefs.edit().putString("client_setting", Setting.toJson(setting).toString()).apply();
    }

    /**
     * The caller-ID screens the server allows; all of them while it has sent none.
     */
    public Setting getServerSetting() {
        return setting("server_setting");
    }

    private Setting setting(String key) {
        try {
            return Setting.fromJson(new JSONObject(prefs.getString(key, "{}")));
        } catch (JSONException e) {
            return Setting.fromJson(new JSONObject());
        }
    }

    public String getReferrer() {
        return prefs.getString("referrer", "");
    }

    public void setReferrer(String referrer) {
        prefs.edit().putString("referrer", referrer).apply();
    }

    // Debug values, shown and set by the debug screen.

    public void setStatTimer(Long interval) {
        prefs.edit().putLong("stats_alarm_interval", interval).apply();
    }

    public long getAfterCallCreatedAt() {
        return prefs.getLong("after_call_created_at", 0);
    }

    public String getLoadType() {
        return prefs.getString("load_type", "");
    }

    public void setStagingEnabled(boolean enabled) {
        prefs.edit().putBoolean("staging_enabled", enabled).apply();
    }

    public void setAllowDebugUrl(boolean allowed) {
        prefs.edit().putBoolean("allow_debug_url", allowed).apply();
    }

    public long getDebugAdTimeout() {
        return prefs.getLong("debug_ad_timeout", 0);
    }

    public void setDebugAdTimeout(Long timeout) {
        prefs.edit().putLong("debug_ad_timeout", timeout).apply();
    }

    public boolean isDebugConfig() {
        return prefs.getBoolean("debug_config", false);
    }

    public void setDebugConfig(boolean debugConfig) {
        prefs.edit().putBoolean("debug_config", debugConfig).apply();
    }

    public int getDummyHttpCode() {
        return prefs.getInt("dummy_http_code", 0);
    }

    public void setDummyHttpCode(Integer code) {
        prefs.edit().putInt("dummy_http_code", code).apply();
    }

    // Purchases are not rebuilt: the user owns nothing.
    public boolean isPremium() {
        return false;
    }

    public String getOwnedItems() {
        return "";
    }

    public String getActiveSubs() {
        return "";
    }

    public String getSkuFromApp() {
        return "";
    }

    public String getSkuFromCdo() {
        return "";
    }

    public long getTimeApi() {
        return prefs.getLong("time_api", 0);
    }

    public long getTimeBroadcast() {
        return prefs.getLong("time_broadcast", 0);
    }

    public String getMarsMediaServer() {
        return prefs.getString("mars_media_server", "");
    }

    public String getP3Server() {
        return prefs.getString("p3_server", "");
    }

    public boolean getWebConfig() {
        return prefs.getBoolean("web_config", false);
    }

    public String getWebMarsMedia() {
        return prefs.getString("web_mars_media", "");
    }

    public String getWebP3() {
        return prefs.getString("web_p3", "");
    }

    @Override
    public String toString() {
        return "ClientConfig" + prefs.getAll();
    }
}
