package com.calldorado;

import android.content.Context;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;

import java.util.Map;

/**
 * The calls the host app makes into the caller-ID SDK.
 */
public class Calldorado {

    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    /**
     * Registers the callback that gets the opt-in's results.
     */
    public static void a(Context context, OptinCallback optinCallback) {
        OptinApi.callback = optinCallback;
    }

    /**
     * The host's CCPA state: true when the user's data may be sold.
     */
    public static void a(Context context, boolean dataSaleAllowed) {
        CalldoradoApplication.getInstance(context).getConfig().setCcpaDataSaleAllowed(dataSaleAllowed);
    }

    /**
     * Records a stat event; it is sent with the next dispatch.
     */
    public static void b(Context context, String event) {
        StatsReceiver.logStringEvent(context, event);
    }

    public static void sendStat(Context context, String event) {
        b(context, event);
    }

    /**
     * The user's stored answers to the EULA and the privacy policy; a condition never answered
     * has no entry.
     */
    public static Map<Condition, Boolean> a(Context context) {
        return CalldoradoApplication.getInstance(context).getConfig().getConditions();
    }

    /**
     * The aftercall screen's colours: the text over the header and the header's gradient.
     */
    public static void a(Context context, int infoTextColor, int gradientStartColor, int gradientEndColor) {
        CalldoradoApplication.getInstance(context).getConfig().setColors(infoTextColor, gradientStartColor, gradientEndColor);
    }
}
