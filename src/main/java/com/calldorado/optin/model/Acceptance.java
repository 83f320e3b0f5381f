package com.calldorado.optin.model;

/**
 * A third party's consent: the EULA and the privacy policy.
 */
public class Acceptance {

    private final boolean eulaAccepted;
    private final boolean privacyPolicyAccepted;

    public Acceptance(boolean eulaAccepted, boolean privacyPolicyAccepted) {
        this.eulaAccepted = eulaAccepted;
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    public boolean hasCombinedConsentBeenGranted() {
        return eulaAccepted && privacyPolicyAccepted;
    }
}
