/*
 * Draws a text button whose background is a filled box with a black outline and a solid black drop
 * shadow to the lower right. The label uses the italic font style. The fill colour comes from
 * index 0 of the TiledView styleable, or white when that attribute is absent, and setColor can
 * change it later. init creates both paints before drawBackground uses them. drawBackground paints
 * the shadow, then the fill, then the outline, so each layer covers the one before.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class MurgeButton extends CustomTextView {

    /**
     * Pixel offsets for the background layers. The shadow starts 10px in and runs to the far
     * edges. The box is inset 7px on the top and left, and by BOX_SHADOW_OFFSET plus
     * BOX_LINE_WIDTH on the right and bottom.
     */
    protected static final int SHADOW_X = 10;
    protected static final int SHADOW_Y = 10;
    protected static final int BOX_SHADOW_OFFSET = 5;
    protected static final int BOX_LINE_WIDTH = 2;
    protected static final int HALF_LINE_WIDTH = BOX_LINE_WIDTH / 2;
    protected static final int BOX_X = 7;
    protected static final int BOX_Y = 7;
    /**
     * The outline sits half a line width outside the fill box because Android centres a stroke on
     * the rectangle edge. With width 2, the line at 6 covers pixels 5 to 7 and ends where the fill
     * begins.
     */
    protected static final int BOX_LINE_X = BOX_X - HALF_LINE_WIDTH;
    protected static final int BOX_LINE_Y = BOX_Y - HALF_LINE_WIDTH;

    private Paint mBackgroundPaint;
    private Paint mBackgroundStrokePaint;

    public MurgeButton(Context context) {
        super(context);
    }

    public MurgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MurgeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TiledView, defStyleAttr, 0);
        // Index 0 of TiledView; opaque white when the attribute is unset.
        int bgColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Must come after mBackgroundPaint is created, because setColor writes straight into that
        // paint.
        setColor(bgColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mBackgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundStrokePaint.setColor(0xFF000000);
        mBackgroundStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected MurgeFonts.Style getStyle() {
        return MurgeFonts.Style.ITALIC;
    }

    public void setColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    @Override
    protected void drawBackground(Canvas canvas, int w, int h) {
        // Reset to FILL because the outline step below leaves this shared paint in STROKE mode
        // after every draw.
        mBackgroundStrokePaint.setStyle(Paint.Style.FILL);
        // draw shadow
        canvas.drawRect(SHADOW_X, SHADOW_Y, w, h, mBackgroundStrokePaint);
        // For w = 100, the shadow covers 10 to 100, this fill 7 to 93, and the outline's outer
        // edge 5 to 95. That leaves a 5px black band showing on the right and bottom.
        canvas.drawRect(BOX_X, BOX_Y, (w - BOX_SHADOW_OFFSET - BOX_LINE_WIDTH),
                (h - BOX_SHADOW_OFFSET - BOX_LINE_WIDTH),
                mBackgroundPaint);

        mBackgroundStrokePaint.setStyle(Paint.Style.STROKE);
        mBackgroundStrokePaint.setStrokeWidth(BOX_LINE_WIDTH);
        canvas.drawRect(BOX_LINE_X, BOX_LINE_Y,
                (w - BOX_SHADOW_OFFSET - (BOX_LINE_WIDTH - HALF_LINE_WIDTH)),
                (h - BOX_SHADOW_OFFSET - (BOX_LINE_WIDTH - HALF_LINE_WIDTH)),
                mBackgroundStrokePaint);
    }

    @Override
    protected void drawText(Canvas canvas, String label, int x, int y, Paint paint) {
        canvas.drawText(label, x, y, paint);
    }
}
