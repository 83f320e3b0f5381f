package com.calldorado.android.ui.FollowUpList;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An aftercall row that leads the user back to an app: an icon with a header, or a banner image.
 */
public class ReEngagementItemView extends LinearLayout {

    private final FrameLayout row;
    private final FollowUpListItemView item;
    private final ImageView banner;

    public ReEngagementItemView(Context context) {
        super(context);
        row = new FrameLayout(context);
        item = new FollowUpListItemView(context);
        banner = new ImageView(context);
        row.addView(item);
        row.addView(banner);
        addView(row);
    }

    public FrameLayout getItemRow() {
        return row;
    }

    public com.calldorado.android.ui.views.SvgFontView getSvgFontView() {
        return item.getSvgFontView();
    }

    public TextView getTextHeaderView() {
        return item.getTextHeaderView();
    }

    public ImageView getBannerImageView() {
        return banner;
    }
}
