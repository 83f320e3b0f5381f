package callerid;

import android.content.Context;

import app.callerid.AdFillResult;
import app.callerid.AdProfileManager;
import app.callerid.WaterfallItem;

/**
 * Stand-in for the ad networks behind the SDK's waterfalls (ads are not rebuilt): every request
 * ends without a fill. The waterfalls come from the SDK's stored ad profile.
 */
public class AdProvider {

    private final Context context;

    public AdProvider(Context context) {
        this.context = context;
    }

    public AdProfileManager getWaterfallManager() {
        return new AdProfileManager(context);
    }

    public AdFillResult request(WaterfallItem item) {
        item.setStatus("no fill");
        return new AdFillResult(item, false);
    }
}
