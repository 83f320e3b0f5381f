package callerid;

import android.view.ViewGroup;

/**
 * The ad of an aftercall screen: its view once an ad has filled, else null.
 */
public class AdWrapper {

    private ViewGroup adView;

    public ViewGroup getAdView() {
        return adView;
    }
}
