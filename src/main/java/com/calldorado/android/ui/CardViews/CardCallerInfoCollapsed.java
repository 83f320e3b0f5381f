/*
 * Fills a compact caller card inside a layout that is already inflated. The constructor stores
 * that layout, the name, the spam flag and the click listener, then init looks up the mini views
 * by id and fills them one after another: the app icon, a tinted call button whose click goes to
 * the listener, the caller name with a fallback for blank or placeholder names, and a two-colour
 * gradient behind the card. The spam flag chooses between the spam and normal palettes. Colours
 * and strings come from the XMLAttributes and BaseStrings singletons for the given context, and
 * updateView can replace the shown name later.
 */
package com.calldorado.android.ui.CardViews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callerid.BaseStrings;
import app.callerid.Logger;
import app.callerid.UiUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.ui.views.SvgFontView;

/**
 * Although it extends LinearLayout, the code here adds nothing to itself; every view it changes
 * belongs to baseMainLayout.
 */
public class CardCallerInfoCollapsed extends LinearLayout {

    private static final String TAG = CardCallerInfoCollapsed.class.getSimpleName();
    private ViewGroup baseMainLayout;
    private Context context;
    private RelativeLayout appIconContainer, phoneIconContainer, spamIconContainer;
    private TextView contactNameTV;
    private String name;
    private boolean isSpam;
    private LinearLayout LinearLayoutBackground;
    private CardCallerInfo.AcContentViewListener acListener;

    public CardCallerInfoCollapsed(ViewGroup baseMainLayout, Context mContext, boolean isSpam, String name, CardCallerInfo.AcContentViewListener acListener) {
        super(mContext);
        this.baseMainLayout = baseMainLayout;
        this.context = mContext;
        this.name = name;
        this.isSpam = isSpam;
        this.acListener = acListener;
        init();
    }

    /**
     * The lookups must run before the setters, because each setter writes into these views.
     * Calling init a second time would add a second app icon and a second call button, since both
     * are appended with addView.
     */
    private void init() {
        appIconContainer = baseMainLayout.findViewById(R.id.app_icon_mini);
        spamIconContainer = baseMainLayout.findViewById(R.id.contact_spam_mini);
        phoneIconContainer = baseMainLayout.findViewById(R.id.phone_icon_mini);
        contactNameTV = baseMainLayout.findViewById(R.id.contact_name_mini);
        LinearLayoutBackground = baseMainLayout.findViewById(R.id.ll_underline_bg);
        setAppIcon();
        setPhoneIcon();
        setContactName();
        setBackgroundDrawable();
    }

