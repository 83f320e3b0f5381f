package common;

import android.content.Context;

import app.callerid.UiUtils;

public class ImageSizeUtils {

    /**
     * The side of a contact photo on the aftercall card, in pixels.
     */
    public static int getContactImageSize(Context context) {
        return UiUtils.dpToPx(65, context);
    }
}
