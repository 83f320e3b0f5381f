/*
 * Holds the third parties of the opt-in flow as an ArrayList of ThirdParty and persists the whole
 * list as one Gson JSON string through PreferencesManager. The usual cycle is to restore the list
 * from preferences, change it, then save it back. Lookup methods scan the list in order and return
 * the first element that matches, or null if none does, while the bulk setters change every
 * element in place. The two toString variants are meant for logging.
 */
package com.calldorado.optin.lists;

import android.content.Context;
import android.util.Log;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.model.Acceptance;
import com.calldorado.optin.model.ThirdParty;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ThirdPartyList extends ArrayList<ThirdParty> {

    private final static String TAG = ThirdPartyList.class.getSimpleName();
    /**
     * reads the pref and returns the ThirdPartyList stored in it. If there was no pref, it will
     * return an empty ThirdPartyList
     */
    public static ThirdPartyList restoreListFromPref(Context context) {
        ThirdPartyList thirdPartyList;
        String json = PreferencesManager.getInstance(context).getThirdPartyList();
        // A missing preference gives an empty list, so callers can iterate over the result without
        // first checking it for null.
        if (json != null) {
            Gson gson = new Gson();
            // Gson builds the ThirdPartyList type directly and takes the element type ThirdParty
            // from its generic superclass.
            thirdPartyList = gson.fromJson(json, ThirdPartyList.class);
        } else {
            thirdPartyList = new ThirdPartyList();
        }

        return thirdPartyList;
    }

    public static void saveListToPref(Context context, ThirdPartyList thirdPartyList) {

        // Builds the multi-line toString output before the list is serialised.
        Log.d(TAG, "saveListToPref " + thirdPartyList);
        Gson gson = new Gson();
        String json = gson.toJson(thirdPartyList);

        // Overwrites any list stored earlier. Elements removed from this list are therefore gone
        // from the preference too.
        PreferencesManager.getInstance(context).setThirdPartyList(json);

    }

    /**
     * True when at least one element has consentLater set, which is the same test as
     * hasThirdPartyConsentLater.
     */
    public boolean containsThirdpartyLater() {
        return getThirdPartyConsentLater() != null;
    }

    public boolean containsThirdpartyNeverAsk() {
        return getThirdPartyConsentNeverAsk() != null;
    }

    public ThirdParty getThirdPartyByName(String name) {
        for (ThirdParty thirdParty : this) {
            // The name comparison is exact and case-sensitive. If two elements share a name, the
            // one earlier in the list is returned.
            if (thirdParty.getName().equals(name)) {
                return thirdParty;
            }
        }

        return null;
    }

    /**
     * Returns the first thirdparty that has consentLater set.
     *
     * @return the first consentLater thirdparty, or null if there is none
     */
    public ThirdParty getThirdPartyConsentLater() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentLater()) {
                return thirdParty;
            }
        }
        return null;
    }

    public ThirdParty getThirdPartyConsentNeverAsk() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentNeverAgain()) {
                return thirdParty;
            }
        }
        return null;
    }

    public ThirdParty getThirdPartyWithFirstValidUrls() {
        for (ThirdParty thirdParty : this) {
            // Elements without a urls object are skipped rather than treated as invalid.
            if (thirdParty.getUrls() != null) {
                if (thirdParty.getUrls().hasValidUrls()) {
                    return thirdParty;
                }
            }
        }
        return null;
    }

    /**
     * returns true only if all the thirdParties combined values has been granted its
     * combinedConsent
     *
     * @return true if every thirdParty has granted its combined consent
     */
    public boolean hasConsentFromAllThirdParty() {
        // Starting at true means an empty list reports consent from all parties.
        boolean ret = true;
        for (ThirdParty thirdParty : this) {
            ret = thirdParty.getAcceptance().hasCombinedConsentBeenGranted();
            // Stops at the first party without combined consent. For example, with granted,
            // denied, granted, the loop ends on the second element and returns false.
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    /**
     * Check if thirdParty list contains consentLater from any thirdParty
     */
    public boolean hasThirdPartyConsentLater() {
        // Returns true as soon as one element has consentLater set, and false for an empty list.
        boolean ret = false;
        for (ThirdParty thirdParty : this) {
            if (thirdParty.isConsentLater()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void setAllThirdPartiesAcceptance(boolean b) {
        Log.d(TAG, "setAllThirdPartiesAcceptance " + b);

        for (ThirdParty thirdParty : this) {

            // Each element gets its own new Acceptance with both arguments equal to b, so no
            // Acceptance object is shared between parties.
            thirdParty.setAcceptance(new Acceptance(b, b));


        }
    }

    public void setAllThirdPartiesConsentLater(boolean b) {
        for (ThirdParty thirdParty : this) {


            // Sets the flag on every element, so a later getThirdPartyConsentLater returns the
            // first element when b is true and null when b is false, provided the list is not
            // empty.
            thirdParty.setConsentLater(b);
        }
    }

    public void setAllThirdPartiesConsentNeverAsk(boolean b) {
        for (ThirdParty thirdParty : this) {
            // Applies the same never-ask value to every element.
            thirdParty.setConsentNeverAgain(b);
        }
    }

    @Override
    public String toString() {

        StringBuilder ret = new StringBuilder();
        // The output is the class name and an opening brace, one indented line per element, then a
        // closing brace and newline.
        ret.append(TAG).append(" {\n");
        for (ThirdParty thirdParty : this) {
            ret.append("    ").append(thirdParty.toString()).append("\n");
        }

        ret.append("}\n");

        return ret.toString();
    }

    public String toStringOneLiner() {
        StringBuilder ret = new StringBuilder();

        // Unlike toString, this adds no indentation. Each element's one-liner is still followed by
        // a newline before the closing brace.
        ret.append(TAG).append(" {");

        for (ThirdParty thirdParty : this) {
            ret.append(thirdParty.toStringOneLiner()).append("\n");
        }
        ret.append("}");
        return ret.toString();
    }
}
