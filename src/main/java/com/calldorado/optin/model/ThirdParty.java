package com.calldorado.optin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A partner whose terms the user accepts in the opt-in. The host hands the list over in the
 * opt-in intent (EXTRA_THIRD_PARTY_LIST); the accepted list is kept as JSON (ThirdPartyList).
 */
public class ThirdParty implements Parcelable {

    private final String name;
    private final int consentId;
    private final Urls urls;
    private boolean consentLater;
    private boolean consentNeverAgain;
    private Acceptance acceptance = new Acceptance(false, false);

    public ThirdParty(String name, int consentId, Urls urls) {
        this.name = name;
        this.consentId = consentId;
        this.urls = urls;
    }

    public String getName() {
        return name;
    }

    public int getConsentId() {
        return consentId;
    }

    public Urls getUrls() {
        return urls;
    }

    public boolean isConsentLater() {
        return consentLater;
    }

    public void setConsentLater(boolean consentLater) {
        this.consentLater = consentLater;
    }

    public boolean isConsentNeverAgain() {
        return consentNeverAgain;
    }

    public void setConsentNeverAgain(boolean consentNeverAgain) {
        this.consentNeverAgain = consentNeverAgain;
    }

    public Acceptance getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    @Override
    public String toString() {
        return "ThirdParty{name='" + name + "', consentId=" + consentId + ", eula='" + urls.getEula()
                + "', privacyPolicy='" + urls.getPrivacyPolicy() + "', partners='" + urls.getPartners()
                + "', consentLater=" + consentLater + ", consentNeverAgain=" + consentNeverAgain
                + ", accepted=" + acceptance.hasCombinedConsentBeenGranted() + "}";
    }

    public String toStringOneLiner() {
        return name + ":" + consentId + ":" + acceptance.hasCombinedConsentBeenGranted();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(consentId);
        dest.writeString(urls.getEula());
        dest.writeString(urls.getPrivacyPolicy());
        dest.writeString(urls.getPartners());
    }

    public static final Creator<ThirdParty> CREATOR = new Creator<ThirdParty>() {
        @Override
        public ThirdParty createFromParcel(Parcel in) {
            return new ThirdParty(in.readString(), in.readInt(), new Urls(in.readString(), in.readString(), in.readString()));
        }

        @Override
        public ThirdParty[] newArray(int size) {
            return new ThirdParty[size];
        }
    };
}
