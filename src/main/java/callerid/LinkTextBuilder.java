package callerid;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calldorado.optin.OptinApi;

/**
 * Makes the link words inside a text clickable: a tap runs the listener, or, without one, opens
 * the terms (OptinApi.Legality.showMoreInfo).
 */
public class LinkTextBuilder {

    public enum LinkState {
        Enabled, Disabled
    }

    private final Context context;

    public LinkTextBuilder(Context context) {
        this.context = context;
    }

    public CharSequence build(final View.OnClickListener listener, String text, String link, LinkState state) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(link);
        if (start >= 0 && state == LinkState.Enabled) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    } else {
                        OptinApi.Legality.showMoreInfo(context);
                    }
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
