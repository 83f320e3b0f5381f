package com.google.android.gms.ads;

/**
 * Stand-in for the old play-services-ads AdListener (see InterstitialAd).
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
