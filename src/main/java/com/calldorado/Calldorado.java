package com.calldorado;

import android.content.Context;
import android.content.Intent;

import app.callerid.UiUtils;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoJobSchedulerService;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.Utils;
import com.calldorado.optin.lists.ThirdPartyList;

import java.util.Map;

/**
 * The calls the host app makes into the caller-ID SDK.
 */
public class Calldorado {

    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    /**
     * Starts the SDK: registers the callback that gets the opt-in's results (when one is given),
     * marks the SDK as initialized (that needs the network), sends the active-user ping and schedules the job that keeps
     * the SDK's receivers registered.
     */
    public static void startCalldorado(Context context, OptinCallback optinCallback) {
        if (optinCallback != null) {
            OptinApi.callback = optinCallback;
        }
        if (UiUtils.isNetworkAvailable(context)) {
            context.getSharedPreferences("calldorado", Context.MODE_PRIVATE).edit().putBoolean("sdkIsInitialized", true).apply();
        }
        StatsReceiver.startStatsService(context);
        CalldoradoJobSchedulerService.scheduleJob(context, 1);
    }

    /**
     * Starts the SDK with the callback, and opens the opt-in while the user has not accepted the
     * terms, or when a partner's terms have changed since they were accepted.
     */
    public static void a(Context context, OptinCallback optinCallback) {
        startCalldorado(context, optinCallback);
        ThirdPartyList thirdPartyList = ThirdPartyConstants.getThirdPartyList();
        if (!OptinApi.Legality.a(context) || Utils.getThirdpartyThatNeedsConsent(context, thirdPartyList) != null) {
            context.startActivity(new Intent(context, OptinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST", thirdPartyList));
        }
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

    private static CalldoradoCustomView aftercallCustomView;

    /**
     * The host app's own view, shown on the aftercall screen.
     */
    public static void setAftercallCustomView(CalldoradoCustomView customView) {
        aftercallCustomView = customView;
    }

    public static CalldoradoCustomView getAftercallCustomView() {
        return aftercallCustomView;
    }
}
