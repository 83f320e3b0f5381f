package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

/**
 * A layout drawn on a filled circle.
 */
public class CircleRelativeViewgroup extends RelativeLayout {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleRadius;

    public CircleRelativeViewgroup(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * The circle's radius in dp.
     */
    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = circleRadius * getResources().getDisplayMetrics().density;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fill);
    }
}
