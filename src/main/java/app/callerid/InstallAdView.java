/*
 * Builds in code the layout of a native app-install ad and fills it from a loaded ad. load()
 * creates a NativeAppInstallAdView around a white RelativeLayout whose children are placed by
 * rules against fixed ids. The top row holds the "Ad" label, icon, headline and star rating, with
 * the body under the headline, the media view under the body, and a full-width call-to-action
 * button at the bottom. populate() registers those same child views with the ad view, copies the
 * ad's headline, body, button text, icon and rating into them, and then attaches the ad. The child
 * views are fields set only in load(), so load() has to run before populate().
 */
package app.callerid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class InstallAdView extends NativeAdHandler {
    private static final String TAG = InstallAdView.class.getSimpleName();
    /**
     * Ids used by the RelativeLayout rules below; each must be unique within the layout, because a
     * rule finds its anchor by id.
     */
    private final int AD_LABEL_ID = 9990;
    private final int ICON_ID = 9991;
    private final int HEADLINE_ID = 9992;
    private final int BODY_ID = 9993;
    private final int RATING_ID = 9994;
    private final int BUTTON_ID = 9995;
    private final int SPARE_ID = 9996;
    private final int MEDIA_ID = 9997;
    /**
     * Created in load() and registered with the ad view in populate(); populate() reads these
     * fields, not new views.
     */
    private MediaView mediaView;
    private ImageView iconView;
    private TextView headlineView;
    private TextView bodyView;
    private Button callToActionView;
    private RatingBar starRatingView;

    public InstallAdView(Context context) {
        super(context);
    }

    @Override
    protected void load() {
        adView = new NativeAppInstallAdView(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        RelativeLayout insertPointLayout = new RelativeLayout(context);
        insertPointLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        insertPointLayout.setGravity(Gravity.CENTER);
        insertPointLayout.setBackgroundColor(Color.WHITE);
        // The container is at least 50 dp tall and has 6 dp of padding on every side, and the
        // button's negative margins below reach into that padding.
        insertPointLayout.setMinimumHeight(UiUtils.dpToPx(50, context));
        int padding = UiUtils.dpToPx(6, context);
        insertPointLayout.setPadding(padding, padding, padding, padding);

        TextView adLabel = new TextView(context);

        RelativeLayout.LayoutParams adLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelParams.addRule(RelativeLayout.ALIGN_RIGHT);
        adLabelParams.addRule(RelativeLayout.ALIGN_TOP);
        // Every dp value here uses Math.ceil, so a fraction of a pixel rounds up: 4 dp at density
        // 1.5 is 6 px, and 3 dp at density 1.5 is 4.5 px, which becomes 5 px.
        adLabelParams.rightMargin = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;

        adLabel.setId(AD_LABEL_ID);
        adLabel.setTextSize(11);
        adLabel.setText("Ad");
        adLabel.setTextColor(Color.WHITE);
        // Zero dp always converts to 0 px, so the label gets no top or bottom padding, only the 3
        // dp sides computed next.
        int adRoundP = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;

        int adRoundPLeft = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        adLabel.setPadding(adRoundPLeft, adRoundP, adRoundPLeft, adRoundP);

        int adColor = Color.parseColor("#ffb025");

        // Used as the corner radius of the label's filled background, 4 dp rounded up to whole
        // pixels.
        int adRound = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;

        AdZoneIds.setRoundedBackground(adLabel, adColor, adRound);
        insertPointLayout.addView(adLabel, adLabelParams);


        iconView = new ImageView(context);
        // Fixed 40 × 40 dp icon placed to the right of the label; the body's minimum height below
        // uses the same 40 dp.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(40, context), UiUtils.dpToPx(40, context));
        iconParams.addRule(RelativeLayout.RIGHT_OF, AD_LABEL_ID);
        iconView.setAdjustViewBounds(true);
        iconView.setId(ICON_ID);
        insertPointLayout.addView(iconView, iconParams);


        headlineView = new TextView(context);
        RelativeLayout.LayoutParams headlineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        headlineParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        // RATING_ID belongs to a view added later, which works because RelativeLayout resolves
        // anchor ids when it lays out, not when a child is added; this rule keeps the headline
        // between the icon and the stars.
        headlineParams.addRule(RelativeLayout.LEFT_OF, RATING_ID);
        headlineView.setTextSize(14);
        headlineView.setId(HEADLINE_ID);
        int headPadding = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        headlineView.setPadding(headPadding, 0, 0, 0);
        headlineView.setTextColor(Color.parseColor("#000000"));
        headlineView.setSingleLine(true);
        headlineView.setMaxLines(1);
        // Single line, cut at the end with an ellipsis, so long headlines don't push the body
        // down.
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        insertPointLayout.addView(headlineView, headlineParams);


        // The small style with setIsIndicator(true) shows a rating that can't be changed by touch;
        // setNumStars(5) comes before setStepSize(0.5f), which sets the bar's max to 10 steps, so
        // a rating of 4.3 is set as progress round(4.3 × 2) = 9, shown as 4.5 stars.
        starRatingView = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        starRatingView.setId(RATING_ID);
        RelativeLayout.LayoutParams ratingBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int ratPadding = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        starRatingView.setIsIndicator(true);
        starRatingView.setNumStars(5);
        starRatingView.setPadding(ratPadding, 0, 0, 0);
        starRatingView.setStepSize(0.5f);
        insertPointLayout.addView(starRatingView, ratingBarParams);


        bodyView = new TextView(context);
        bodyView.setId(BODY_ID);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The body sits below the headline and aligns with its left edge next to the icon.
        bodyParams.addRule(RelativeLayout.BELOW, HEADLINE_ID);
        bodyParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        int bodyPadding = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        bodyView.setPadding(bodyPadding, 0, 0, 0);
        bodyView.setTextColor(Color.parseColor("#000000"));
        bodyView.setTextSize(10);
        // Tall enough that headline and body together reach at least the icon's bottom.
        bodyView.setMinHeight(UiUtils.dpToPx(40, context) - headlineView.getLineHeight());
        // Two lines at most, ellipsized at the end.
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        insertPointLayout.addView(bodyView, bodyParams);


        mediaView = new MediaView(context);
        // Full width; the height comes from MediaHeightCalculator rather than from the content.
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                MediaHeightCalculator.getMediaHeight(context));
        mediaView.setForegroundGravity(Gravity.CENTER);
        mediaView.setId(MEDIA_ID);
        mediaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The media is placed under the body, so the button's BELOW rule on MEDIA_ID puts the
        // button under everything else.
        mediaParams.addRule(RelativeLayout.BELOW, BODY_ID);

        int mediaPadding = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;

        mediaView.setPadding(0,mediaPadding
                ,0, 0);

        insertPointLayout.addView(mediaView, mediaParams);


        callToActionView = new Button(context);
        callToActionView.setId(BUTTON_ID);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5 dp value is recomputed before each use; the left, right and bottom margins are
        // negative, so the button extends 5 dp past the content into the container's 6 dp padding.
        int bb = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        buttonParams.bottomMargin = -bb;

        bb = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        buttonParams.leftMargin = -bb;

        bb = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        buttonParams.rightMargin = -bb;
        bb = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;
        // The top margin is positive and leaves 5 dp between the media and the button.
        buttonParams.topMargin = bb;
        buttonParams.addRule(RelativeLayout.BELOW, MEDIA_ID);
        callToActionView.setGravity(Gravity.CENTER);
        callToActionView.setTextSize(12);

        bb = (context) != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        context.getResources().getDisplayMetrics()
                )
        )
                : 0;

        callToActionView.setPadding(0,0,0, bb);
        callToActionView.setTypeface(null, Typeface.BOLD);
        callToActionView.setTextColor(Color.WHITE);
        BaseStrings strings = BaseStrings.getInstance(context);
        // Placeholder text until populate() replaces it with the ad's own call to action.
        callToActionView.setText(strings.adButtonText);
        callToActionView.setBackgroundDrawable(UiUtils.createButtonBackground(Color.parseColor("#b0b4ba"), Color.parseColor("#636b77")));
        insertPointLayout.addView(callToActionView, buttonParams);
        adView.addView(insertPointLayout);
    }

    @Override
    protected void populate(NativeAd nativeAd) {
        // The cast means the caller must pass an app-install ad; any other NativeAd type throws
        // ClassCastException here.
        NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;


        // install ad video
        VideoController videoController = appInstallAd.getVideoController();

        // The video check only logs, and layout and population are the same with or without video.
        if(videoController != null){
            if(videoController.hasVideoContent()){
                Logger.debug(TAG, "install ad has video content");

            }else {
                Logger.debug(TAG, "install ad has no video content ");
            }
        }

        ((NativeAppInstallAdView) adView).setHeadlineView(headlineView);
        ((NativeAppInstallAdView) adView).setBodyView(bodyView);
        ((NativeAppInstallAdView) adView).setCallToActionView(callToActionView);
        ((NativeAppInstallAdView) adView).setIconView(iconView);
        ((NativeAppInstallAdView) adView).setStarRatingView(starRatingView);
        ((NativeAppInstallAdView) adView).setMediaView(mediaView);


        ((TextView) ((NativeAppInstallAdView) adView).getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) ((NativeAppInstallAdView) adView).getBodyView()).setText(appInstallAd.getBody());


        ((Button) ((NativeAppInstallAdView) adView).getCallToActionView()).setText(appInstallAd.getCallToAction());

        ((ImageView) ((NativeAppInstallAdView) adView).getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // A missing rating hides the bar with INVISIBLE rather than GONE, so it keeps its space
        // and the headline's LEFT_OF anchor stays where it was.
        if (appInstallAd.getStarRating() == null) {
            ((NativeAppInstallAdView) adView).getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ((NativeAppInstallAdView) adView).getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            ((NativeAppInstallAdView) adView).getStarRatingView().setVisibility(View.VISIBLE);
        }


        // The ad is attached only after all views are registered and filled, so the ads SDK sees
        // the complete set of asset views.
        adView.setNativeAd(appInstallAd);
        // Requests a redraw so the newly set texts, icon and rating appear.
        adView.invalidate();

    }
}
