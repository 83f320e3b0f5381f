package com.calldorado.optin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

/**
 * The opt-in's entry for the host: the callback that gets the flow's results, and the user's
 * legal consent.
 */
public class OptinApi {

    public static OptinCallback callback;

    public static class Legality {

        /**
         * Whether the user has accepted the terms (EULA and privacy policy).
         */
        public static boolean a(Context context) {
            return CalldoradoApplication.getInstance(context).getConfig().isTermsAccepted();
        }

        public static void a(Context context, boolean accepted) {
            ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getConfig();
            clientConfig.setEulaAccepted(accepted);
            clientConfig.setPrivacyPolicyAccepted(accepted);
        }

        /**
         * Whether the user has turned on the CCPA option "do not sell my info".
         */
        public static boolean b(Context context) {
            return PreferencesManager.getInstance(context).isSellMyInfoEnabled();
        }

        /**
         * Opens the privacy policy of the first partner with valid terms pages.
         */
        public static void showMoreInfo(Context context) {
            ThirdPartyList thirdPartyList = ThirdPartyList.restoreListFromPref(context);
            ThirdParty thirdParty = (thirdPartyList.isEmpty() ? ThirdPartyConstants.getThirdPartyList() : thirdPartyList)
                    .getThirdPartyWithFirstValidUrls();
            if (thirdParty != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(thirdParty.getUrls().getPrivacyPolicy()))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
