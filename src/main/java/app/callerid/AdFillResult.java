package app.callerid;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * The outcome of asking one provider of a waterfall for an ad.
 */
public class AdFillResult {

    private final WaterfallItem adProfile;
    private final boolean fill;
    private final long time = System.currentTimeMillis();

    public AdFillResult(WaterfallItem adProfile, boolean fill) {
        this.adProfile = adProfile;
        this.fill = fill;
    }

    public WaterfallItem getAdProfile() {
        return adProfile;
    }

    public boolean getFill() {
        return fill;
    }

    public String toDisplayString(Context context) {
        return adProfile.getName() + (fill ? " filled" : " no fill") + " at " + DateFormat.getTimeFormat(context).format(new Date(time));
    }
}
