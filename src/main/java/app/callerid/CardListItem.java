/*
 * Holds the data for one card shown by a CallerIdActivity (title, body text, an integer type, note
 * and banner values) and builds icon views for it. applyTypeIcon, applySmallIcon and
 * setReengagementIcon turn the type or an action number into a new FrameLayout. They store it in
 * largeIconLayout or smallIconLayout, where the caller reads it back through the getters. Those
 * getters return null until a matching builder has run, and each build replaces the layout kept
 * from the last one. bind stores the listener and style, which callers read back; this class never
 * calls the listener itself.
 */
package app.callerid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.views.SvgFontView;

public final class CardListItem
{
    private Bitmap icon;
    private String title;
    private String bodyText;
    private int type;
    private boolean hasBanner;
    private CardStyle style;
    private Bitmap bannerImage;
    private String note;
    /**
     * Starts at -1, and nothing in this class changes it, so toString always prints -1 here.
     */
    private int rating = -1;
    private CardListener listener;
    /**
     * Supplied from outside through setView; this class never builds or inflates it.
     */
    private View view;
    
    //Holds the large icon / svg glyph
    private FrameLayout largeIconLayout = null;
    //Holds the small icon
    private FrameLayout smallIconLayout = null;
    //The layout containing the card
    private LinearLayout cardLayout = null;
    
    public interface CardListener
    {
        public void onCardClick(CardListItem item);
    }
    
    public enum CardStyle
    {
        CARD,
        SMALL_ICON,
        LARGE_ICON
    }
    
    public CardListener getListener()
    {
        return listener;
    }
    
    public CardStyle getStyle()
    {
        return style;
    }
    
    /**
     * Overwrites both values on every call; passing null makes the matching getter return null.
     */
    public void bind(CardListener listener, CardStyle style)
    {
        this.listener = listener;
        this.style = style;
    }
    
    public CardListItem(String title, String bodyText, int type)
    {
        this.title = title;
        this.bodyText = bodyText;
        this.type = type;
    }
    
    /**
     * Leaves title and bodyText null and type 0; 0 matches no case in applyTypeIcon or
     * applySmallIcon, so no icon gets built until setType is called.
     */
    public CardListItem()
    {
    }
    
    public View getView()
    {
        return view;
    }
    
