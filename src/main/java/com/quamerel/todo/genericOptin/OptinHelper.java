package com.quamerel.todo.genericOptin;

import android.content.Context;
import android.util.Log;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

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
    }

    /**
     * Whether the user has accepted the terms of the partner with this name in the opt-in.
     */
    public static boolean isProviderAccepted(Context context, String provider) {
        ThirdParty thirdParty = ThirdPartyList.restoreListFromPref(context).getThirdPartyByName(provider);
        return thirdParty != null && thirdParty.getAcceptance().hasCombinedConsentBeenGranted();
    }
}
