package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An icon of the SDK's icon font. The font is not in the project, so the icon is drawn as a plain
 * solid circle in the icon's colour.
 */
public class SvgFontView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String icon = "";
    private boolean drawAsCircle;

    public SvgFontView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSize(24);
    }

    public SvgFontView(Context context, String icon) {
        this(context);
        setIcon(icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
        setContentDescription(icon);
        invalidate();
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The icon's size in dp.
     */
    public void setSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        setMinimumWidth((int) getTextSize());
        setMinimumHeight((int) getTextSize());
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    public void setDrawAsCircle(boolean drawAsCircle) {
        this.drawAsCircle = drawAsCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / (drawAsCircle ? 2f : 2.5f);
        paint.setColor(getCurrentTextColor());
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }
}
