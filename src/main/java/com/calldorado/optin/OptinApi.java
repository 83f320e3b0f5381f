package com.calldorado.optin;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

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
    }
}
