package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * The look of the caller-ID screens: their colours, and the host app's icon, which stands as the
 * SDK's logo too.
 */
public class XMLAttributes {

    private static XMLAttributes instance;
    private final Context context;

    private XMLAttributes(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new XMLAttributes(context);
        }
        return instance;
    }

    public int getSpamColor() {
        return Color.parseColor("#D32F2F");
    }

    public int getSpamSecondaryColor() {
        return Color.parseColor("#FF7043");
    }

    public int getAlternativeSpamColor() {
        return Color.parseColor("#B71C1C");
    }

    public int getSpamGradientColor() {
        return getSpamSecondaryColor();
    }

    public int getSpamIconColor() {
        return Color.WHITE;
    }

    public int getBusinessColor() {
        return Color.parseColor("#1565C0");
    }

    public int getIconColor() {
        return Color.WHITE;
    }

    public int getDefaultIconColor() {
        return Color.parseColor("#616161");
    }

    public int getDefaultSmsIconColor() {
        return Color.WHITE;
    }

    public int getCardColor() {
        return Color.WHITE;
    }

    public int getCardGradientColor() {
        return Color.parseColor("#F5F5F5");
    }

    public int getTextColor() {
        return Color.parseColor("#212121");
    }

    public int getListTextColor() {
        return Color.parseColor("#212121");
    }

    public int getListIconColor() {
        return Color.parseColor("#044E53");
    }

    public int getHighlightedTextColor() {
        return Color.WHITE;
    }

    public int getHighlightedBackgroundColor() {
        return Color.parseColor("#044E53");
    }

    public int getTitleTextColor() {
        return Color.WHITE;
    }

    public int getTitleBackgroundColor() {
        return Color.parseColor("#044E53");
    }

    public int getButtonTextColor() {
        return Color.WHITE;
    }

    public int getButtonBackgroundColor() {
        return Color.parseColor("#044E53");
    }

    public int getRippleColor() {
        return Color.parseColor("#40000000");
    }

    public boolean isAppIconResource() {
        return false;
    }

    public String getAppIconResourceName() {
        return null;
    }

    /**
     * The host app's icon as PNG bytes.
     */
    public byte[] getAppIconBytes() {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public byte[] getLogoBytes() {
        return getAppIconBytes();
    }
}
