package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An image cut to a circle, on a circle of the fill colour, with an optional border.
 */
public class CircleImageView extends ImageView {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerDivisor = 2f;

    public CircleImageView(Context context) {
        super(context);
        fill.setColor(Color.TRANSPARENT);
        border.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        border.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    /**
     * Moves the circle's centre: its x and y are the view's size divided by this (2 centres it).
     */
    public void setcXY(float divisor) {
        centerDivisor = divisor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / centerDivisor;
        float cy = getHeight() / centerDivisor;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, fill);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (border.getStrokeWidth() > 0) {
            canvas.drawCircle(cx, cy, radius - border.getStrokeWidth() / 2, border);
        }
    }
}