    private void setBackgroundDrawable() {


        // Both branches build a right-to-left gradient, so the first colour sits at the right edge
        // and the second at the left; only the colour pair differs.
        if (!isSpam) {
            GradientDrawable spamGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{XMLAttributes.getInstance(context).getCardColor(), XMLAttributes.getInstance(context).getCardGradientColor()});
            LinearLayoutBackground.setBackgroundDrawable(spamGradient);
        } else {
            GradientDrawable spamGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{XMLAttributes.getInstance(context).getSpamColor(), XMLAttributes.getInstance(context).getSpamGradientColor()});
            LinearLayoutBackground.setBackgroundDrawable(spamGradient);
        }
    }

    private void setContactName() {
        // A null or empty name counts as unknown and is replaced, as does one equal to either
        // placeholder string when case is ignored. Any other name is shown exactly as given.
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(BaseStrings.getInstance(context).defaultName) ||
                name.equalsIgnoreCase(BaseStrings.getInstance(context).alternativeName)) {
            if (isSpam) {
                // An unknown caller flagged as spam gets the spam label instead of the
                // placeholder.
                name = BaseStrings.getInstance(context).spamName;
            } else {
                // Fallback name without punctuation
                name = BaseStrings.getInstance(context).defaultName.replaceAll("\\p{P}", "");
            }
            contactNameTV.setText(name);
        } else {
            contactNameTV.setText(name);
        }
    }


    private void setPhoneIcon() {
        // The call button is an icon-font glyph, so its colour is set through setTextColor.
        SvgFontView callBtn = new SvgFontView(context);
        callBtn.setIcon("\ue91e");
        Logger.debug(TAG, "isSpam = " + isSpam);
        if (isSpam) {
            if ("acme".equalsIgnoreCase("cia")) {
                callBtn.setTextColor(XMLAttributes.getInstance(context).getAlternativeSpamColor());
            } else {
                Logger.debug(TAG, "isSpam1 = " + isSpam);
                callBtn.setTextColor(XMLAttributes.getInstance(context).getSpamColor());
            }

        } else {
            // Non-spam buttons prefer a colour string from the app config. A string that
            // Color.parseColor accepts, such as "#FF0000", wins. An unparsable one falls back to
            // the default icon colour, which is not the card colour used when no custom colour is
            // set.
            String customColor = CalldoradoApplication.getInstance(context).getConfigs().getCustomColor();

            if (customColor != null && !customColor.isEmpty()) {
                try {
                    callBtn.setTextColor(Color.parseColor(customColor));
                } catch (Exception e) {
                    Logger.error(TAG, "Failed to parse custom contactview sms icon color. Reverting back to default.");
                    callBtn.setTextColor(XMLAttributes.getInstance(context).getDefaultIconColor());
                }
            } else {

                Logger.debug(TAG, "isSpam2 = " + isSpam);
                callBtn.setTextColor(XMLAttributes.getInstance(context).getCardColor());
            }
        }
        // Tapping the button only forwards the tap to the listener passed to the constructor.
        callBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                acListener.onAcContentClick();
            }
        });
        UiUtils.applyClickFeedback(context, callBtn, true);
        phoneIconContainer.addView(callBtn);
    }

    private void setSpamImage() {
        if (isSpam) {
            Logger.debug(TAG, "SPAM");
            SvgFontView spamIcon = new SvgFontView(context, "\ue905");
            spamIcon.setColor(XMLAttributes.getInstance(context).getSpamColor());
            spamIcon.setSize(20);
            spamIconContainer.addView(spamIcon);
        }
    }

    private void setAppIcon() {
        Logger.debug(TAG, "addAppIcon()");
        final XMLAttributes attributes = XMLAttributes.getInstance(context);
        ImageView app_icon = new ImageView(context);
        // The icon is a fixed 25 dp square, converted to pixels for this context's screen density.
        RelativeLayout.LayoutParams icon_param = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25, context),
                UiUtils.dpToPx(25, context));
        app_icon.setLayoutParams(icon_param);
        // There are two icon sources: a drawable named in the attributes and looked up by name in
        // this package, or raw image bytes decoded into a bitmap.
        if (attributes.isAppIconResource()) {
            int iconDrawableId = getResources().getIdentifier(attributes.getAppIconResourceName(), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and then no icon is added.
            if (iconDrawableId != 0) {
                Logger.debug(TAG, "adding icon to contentView1");
                app_icon.setImageResource(iconDrawableId);
                appIconContainer.addView(app_icon);

            }
        } else {
            // A null byte array throws at .length and is caught below, which leaves the container
            // empty. An empty array decodes to no bitmap and is skipped by the length check.
            try {

                Logger.debug(TAG, "adding icon to contentView2");
                final byte[] appIconArray = XMLAttributes.getInstance(context).getAppIconBytes();
                app_icon.setImageBitmap(BitmapFactory.decodeByteArray(appIconArray, 0, appIconArray.length));
                if (appIconArray.length > 0) {
                    appIconContainer.addView(app_icon);
                }
            } catch (final NullPointerException exception) {
                Logger.error(TAG, "app_icon bitmap is missing!");
            }
        }
    }

    private LinearLayout getShadowBelowLayout() {
        LinearLayout shadowView = new LinearLayout(context);
        shadowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(8, context)));
        shadowView.setOrientation(VERTICAL);
        shadowView.setBackgroundResource(R.drawable.shadow_below);
        return shadowView;
    }

    /**
     * Only a non-null name replaces the text, and it is shown as is, without the placeholder
     * fallback that setContactName applies. A null name keeps whatever was shown before.
     */
    public void updateView(Contact contact) {
        if (contact.getName()!=null){
            contactNameTV.setText(contact.getName());
        }
    }

}
