package common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round drawable with a few letters in its middle (a contact's initials), set up through
 * builder().beginConfig()...endConfig().buildRound(text).
 */
public class LetterDrawable extends Drawable {

    private final Builder config;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterDrawable(Builder config, String text) {
        this.config = config;
        this.text = text;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(config.textColor);
        paint.setTypeface(Typeface.create(config.font, config.bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(config.fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getBounds().exactCenterX();
        float y = getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return config.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return config.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int textColor;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize;
        private boolean bold;

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public LetterDrawable buildRound(String text) {
            return new LetterDrawable(this, text);
        }
    }
}
