package com.calldorado.android.ui.FollowUpList;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The aftercall row that holds an ad.
 */
public class BannerViewSimple extends LinearLayout {

    private final LinearLayout adviewContainer;

    public BannerViewSimple(Context context) {
        super(context);
        adviewContainer = new LinearLayout(context);
        addView(adviewContainer);
    }

    public LinearLayout getAdviewContainer() {
        return adviewContainer;
    }
}
