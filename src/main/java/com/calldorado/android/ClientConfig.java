package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.Calldorado;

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
}
