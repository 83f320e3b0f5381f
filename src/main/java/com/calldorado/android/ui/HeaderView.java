package com.calldorado.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callerid.UiUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.SvgFontView;

/**
 * The title bar of the SDK's screens: a back icon and a title.
 */
public class HeaderView extends LinearLayout {

    public interface IconBackListener {
        void onIconBack();
    }

    public HeaderView(Context context, String title, final IconBackListener listener) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(XMLAttributes.getInstance(context).getTitleBackgroundColor());
        int padding = UiUtils.dpToPx(12, context);
        setPadding(padding, padding, padding, padding);
        SvgFontView back = new SvgFontView(context, "\ue900");
        back.setColor(Color.WHITE);
        back.setOnClickListener(v -> listener.onIconBack());
        UiUtils.applyClickEffect(context, back, true);
        addView(back);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(XMLAttributes.getInstance(context).getTitleTextColor());
        titleView.setPadding(padding, 0, 0, 0);
        addView(titleView);
    }
}
