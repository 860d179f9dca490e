// Stand-in for the unserved com.xiaopo.flying.sticker library's TextSticker: text laid out in a fixed box
// (300 x 120 dp), which resizeText() fits by shrinking the text size from 32 sp down to at most the
// minimum text size.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int boxWidth;
    private final int boxHeight;
    private final float maxTextSizePx;
    private float minTextSizePx;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        boxWidth = (int) dpToPx(300);
        boxHeight = (int) dpToPx(120);
        maxTextSizePx = spToPx(32);
        minTextSizePx = spToPx(6);
        textPaint.setTextSize(maxTextSizePx);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        layout = null;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    /** The smallest size (in sp) resizeText() may shrink the text to. */
    public TextSticker setMinTextSize(float minTextSizeSp) {
        minTextSizePx = spToPx(minTextSizeSp);
        return this;
    }

    /** Shrinks the text from the largest size, 2 px at a time, until it fits the box or reaches the minimum. */
    public TextSticker resizeText() {
        float size = maxTextSizePx;
        textPaint.setTextSize(size);
        StaticLayout fitted = buildLayout();
        while (fitted.getHeight() > boxHeight && size > minTextSizePx) {
            size = Math.max(minTextSizePx, size - 2);
            textPaint.setTextSize(size);
            fitted = buildLayout();
        }
        layout = fitted;
        return this;
    }

    private StaticLayout buildLayout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, boxWidth)
                .setAlignment(alignment)
                .build();
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) layout = buildLayout();
        canvas.save();
        // Centred vertically in the box.
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return boxWidth;
    }

    @Override
    public int getHeight() {
        return boxHeight;
    }
}
