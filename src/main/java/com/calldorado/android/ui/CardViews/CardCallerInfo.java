/*
 * Fills in the caller-info card inside an already inflated layout passed in as baseMainLayout. The
 * constructor stores the call details and runs init, which looks up child views of that layout by
 * id and writes text, gradients, icons and the contact image into them, rather than giving this
 * LinearLayout children of its own. setContactImage runs before setContactNameIconNumberTV, so a
 * spam caller's replaced name and a number filled in from the current call info both reach the
 * text views. Taps on the phone icons go to an AcContentViewListener supplied by the caller, and
 * updateView can later replace the shown name with a resolved contact's.
 */
package com.calldorado.android.ui.CardViews;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callerid.BaseStrings;
import common.LetterDrawable;
import common.ImageSizeUtils;
import app.callerid.Logger;
import app.callerid.UiUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class CardCallerInfo extends LinearLayout {

    private static final String TAG = CardCallerInfo.class.getSimpleName();
    private RelativeLayout appIconContainer, phoneImageContainer;

    private CalldoradoApplication calldoradoApplication;
    private TextView calldurationTV, contactNameTV, phonenumberTV, callStatusTV;
    private RelativeLayout contactViewContainer, rl_outer, phoneIconContainerCollapsed;
    private HeaderView.IconBackListener iconBackListener;

    private XMLAttributes xmlAttributes;

    private View contactImage;
    private LinearLayout ll_call, LinearLayoutBackground;
    private FrameLayout ll_save;

    /**
     * Call length in seconds; it is narrowed to int when it is formatted by formatSeconds.
     */
    private long callDuration = 0;

    private int debugCounter = 0;
    /**
     * Set to true only when setContactImage draws initials instead of a photo, a spam icon, a
     * business icon or the placeholder.
     */
    private boolean isLetterImage = false;

    private Context context;
    private String name, number,  callType;
    private boolean isBusiness, manualSearch, isSearch, isSpam, isInContacts;
    private Search search;
    private ViewGroup baseMainLayout;

    /**
     * Width in raw pixels, not dp, compared with the display width. At 576 or fewer pixels the
     * call duration is hidden, so a 540 px wide screen hides it and a 720 px one shows it.
     */
    private final int SCREEN_WIDTH_LIMIT = 576;

    /**
     * Callback for taps on the expanded or collapsed phone icon. When it is null,
     * setClickListeners attaches no container listeners and the collapsed icon's own listener does
     * nothing.
     */
    public interface AcContentViewListener {
        void onAcContentClick();
    }

    private AcContentViewListener acListener;

    /**
     * All fields are assigned before init because every setup step reads them. baseMainLayout must
     * already contain every id that init looks up.
     */
    public CardCallerInfo(ViewGroup baseMainLayout, Context context, String callType, String name, String number, boolean isBusiness, long callDuration, boolean manualSearch, boolean isSpam, boolean isSearch, Search search, boolean isInContacts, AcContentViewListener acListener) {
        super(context);
        this.baseMainLayout = baseMainLayout;
        this.context = context;
        this.name = name;
        this.number = number;
        this.isBusiness = isBusiness;
        this.callDuration = callDuration;
        this.manualSearch = manualSearch;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.callType = callType;
        this.acListener = acListener;

        init();
    }


    /**
     * Looks up the views once and then runs the setup steps in a fixed order. setContactImage must
     * run before setContactNameIconNumberTV, because it may rewrite both name and number.
     */
    public void init() {
        xmlAttributes = XMLAttributes.getInstance(context);
        phoneImageContainer = (RelativeLayout) baseMainLayout.findViewById(R.id.phone_image);
        appIconContainer = (RelativeLayout) baseMainLayout.findViewById(R.id.app_image);
        calldurationTV = (TextView) baseMainLayout.findViewById(R.id.call_duration);
        contactNameTV = (TextView) baseMainLayout.findViewById(R.id.contact_name_mini);
        phonenumberTV = (TextView) baseMainLayout.findViewById(R.id.phonenumber);
        callStatusTV = (TextView) baseMainLayout.findViewById(R.id.call_status);
        rl_outer = (RelativeLayout) baseMainLayout.findViewById(R.id.rl_outer);
        contactViewContainer = (RelativeLayout) baseMainLayout.findViewById(R.id.rl_contactview_container);
        ll_call = (LinearLayout) baseMainLayout.findViewById(R.id.ll_call);
        ll_save = (FrameLayout) baseMainLayout.findViewById(R.id.ll_save);
        phoneIconContainerCollapsed = (RelativeLayout) baseMainLayout.findViewById(R.id.phone_icon_mini);
        LinearLayoutBackground = (LinearLayout) baseMainLayout.findViewById(R.id.ll_underline_bg);
        calldoradoApplication = CalldoradoApplication.getInstance(context);

        // Narrow screens drop the duration entirely; on wider screens setDurationTV still hides it
        // for searches.
        if (checkScreenSize()) {
            calldurationTV.setVisibility(GONE);
        } else {
            setDurationTV();
        }

        setBackgroundDrawable();
        setContactImage();
        setContactNameIconNumberTV();
        addAppIcon();
        setPhoneIconCollapsed();
        setBackgroundDrawableCollapsed();
        setCallStatusTV();
        setClickListeners();
    }

    /**
     * Normal calls get the client's gradient colors drawn left to right on the expanded call row.
     * Spam calls get the spam primary and secondary colors drawn right to left.
     */
    private void setBackgroundDrawable() {
        if (!isSpam) {
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{calldoradoApplication.getClientConfig().getGradientStartColor(),
                            calldoradoApplication.getClientConfig().getGradientEndColor()});
            ll_call.setBackgroundDrawable(gradient);
        } else {
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{XMLAttributes.getInstance(context).getSpamColor(),
                            XMLAttributes.getInstance(context).getSpamSecondaryColor()});
            ll_call.setBackgroundDrawable(gradient);
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds and pads each part below 10 with a
     * leading zero. For 3725 this gives hours 1, a remainder of 125, minutes 2 and seconds 5, so
     * the result is "01:02:05". Hours of 100 or more print all their digits, so 360000 gives
     * "100:00:00".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        StringBuilder formattedTime = new StringBuilder();

        if (hours < 10)
            formattedTime.append("0");
        formattedTime.append(hours).append(":");

        if (minutes < 10)
            formattedTime.append("0");
        formattedTime.append(minutes).append(":");

        if (seconds < 10)
            formattedTime.append("0");
        formattedTime.append(seconds);

        return formattedTime.toString();
    }

    /**
     * A search has no call to time, so the duration view is hidden; otherwise callDuration is
     * shown as hh:mm:ss.
     */
    private void setDurationTV() {
        if (!isSearch)
            calldurationTV.setText("" + formatSeconds((int) callDuration));
        else calldurationTV.setVisibility(GONE);
    }

    /**
     * Reads the default display width in pixels through the window manager. The view's context
     * must therefore be an Activity, because the cast throws otherwise.
     */
    private boolean checkScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        if (width <= SCREEN_WIDTH_LIMIT)
            return true;
        else
            return false;
    }

    /**
     * Builds the phone glyph for the collapsed header. On spam calls it is black. Otherwise it
     * uses the client's configured SMS icon color string: an unparsable string falls back to the
     * default SMS icon color, and a null or empty string gives black.
     */
    private void setPhoneIconCollapsed() {
        SvgFontView iconView = new SvgFontView(context);
        iconView.setIcon("\ue91e");
        Logger.d(TAG, "isSpam = " + isSpam);
        if (isSpam) {
            if ("calldorado".equalsIgnoreCase("cia")) {
                iconView.setTextColor(XMLAttributes.getInstance(context).getSpamIconColor());
            } else {
                Logger.d(TAG, "isSpam1 = " + isSpam);
                iconView.setTextColor(Color.BLACK);
            }
        } else {

            String ContactViewSmsBtnIconColor = CalldoradoApplication.getInstance(context).getClientConfig().getContactViewSmsIconColor();
            if (ContactViewSmsBtnIconColor != null && !ContactViewSmsBtnIconColor.isEmpty()) {
                try {
                    iconView.setTextColor(Color.parseColor(ContactViewSmsBtnIconColor));
                } catch (Exception exception) {
                    Logger.e(TAG, "Failed to parse custom contactview sms icon color. Reverting back to default.");
                    iconView.setTextColor(XMLAttributes.getInstance(context).getDefaultSmsIconColor());
                }
            } else {
                Logger.d(TAG, "isSpam2 = " + isSpam);
                iconView.setTextColor(Color.BLACK);
            }
        }

        // This listener checks acListener at tap time, so the icon stays tappable even when
        // setClickListeners attached nothing.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (acListener != null) {
                    acListener.onAcContentClick();
                }
            }
        });
        UiUtils.applyClickEffect(context, iconView, true);
        phoneIconContainerCollapsed.addView(iconView);
    }

    /**
     * Makes the same gradient choice as setBackgroundDrawable, but applies it to the collapsed
     * row's background so that both states show matching colors.
     */
    private void setBackgroundDrawableCollapsed() {
        if (!isSpam) {
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{calldoradoApplication.getClientConfig().getGradientStartColor(),
                            calldoradoApplication.getClientConfig().getGradientEndColor()});
            LinearLayoutBackground.setBackgroundDrawable(gradient);
        } else {
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{XMLAttributes.getInstance(context).getSpamColor(),
                            XMLAttributes.getInstance(context).getSpamSecondaryColor()});
            LinearLayoutBackground.setBackgroundDrawable(gradient);
        }
    }

    /**
     * Both phone containers forward taps only when a listener was supplied; with a null listener
     * they get no click handler here.
     */
    private void setClickListeners() {
        if(acListener != null) {
            phoneImageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    acListener.onAcContentClick();
                }
            });

            phoneIconContainerCollapsed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    acListener.onAcContentClick();
                }
            });
        }
    }

    /**
     * Shows the call type followed by the current clock time in the device's 12- or 24-hour
     * format, so the time shown is when init runs.
     */
    private void setCallStatusTV() {
        String currentTime = DateFormat.getTimeFormat(context)
                .format(Calendar.getInstance().getTime());
        callStatusTV.setText(callType + " " + currentTime);
    }

    /**
     * Adds a 19 dp app icon to its container, either from a drawable resource looked up by name or
     * from raw image bytes held by XMLAttributes.
     */
    private void addAppIcon() {
        Logger.d(TAG, "addAppIcon()");

        XMLAttributes attributes = XMLAttributes.getInstance(context);
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                UiUtils.dpToPx(19, context),
                UiUtils.dpToPx(19, context));
        imageView.setLayoutParams(params);

        if (attributes.isAppIconResource()) {
            int resID = getResources().getIdentifier(attributes.getAppIconResourceName(),
                    "drawable", context.getPackageName());

            // getIdentifier returns 0 when no drawable of that name exists in the app package, and
            // in that case no icon is added.
            if (resID != 0) {
                Logger.d(TAG, "adding icon to contentView1");
                imageView.setImageResource(resID);
                appIconContainer.addView(imageView);
            }
        } else {

            try {
                Logger.d(TAG, "adding icon to contentView2");
                // With null bytes the length check throws NullPointerException, if decodeBitmap
                // has not already thrown, and the catch below logs it without adding the view. An
                // empty array also leaves the container empty.
                byte[] imageAsBytes = XMLAttributes.getInstance(context).getAppIconBytes();
                // The bytes are decoded with size arguments 70 and 70, and FIT_XY then stretches
                // the bitmap to the view's 19 dp bounds.
                imageView.setImageBitmap(UiUtils.decodeBitmap(
                        xmlAttributes.getAppIconBytes(), 70, 70)
                );
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                if (imageAsBytes.length > 0) {
                    appIconContainer.addView(imageView);
                }


            } catch (NullPointerException npe) {
                Logger.e(TAG, "app_icon bitmap is missing!");
            }
        }
    }

    /**
     * Shows the given name unless it is empty or matches, ignoring case, the unknown-caller or
     * private-number string. In those cases the unknown-caller string is shown instead, with every
     * punctuation character removed by the \p{P} pattern. On spam calls, name already holds the
     * spam-caller string set by setContactImage.
     */
    private void setContactNameIconNumberTV() {
        if (!TextUtils.isEmpty(name)) {
            if (name.equalsIgnoreCase(
                    BaseStrings.getInstance(context).unknownCaller)
                    || name.equalsIgnoreCase(BaseStrings.getInstance(context).privateNumber)) {
                contactNameTV.setText(BaseStrings.getInstance(context)
                        .unknownCaller.replaceAll("\\p{P}", ""));
            } else {
                contactNameTV.setText(name);
            }
        } else {
            contactNameTV.setText(BaseStrings.getInstance(context)
                    .unknownCaller.replaceAll("\\p{P}", ""));
        }

        // The glyph color follows the same rules as the collapsed icon, but the spam case and the
        // unset case use the XMLAttributes icon color instead of black.
        SvgFontView iconView = new SvgFontView(context);
        iconView.setIcon("\ue91e");
        if (isSpam) {
            if ("calldorado".equalsIgnoreCase("cia")) {
                iconView.setTextColor(XMLAttributes.getInstance(context).getSpamIconColor());
            } else {
                iconView.setTextColor(XMLAttributes.getInstance(context).getIconColor());
            }
        } else {

            String ContactViewSmsBtnIconColor = CalldoradoApplication.getInstance(context).getClientConfig().getContactViewSmsIconColor();
            if (ContactViewSmsBtnIconColor != null && !ContactViewSmsBtnIconColor.isEmpty()) {
                try {
                    iconView.setTextColor(Color.parseColor(ContactViewSmsBtnIconColor));
                } catch (Exception exception) {
                    Logger.e(TAG, "Failed to parse custom contactview sms icon color. Reverting back to default.");
                    iconView.setTextColor(XMLAttributes.getInstance(context).getDefaultSmsIconColor());
                }
            } else {
                iconView.setTextColor(XMLAttributes.getInstance(context).getIconColor());
            }
        }
        UiUtils.applyClickEffect(context, iconView, true);

        /* Colors the icon, number, duration and call status texts */
        ClientConfig cc = CalldoradoApplication.getInstance(context).getClientConfig();
        iconView.setTextColor(cc.getInfoTextColor());
        phoneImageContainer.addView(iconView);

        phonenumberTV.setTextColor(cc.getInfoTextColor());

        calldurationTV.setTextColor(cc.getInfoTextColor());
        callStatusTV.setTextColor(cc.getInfoTextColor());


        // The search result is passed along with the number when it is formatted. The number may
        // have come from the call info because setContactImage runs first.
        String numberPhoneFormat = UiUtils.formatPhoneNumber(context, number, search);

        SpannableString spannableString =
                new SpannableString(numberPhoneFormat);
        spannableString.setSpan(new UnderlineSpan(), 0,
                spannableString.length(), 0);

        phonenumberTV.setText(numberPhoneFormat);
        UiUtils.applyClickEffect(context, phonenumberTV, true);
    }

    /**
     * Picks one of five looks for the contact circle, in priority order: the spam icon, the
     * business icon when the number matches no stored contact, the stored contact photo, initials
     * built from the name, or a generic person placeholder.
     */
    private void setContactImage() {
        View icon = null;
        Bitmap contactBitmap = null;
        CircleImageView imageView = new CircleImageView(context);

        // A null number is replaced with the current call's number. The field itself changes, so
        // the number text set later uses this value as well.
        if (number == null) {
            number = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();
        }
        // The lookup result decides both whether the business branch applies and whether a photo
        // can be loaded. A contact's id becomes the content URI used for the photo stream and by
        // Picasso.
        Contact contact = ContactApi.getApi().getContactByPhone(context, number);
        Uri contactUri = null;
        if (contact != null) {
            contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
        }

        CircleRelativeViewgroup circleRelativeViewgroup = null;
        //add spam circle bg image
        if (isSpam) {
            Logger.d(TAG, "SPAM");
            imageView.setFillColor(XMLAttributes.getInstance(context).getSpamColor());

            SvgFontView spamIcon = new SvgFontView(context, "\ue905");
            spamIcon.setColor(Color.WHITE);
            spamIcon.setSize(55);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, UiUtils.dpToPx(12, context));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            spamIcon.setLayoutParams(params);

            // Five dp rounded up to whole pixels. At density 2.0 this is 10, which gives padding
            // of 20 on the left, 0 on top, 20 on the right and 20 at the bottom.
            int buffer = 0;
            if (context != null) {
                buffer = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
            }
            spamIcon.setPadding((buffer * 2), 0, (buffer * 2), (buffer * 2));

            icon = spamIcon;
            // The glyph view is rendered to a bitmap so that the circular image view can draw it
            // over its fill color.
            imageView.setImageBitmap(UiUtils.viewToBitmap(icon));

            /* Update name for spam numbers */
            name = BaseStrings.getInstance(context).spamCaller;
        }
        //Add business circle bg image
        else if (isBusiness && contactUri == null) {
            // A business number without a stored contact is wrapped in a filled circle group. That
            // group, not the bare image view, is added to the container later, so this case skips
            // the border setup.
            Logger.d(TAG, "isBusiness && contactUri==null");
            circleRelativeViewgroup = new CircleRelativeViewgroup(context);
            circleRelativeViewgroup.setCircleRadius(34);
            circleRelativeViewgroup.setFillColor(XMLAttributes.getInstance(context).getBusinessColor());

            imageView.setcXY(2.4f);

            SvgFontView svgIcon = new SvgFontView(context, "\ue923");
            svgIcon.setDrawAsCircle(true);
            svgIcon.setSize(72);
            svgIcon.setColor(Color.WHITE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UiUtils.dpToPx(12, context),
                    UiUtils.dpToPx(14,
                            context), 0, 0);

            icon = svgIcon;
            imageView.setImageBitmap(UiUtils.viewToBitmap(icon));
            circleRelativeViewgroup.addView(imageView, params);
        } else {
            if (contactUri != null) {
                Logger.d(TAG, "contactUri!=null");
                try {
                    // The stream is decoded only to learn whether a photo exists. On an SQLite
                    // error contactBitmap stays null, and the initials or placeholder path runs
                    // instead.
                    InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    contactBitmap = BitmapFactory.decodeStream(photo_stream);
                    if (photo_stream != null) {
                        try {
                            photo_stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (SQLiteException e) {
                    // Failing to read the photo falls back to the placeholder
                }
            }

            Logger.d(TAG, "contact bmp = " + contactBitmap);
            //Display contact image if contact has photo associated
            if (contactBitmap != null) {
                Logger.d(TAG, "contactUri!=null");
                imageView.setVisibility(View.VISIBLE);

                // Picasso loads the photo again from the contact URI, resized to the shared
                // contact image size, and sets it on the circle view asynchronously.
                Picasso
                        .get()
                        .load(contactUri)
                        .resize(ImageSizeUtils.getContactImageSize(context), ImageSizeUtils.getContactImageSize(context))
                        .into(imageView);
            } else {
                // The fill is cleared first, and each of the two paths below then sets its own
                // background.
                imageView.setFillColor(Color.TRANSPARENT);

                //Contact display logic for when there is no stored photo
                if(!TextUtils.isEmpty(name) &&
                        !name.equalsIgnoreCase(BaseStrings.getInstance(context).unknownCaller) &&
                        !name.equalsIgnoreCase(BaseStrings.getInstance(context).privateNumber)) {

                	/*Extract first and last names from original name*/
                    String[] splitName = name.split(" ");
                    // The first and last words give the initials: "Anna Maria Smith" yields "AS",
                    // and the single word "Anna" yields "A". Only single spaces split the name, so
                    // a leading space gives an empty first word, and then only the last word's
                    // initial is used.
                    String firstName = "", lastName = "";
                    for (int i = 0; i < splitName.length; i++) {
                        if (splitName.length == 1) {
                            firstName = splitName[0];
                            lastName = "";
                        } else {
                            firstName = splitName[0];
                            lastName = splitName[splitName.length - 1];
                        }
                    }
                    Logger.d(TAG, "Firstname: " + firstName);
                    Logger.d(TAG, "Lastname: " + lastName);

                    String firstLetter = (!TextUtils.isEmpty(firstName)
                            ? firstName.substring(0, 1) : "");
                    String secondLetter = (!TextUtils.isEmpty(lastName)
                            ? lastName.substring(0, 1) : "");

                    String initials = firstLetter + secondLetter;

                    LetterDrawable letterDrawable;

                    // Builds a 65 dp round drawable with the initials in bold grey condensed text
                    // at 26 dp, shown over a light grey circle fill.
                    letterDrawable = LetterDrawable.builder()
                            .beginConfig()
                            .width(UiUtils.dpToPx(65, context))
                            .height(UiUtils.dpToPx(65, context))
                            .textColor(Color.parseColor("#707070"))
                            .useFont(Typeface.create("sans-serif-condensed", Typeface.NORMAL))
                            .fontSize(UiUtils.dpToPx(26, context))
                            .bold()
                            .endConfig()
                            .buildRound(initials);

                    imageView.setFillColor(Color.parseColor("#ebebeb"));
                    imageView.setImageDrawable(letterDrawable);

                    isLetterImage = true;

                } else {
                    Logger.d(TAG, "Display unknown placeholder image");

                    // Used when the name is empty or is the unknown-caller or private-number
                    // string. The glyph gets a 5 dp pixel buffer on every side.
                    SvgFontView unknownPersonSvg = new SvgFontView(context, "\ue911");
                    unknownPersonSvg.setColor(Color.parseColor("#A4A4A4"));
                    unknownPersonSvg.setSize(55);

                    int buffer = 0;
                    if (context != null) {
                        buffer = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                    }
                    unknownPersonSvg.setPadding(buffer, buffer, buffer, buffer);

                    UiUtils.setRoundedBackground(imageView, Color.parseColor("#ebebeb"), 35);
                    imageView.setImageBitmap(UiUtils.viewToBitmap(unknownPersonSvg));
                }
            }
        }

        // Cards that are not business get a 5 dp left inset on the container. Business cards keep
        // the container's padding even when the spam branch was taken.
        if (!isBusiness) {
            int buffer = 0;
            if (context != null) {
                buffer = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
            }
            contactViewContainer.setPadding(buffer, 0, 0, 0);
        }

        // The business group already holds the image view, so only one of the two is ever added to
        // the container.
        if (circleRelativeViewgroup != null) {
            contactViewContainer.addView(circleRelativeViewgroup);
        } else {
            Logger.d(TAG, "handling circle1");

            // A configured hex color string sets the border. A null or empty value, or one that
            // Color.parseColor rejects, gives a white border.
            String ContactViewCircleImgBorderColor = CalldoradoApplication.getInstance(context).getClientConfig().getContactViewCircleBorderColor();
            if (ContactViewCircleImgBorderColor != null && !ContactViewCircleImgBorderColor.isEmpty()) {
                try {
                    imageView.setBorderColor(Color.parseColor(ContactViewCircleImgBorderColor));
                } catch (Exception exception) {
                    Logger.e(TAG, "Failed to parse custom circle image border color. Reverting back to default.");
                    imageView.setBorderColor(Color.WHITE);
                }
            } else {
                imageView.setBorderColor(Color.WHITE);
            }

            // A 2 dp border and 2 dp padding keep the image inside the ring, and the layout params
            // add a 10 dp top margin.
            imageView.setBorderWidth(UiUtils.dpToPx(2, context));

            imageView.setPadding(
                    UiUtils.dpToPx(2, context),
                    UiUtils.dpToPx(2, context),
                    UiUtils.dpToPx(2, context),
                    UiUtils.dpToPx(2, context));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, UiUtils.dpToPx(10, context), 0, 0);


            contactViewContainer.addView(imageView, params);
        }
    }

    /**
     * Replaces only the displayed name text. A contact with a null name leaves the current text
     * unchanged, and the contact itself must not be null.
     */
    public void updateView(Contact contact) {
        if (contact.getName() != null)
            contactNameTV.setText(contact.getName());
    }

}
