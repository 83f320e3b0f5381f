/*
 * Holds one shared interstitial ad for the app. loadSettingsInterstitial must run before
 * showSettingsInterstitial, because the show call reads the ad object that the load creates. Each
 * load replaces the previous ad object. The show call displays the ad only if it has finished
 * loading, and then attaches a listener that forwards the close event to the caller.
 */
package com.quamerel.todo;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialSingleton {

    private static InterstitialSingleton ourInstance = null;
    public String adUnitID = "/000000000/YOUR_AD_UNIT_ID";
    public InterstitialAd mInterstitialAd;

    private InterstitialSingleton() {
    }

    public static InterstitialSingleton getInstance() {

        // Created lazily on the first call and returned unchanged after that.
        if (ourInstance == null) {
            ourInstance = new InterstitialSingleton();
            return ourInstance;
        }
        return ourInstance;
    }

    public void loadSettingsInterstitial(Context activity) {

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adUnitID);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        Log.d("AdUnitID", adUnitID);

    }

    public void showSettingsInterstitial(final InterstitialInterface interstitialInterface) {

        {
            // If the ad is still loading, nothing is shown. The listener below is still installed,
            // so the callback fires only when a later show is closed.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }


            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (interstitialInterface != null) {
                        interstitialInterface.eventAdClosed();
                    }
                    Log.i("Ads", "onAdClosed");
                }
            });
        }


    }
}