    public void setView(View view)
    {
        this.view = view;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getBodyText()
    {
        return bodyText;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     * Changing the type does not rebuild an icon that is already built; call applyTypeIcon or
     * applySmallIcon again afterwards.
     */
    public void setType(int type)
    {
        this.type = type;
    }
    
    public void setHasBanner(boolean hasBanner)
    {
        this.hasBanner = hasBanner;
    }
    
    public void setBannerImage(Bitmap bannerImage)
    {
        this.bannerImage = bannerImage;
    }
    
    /**
     * Null until applyTypeIcon meets a known type or setReengagementIcon runs.
     */
    public FrameLayout getLargeIconLayout()
    {
        return largeIconLayout;
    }
    
    /**
     * Null unless applySmallIcon has run for type 350.
     */
    public FrameLayout getSmallIconLayout()
    {
        return smallIconLayout;
    }
    
    public LinearLayout getCardLayout()
    {
        // No method in this class assigns cardLayout, so this getter returns null.
        return cardLayout;
    }
    
    public void setNote(String note)
    {
        this.note = note;
    }
    
    public String getNote()
    {
        return note;
    }
    
    @Override
    public String toString()
    {
        // Leaves out style, note, listener and view, so two items that differ only in those print
        // the same text.
        return "CardListItem{" +
                "icon=" + icon +
                ", title='" + title + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", type=" + type +
                ", hasBanner=" + hasBanner +
                ", bannerImage=" + bannerImage +
                ", rating=" + rating +
                '}';
    }
    
    //Builds the large icon for this card's type, most cards use big center icons.
    public void applyTypeIcon(CallerIdActivity cim)
    {
        // Eleven types map to a drawable drawn in a 50dp box by setLargeIcon; for example, type
        // 310 gets the weather drawable. Type 440 takes the glyph-on-gradient path instead. Any
        // other type leaves largeIconLayout as it was, without clearing it.
        switch(type)
        {
            case 300:
                setLargeIcon(cim, com.calldorado.android.R.drawable.call_stats);
                break;
            case 310:
                setLargeIcon(cim, com.calldorado.android.R.drawable.weather);
                break;
            case 320:
                setLargeIcon(cim, com.calldorado.android.R.drawable.map);
                break;
            case 340:
                setLargeIcon(cim, com.calldorado.android.R.drawable.email);
                break;
            case 350:
                setLargeIcon(cim, com.calldorado.android.R.drawable.alternative_bizz);
                break;
            case 370:
                setLargeIcon(cim, com.calldorado.android.R.drawable.warning);
                break;
            case 390:
                setLargeIcon(cim, com.calldorado.android.R.drawable.like);
                break;
            case 400:
                setLargeIcon(cim, com.calldorado.android.R.drawable.arrow);
                break;
            case 450:
                setLargeIcon(cim, com.calldorado.android.R.drawable.thumps_up);
                break;
            case 430:
                setLargeIcon(cim, com.calldorado.android.R.drawable.goodmorning);
                break;
            case 460:
                setLargeIcon(cim, com.calldorado.android.R.drawable.search);
                break;
            case 440:
            {
                String glyph = "\ue904";
                setIconLargeCenterSmall(cim, glyph);
                break;
            }
            default:
                break;
        }
    }
    
    //Builds the small icon for this card's type, if it needs one.
    public void applySmallIcon(CallerIdActivity cim)
    {
        // Only type 350 gets a small icon. applyTypeIcon also gives 350 a large icon, so a 350
        // card can carry both.
        switch (type)
        {
            case 350:
            {
                String glyph = "\ue91e";
                int glyphColor = Color.parseColor("#3cb878");
                // The same 30 is used as the glyph size and as the dp edge of its square box.
                int textSize = 30;
                setIconSmallCenterLarge(cim, glyph, glyphColor, textSize);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Builds a new FrameLayout on every call, so an earlier large icon is dropped, not reused.
     */
    private void setLargeIcon(CallerIdActivity cim, int iconResource)
    {
        Logger.log("CardListItem", "setIconLargeCenterSmall()     iconResource = " + iconResource);
        int widthHeightDp = 50;
        FrameLayout fl = new FrameLayout(cim);
        // TypedValue converts dp to pixels by multiplying by the screen density, and ceil rounds
        // any fraction up. At density 2.0 the box is 100 px square; at 2.625 it is 131.25, which
        // gives 132 px.
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthHeightDp, cim.getResources().getDisplayMetrics())) : 0,
                cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthHeightDp, cim.getResources().getDisplayMetrics())) : 0);
        ImageView iv = new ImageView(cim);
        iv.setImageResource(iconResource);
        // The params are set on the ImageView before addView, so the FrameLayout keeps the 50dp
        // size.
        iv.setLayoutParams(ivLp);
    
        fl.addView(iv);
        
        largeIconLayout = fl;
    }
    
