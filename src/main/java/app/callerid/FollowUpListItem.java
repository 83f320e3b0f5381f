package app.callerid;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Read-only item of a follow-up list; its values are set once, by its constructor.
 */
public final class FollowUpListItem {

    private boolean hasBanner;
    private Bitmap icon;
    private String svgFontIcon;
    private String title;
    private Bitmap bannerImage;
    private int type;
    private View view;

    public FollowUpListItem(int type, String svgFontIcon, String title) {
        this.type = type;
        this.svgFontIcon = svgFontIcon;
        this.title = title;
    }

    /**
     * A row that shows the given view (type 230), such as the host app's own view.
     */
    public FollowUpListItem(View view) {
        this.type = 230;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean hasBanner() {
        return hasBanner;
    }

    public Bitmap getBannerImage() {
        return bannerImage;
    }

    public String getSvgFontIcon() {
        return svgFontIcon;
    }

    /**
     * view is left out of the string. Bitmaps appear only as their object strings.
     */
    @Override
    public String toString() {
        return "FollowUpListItem{" +
            "icon=" + icon +
            ", svgFontIcon='" + svgFontIcon + '\'' +
            ", title='" + title + '\'' +
            ", type=" + type +
            ", hasBanner=" + hasBanner +
            ", bannerImage=" + bannerImage +
            '}';
    }
}
