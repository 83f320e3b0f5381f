/*
 * Base for native ad handlers: a subclass implements load to fetch an ad and populate to fill
 * adView from a NativeAd, and getAdView returns null until the subclass assigns adView.
 */
package app.callerid;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;

public abstract class NativeAdHandler {
    protected Context context;
    protected NativeAdView adView;

    public NativeAdHandler(Context context) {
        this.context = context;
    }

    public abstract void load();

    public abstract void populate(NativeAd ad);

    public NativeAdView getAdView() {
        return adView;
    }
}
