package com.calldorado.optin;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;

/**
 * The partners whose terms the user accepts in the opt-in. A new consent id or new terms pages
 * make the opt-in ask again ("terms updated").
 */
public class ThirdPartyConstants {

    public static class Providers {
        public static final String ELNEZO = "elnezo";
        public static final String OPEN_SIGNAL = "opensignal";
    }

    public static ThirdPartyList getThirdPartyList() {
        ThirdPartyList thirdPartyList = new ThirdPartyList();
        thirdPartyList.add(new ThirdParty(Providers.ELNEZO, 1, new Urls("https://elnezo.example/eula",
                "https://elnezo.example/privacy", "https://elnezo.example/partners")));
        thirdPartyList.add(new ThirdParty(Providers.OPEN_SIGNAL, 1, new Urls("https://opensignal.example/eula",
                "https://opensignal.example/privacy", "https://opensignal.example/partners")));
        return thirdPartyList;
    }
}
