package callerid;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.callerid.UiUtils;

import com.calldorado.android.XMLAttributes;

public class DrawableUtils {

    /**
     * The SDK's button background: its button colour, darker while pressed.
     */
    public static Drawable getButtonBackground(Context context) {
        int color = XMLAttributes.getInstance(context).getButtonBackgroundColor();
        return UiUtils.createButtonBackground(color, android.graphics.Color.rgb(
                android.graphics.Color.red(color) * 3 / 4, android.graphics.Color.green(color) * 3 / 4,
                android.graphics.Color.blue(color) * 3 / 4));
    }

    /**
     * A dialog window's background: the SDK's card colour.
     */
    public static Drawable getWindowBackground(Context context) {
        return new android.graphics.drawable.ColorDrawable(XMLAttributes.getInstance(context).getCardColor());
    }
}
