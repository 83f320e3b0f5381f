package callerid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

public class RippleHelper {

    /**
     * A touch ripple of the given colour over the view's background.
     */
    public void applyRipple(Context context, View view, int color) {
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), view.getBackground(), null));
    }
}
