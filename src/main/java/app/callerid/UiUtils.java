package app.callerid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calldorado.data.Search;

import java.util.Locale;

/**
 * Small view and phone-number helpers of the caller-ID screens.
 */
public class UiUtils {

    public static int dpToPx(int dp, Context context) {
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int convertDpToPixel(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A ripple over the view when it is touched; borderless spreads beyond the view's bounds.
     */
    public static void applyClickEffect(Context context, View view, boolean borderless) {
        view.setClickable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(0x40000000), null,
                borderless ? null : new ColorDrawable(Color.WHITE)));
    }

    public static void applyClickFeedback(Context context, View view, boolean borderless) {
        applyClickEffect(context, view, borderless);
    }

    public static void applyIconStyle(Context context, View view, boolean borderless) {
        applyClickEffect(context, view, borderless);
    }

    public static void applyStyle(Context context, View view, boolean borderless) {
        applyClickEffect(context, view, borderless);
    }

    public static void applyTheme(Context context, View view, boolean borderless) {
        applyClickEffect(context, view, borderless);
    }

    /**
     * A button background: the first colour normally, the second while pressed.
     */
    public static Drawable createButtonBackground(int normalColor, int pressedColor) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[]{}, new ColorDrawable(normalColor));
        return background;
    }

    public static void setRoundedBackground(View view, int color, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dpToPx(radius, view.getContext()));
        view.setBackground(background);
    }

    public static Bitmap decodeBitmap(byte[] bytes, int width, int height) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), width, height, true);
    }

    /**
     * Draws a view that is not on screen, at its own measured size.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static String countryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return (iso == null || iso.isEmpty() ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.ENGLISH);
    }

    /**
     * The number as the user's country writes it, or as the lookup gave it.
     */
    public static String formatPhoneNumber(Context context, String number, Search search) {
        if (number == null) {
            return search == null ? "" : search.getPhoneNumber();
        }
        String formatted = PhoneNumberUtils.formatNumber(number, countryIso(context));
        return formatted == null ? number : formatted;
    }

    /**
     * The number in E.164 form for the user's country, so the same number written two ways compares
     * equal.
     */
    public static String normalizeNumber(Context context, String number) {
        String e164 = PhoneNumberUtils.formatNumberToE164(number, countryIso(context));
        return e164 == null ? PhoneNumberUtils.normalizeNumber(number) : e164;
    }

    public static int getTargetSdk(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void log(String tag, String message) {
        Logger.d(tag, message);
    }

    public static boolean isNumeric(String text) {
        return text.matches("-?\\d+");
    }

    /**
     * The value, or "off" while the web config is not used.
     */
    public static String formatValue(boolean webConfig, String value) {
        return webConfig ? value : "off";
    }
}
