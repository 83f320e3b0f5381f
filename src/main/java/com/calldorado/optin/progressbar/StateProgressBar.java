package com.calldorado.optin.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The opt-in's page indicator: one numbered circle per page, joined by a line; the pages up to
 * the current one are drawn in the foreground colour.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int foregroundColor = Color.DKGRAY;
    private int backgroundColor = Color.LTGRAY;
    private int stateNumberForegroundColor = Color.WHITE;
    private int maxStateNumber = 1;
    private int currentStateNumber = 1;
    private boolean animateToCurrentState;
    private int animationDuration;
    private float drawnState = 1;

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setStateNumberForegroundColor(int color) {
        stateNumberForegroundColor = color;
        invalidate();
    }

    public void setMaxStateNumber(StateNumber stateNumber) {
        maxStateNumber = stateNumber.getValue();
        invalidate();
    }

    public int getMaxStateNumber() {
        return maxStateNumber;
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        int previous = currentStateNumber;
        currentStateNumber = stateNumber.getValue();
        drawnState = currentStateNumber;
        if (animateToCurrentState && previous < currentStateNumber) {
            startAnimation(previous);
        }
        invalidate();
    }

    /**
     * Whether a later move to the current state is animated from the state before it.
     */
    public void b(boolean animateToCurrentState) {
        this.animateToCurrentState = animateToCurrentState;
        if (animateToCurrentState && currentStateNumber > 1) {
            startAnimation(currentStateNumber - 1);
        }
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    private void startAnimation(int from) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, currentStateNumber);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            drawnState = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / (maxStateNumber * 4f));
        float step = maxStateNumber > 1 ? (getWidth() - 2 * radius) / (maxStateNumber - 1) : 0;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(backgroundColor);
        canvas.drawLine(radius, y, radius + step * (maxStateNumber - 1), y, paint);
        paint.setColor(foregroundColor);
        canvas.drawLine(radius, y, radius + step * (drawnState - 1), y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        for (int state = 1; state <= maxStateNumber; state++) {
            float x = radius + step * (state - 1);
            paint.setColor(state <= drawnState ? foregroundColor : backgroundColor);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(stateNumberForegroundColor);
            canvas.drawText(String.valueOf(state), x, y + radius / 3, paint);
        }
    }
}
