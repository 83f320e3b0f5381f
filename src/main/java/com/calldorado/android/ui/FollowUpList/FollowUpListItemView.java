package com.calldorado.android.ui.FollowUpList;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callerid.UiUtils;

import com.calldorado.android.ui.views.SvgFontView;

/**
 * A row of the aftercall list: an icon, a header and a description.
 */
public class FollowUpListItemView extends LinearLayout {

    private final SvgFontView icon;
    private final TextView header;
    private final TextView description;

    public FollowUpListItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiUtils.dpToPx(12, context);
        setPadding(padding, padding, padding, padding);
        icon = new SvgFontView(context);
        addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        header = new TextView(context);
        header.setTextSize(16);
        description = new TextView(context);
        texts.addView(header);
        texts.addView(description);
        addView(texts);
    }

    public SvgFontView getSvgFontView() {
        return icon;
    }

    public TextView getTextHeaderView() {
        return header;
    }

    public TextView getTextDescriptionView() {
        return description;
    }
}
