package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * An icon of the SDK's icon font. The font is not in the project, so the icon is drawn as a plain
 * solid circle in the icon's colour; an icon that is a button shows a short word in its place.
 */
public class SvgFontView extends TextView {

    private static final Map<String, String> BUTTON_WORDS = new HashMap<>();

    static {
        BUTTON_WORDS.put("\ue900", "Back");
        BUTTON_WORDS.put("\ue908", "SMS");
        BUTTON_WORDS.put("\ue909", "Message");
        BUTTON_WORDS.put("\ue913", "Contact");
        BUTTON_WORDS.put("\ue91d", "Contact");
        BUTTON_WORDS.put("\ue91e", "Call");
        BUTTON_WORDS.put("\ue914", "Settings");
        BUTTON_WORDS.put("\ue936", "Block");
    }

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
        describe();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        describe();
    }

    private String word() {
        return hasOnClickListeners() ? BUTTON_WORDS.get(icon) : null;
    }

    private void describe() {
        String word = word();
        setContentDescription(word != null ? word : icon);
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String word = word();
        if (word != null) {
            paint.setTextSize(getTextSize() / 2);
            setMeasuredDimension(resolveSize(Math.max(getMeasuredWidth(), (int) paint.measureText(word)), widthMeasureSpec),
                    getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / (drawAsCircle ? 2f : 2.5f);
        paint.setColor(getCurrentTextColor());
        String word = word();
        if (word != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getTextSize() / 2);
            paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * getWidth() / paint.measureText(word)));
            canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
            return;
        }
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }
}
