package com.calldorado.optin;

/**
 * What the opt-in flow reports to the host (OptinApi.callback).
 */
public interface OptinCallback {

    /**
     * A permission's state after the user answered: granted, denied, or denied for good.
     */
    enum Status {
        GRANTED, DENIED, DENIED_DO_NOT_ASK_AGAIN
    }

    enum Screens {
        LOCATION_SCREEN, OVERLAY_SCREEN, CHINESE_SCREEN
    }

    void onPermissionStatus(String permission, Status status);

    void onCtaClicked(Screens screen);

    void onScreenCta(Screens screen);
}
