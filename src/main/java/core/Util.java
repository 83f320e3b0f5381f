package core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.callerid.Logger;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Consent rules of the SDK.
 */
public class Util {

    private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi",
            "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no");

    /**
     * The SIM's country, else the network's, else the device locale's, checked against the EEA.
     */
    public static boolean isEeaUser(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA_COUNTRIES.contains(country.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isConsentRequired(Context context) {
        return CalldoradoApplication.getInstance(context).getConfig().isConsentRequired();
    }

    public static void logDebug(String tag, String message) {
        Logger.d(tag, message);
    }

    /**
     * Called once the server has the user's revocation: the terms count as not accepted from now.
     */
    public static void onConsentRevoked(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getConfig();
        clientConfig.setEulaAccepted(false);
        clientConfig.setPrivacyPolicyAccepted(false);
    }
}
