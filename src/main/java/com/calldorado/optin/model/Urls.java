package com.calldorado.optin.model;

/**
 * A third party's terms: its EULA, privacy policy and partners pages.
 */
public class Urls {

    private final String eula;
    private final String privacyPolicy;
    private final String partners;

    public Urls(String eula, String privacyPolicy, String partners) {
        this.eula = eula;
        this.privacyPolicy = privacyPolicy;
        this.partners = partners;
    }

    public String getEula() {
        return eula;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getPartners() {
        return partners;
    }

    public boolean hasValidUrls() {
        return isWebUrl(eula) && isWebUrl(privacyPolicy);
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