    private void setIconSmallCenterLarge(CallerIdActivity cim, String iconResource, int color, int textSize)
    {
        FrameLayout fl = new FrameLayout(cim);
        // Sizes the box from textSize in dp. For 30 at density 2.625 that is 78.75, rounded up to
        // 79 px.
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) textSize, cim.getResources().getDisplayMetrics())) : 0,
                cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) textSize, cim.getResources().getDisplayMetrics())) : 0);
        SvgFontView tv = new SvgFontView(cim);
        
        tv.setSize(textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setIcon(iconResource);

        tv.setColor(color);
        // Passing ivLp to addView gives the glyph view the square box size inside the FrameLayout.
        fl.addView(tv, ivLp);
    
        smallIconLayout = fl;
    }
    
    /**
     * Builds the large svg glyph icon on a gradient circle.
     */
    private void setIconLargeCenterSmall(CallerIdActivity cim, String iconResource)
    {
        Logger.log("CardListItem", "setIconLargeCenterSmall()     iconResource = " + iconResource);
        int widthHeightDp = 40;
        FrameLayout fl = new FrameLayout(cim);
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthHeightDp, cim.getResources().getDisplayMetrics())) : 0,
                cim != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthHeightDp, cim.getResources().getDisplayMetrics())) : 0);
        
        // 5dp of padding on each side keeps the 40-size glyph off the circle's edge.
        int paddingPx = UiUtils.dpToPx(5, cim);
        SvgFontView tv = new SvgFontView(cim);
    
        tv.setTextColor(Color.WHITE);
        tv.setSize(40);
        tv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        tv.setGravity(Gravity.CENTER);
        tv.setIcon(iconResource);
        
        UiUtils.applyStyle(cim, tv, true);
        
        //Little circle with gradient
        int radius = UiUtils.dpToPx(50, cim);
        int[] colorArray = {Color.parseColor("#C5F2B5"), Color.parseColor("#5CEC27")};
        // TL_BR runs the gradient from the first, lighter color at the top left to the second at
        // the bottom right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colorArray);
        // setCornerRadii takes eight values, an x and a y radius for each corner, so repeating
        // radius rounds all four corners alike. With 50dp against a 40dp box, the corners meet and
        // the gradient shows as a round shape.
        gd.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
    
        RelativeLayout rl = new RelativeLayout(cim);
        // ivLp is one shared object, used both as rl's own params and as the params in fl.addView.
        // Setting gravity before both uses centers the 40dp circle inside the FrameLayout.
        ivLp.gravity = Gravity.CENTER;
        rl.setLayoutParams(ivLp);
        rl.setBackgroundDrawable(gd);
        
        rl.addView(tv);
        
        fl.addView(rl, ivLp);
        
        largeIconLayout = fl;
    }
    
    /**
     * Actions 1 to 9 each pick a drawable and a glyph. Action 3 and any value outside 1 to 9 keep
     * the arrow defaults. Only the drawable reaches setLargeIcon, in its 50dp box; the glyph
     * string goes to the log line alone. For example, action 4 yields the music drawable.
     */
    public void setReengagementIcon(CallerIdActivity cim, int action)
    {
        String iconGlyph = "\ue917"; //default arrow
        int iconResource = com.calldorado.android.R.drawable.arrow;
        switch(action)
        {
            case 1:
            {
                iconGlyph = "\ue914";
                iconResource = com.calldorado.android.R.drawable.pensel;
                break;
            }
            case 2:
            {
                iconGlyph = "\ue901";
                iconResource = com.calldorado.android.R.drawable.crown;
                break;
            }
            case 3:
            {
                iconGlyph = "\ue917";
                iconResource = com.calldorado.android.R.drawable.arrow;
                break;
            }
            case 4:
            {
                iconGlyph = "\ue912";
                iconResource = com.calldorado.android.R.drawable.music;
                break;
            }
            case 5:
            {
                iconGlyph = "\ue915";
                iconResource = com.calldorado.android.R.drawable.food_print;
                break;
            }
            case 6:
            {
                iconGlyph = "\ue913";
                iconResource = com.calldorado.android.R.drawable.pen;
                break;
            }
            case 7:
            {
                iconGlyph = "\ue916";
                iconResource = com.calldorado.android.R.drawable.price;
                break;
            }
            case 8:
            {
                iconGlyph = "\ue907";
                iconResource = com.calldorado.android.R.drawable.star;
                break;
            }
            case 9:
            {
                iconGlyph = "\ue911";
                iconResource = com.calldorado.android.R.drawable.weather2;
                break;
            }
                
        }//end switch
        Logger.log("CardListItem", "Set reengagement icon:     iconResource = " + iconGlyph);
        setLargeIcon(cim, iconResource);
    }
    
    
}
