package com.quamerel.todo.genericOptin;

import android.content.Context;
import android.util.Log;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.pritavex.sdk.framework.TUException;
import com.pritavex.sdk.framework.TutelaSDKFactory;
import com.quamerel.todo.R;

public class OptinHelper {

    private static final String TAG = OptinHelper.class.getSimpleName();

    /**
     * Starts the partner SDKs, once the user has accepted the terms.
     */
    public static void startThirdParties(Context context, String reason) {
        if (!OptinApi.Legality.a(context)) {
            Log.d(TAG, "startThirdParties (" + reason + "): terms not accepted");
            return;
        }
        Log.d(TAG, "startThirdParties (" + reason + ")");
        try {
            TutelaSDKFactory.getDefaultSdk().initializeWithApiKey(context.getString(R.string.pritavex_api_key),
                    context.getApplicationContext());
        } catch (TUException e) {
            Log.w(TAG, "measurement SDK not started: " + e.getMessage());
        }
    }

    /**
     * Whether the user has accepted the terms of the partner with this name in the opt-in.
     */
    public static boolean isProviderAccepted(Context context, String provider) {
        ThirdParty thirdParty = ThirdPartyList.restoreListFromPref(context).getThirdPartyByName(provider);
        return thirdParty != null && thirdParty.getAcceptance().hasCombinedConsentBeenGranted();
    }
}
