/*
 * Draws text with a black drop shadow and black outline and, when the box flag is set, a filled
 * box with a black offset shadow, a black border and optional tiled icons. init reads the fill
 * color, icon and box flag from the TiledView attributes and builds a fill paint and a black
 * paint, which the drawBackground and drawText overrides use. setBackgroundColor recolors only the
 * box fill.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class StrokedTextView extends CustomTextView {

    protected static final int BOX_SHADOW_OFFSET = 6;
    protected static final int BOX_LINE_WIDTH = 2;
    /**
     * Half of BOX_LINE_WIDTH: a stroke is centered on its rectangle edge, so a 2-wide border drawn
     * at 1 covers 0 to 2.
     */
    protected static final int HALF_LINE_WIDTH = 1;
    protected static final int TEXT_SHADOW_OFFSET = 3;
    protected static final int TEXT_LINE_WIDTH = 2;

    private Paint mBackgroundPaint;
    private Paint mBackgroundStrokePaint;
    private boolean useBox;
    private Bitmap icon;

    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokedTextView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TiledView, defStyle, 0);

        // attribute indices: 0 = color, 1 = icon, 2 = use box
        int customColor = a.getColor(0, Color.WHITE);

        int customIconRes = a.getResourceId(1, 0);
        // A resource id of 0 means the icon attribute was not set, so icon stays null and no tiles
        // are drawn.
        if (customIconRes > 0) {
            icon = BitmapFactory.decodeResource(getResources(), customIconRes);
        }

        useBox = a.getBoolean(2, false);

        a.recycle();

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(customColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mBackgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundStrokePaint.setColor(Color.BLACK);
        mBackgroundStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        MurgeFonts.setStyle(this, MurgeFonts.Style.BLACK_ITALIC);
    }

    @Override
    protected MurgeFonts.Style getStyle() {
        return MurgeFonts.Style.BLACK_ITALIC;
    }

    @Override
    protected void drawBackground(Canvas canvas, int w, int h) {
        // Without the box flag nothing is painted behind the text.
        if (useBox) {
            // The previous draw leaves this paint in STROKE style, so it must go back to FILL for
            // the shadow.
            mBackgroundStrokePaint.setStyle(Paint.Style.FILL);
            // Example with w=200, h=100: the shadow covers 6..200 by 6..100, the fill covers
            // 2..192 by 2..92, and the border at 1..193 by 1..93 spans 0..194, leaving a 6-pixel
            // shadow strip on the right and bottom.
            canvas.drawRect(BOX_SHADOW_OFFSET, BOX_SHADOW_OFFSET, w, h, mBackgroundStrokePaint);

            int bw = w - BOX_LINE_WIDTH - BOX_SHADOW_OFFSET;
            int bh = h - BOX_LINE_WIDTH - BOX_SHADOW_OFFSET;

            canvas.drawRect(BOX_LINE_WIDTH, BOX_LINE_WIDTH, bw, bh, mBackgroundPaint);

            mBackgroundStrokePaint.setStyle(Paint.Style.STROKE);
            mBackgroundStrokePaint.setStrokeWidth(BOX_LINE_WIDTH);
            canvas.drawRect(HALF_LINE_WIDTH,
                    HALF_LINE_WIDTH,
                    w - HALF_LINE_WIDTH - BOX_SHADOW_OFFSET,
                    h - HALF_LINE_WIDTH - BOX_SHADOW_OFFSET,
                    mBackgroundStrokePaint);

            if (icon != null) {
                // drawTiles takes right and bottom edges, so the tiles cover exactly the fill area
                // inside the border.
                TiledBackground.drawTiles(canvas, icon, BOX_LINE_WIDTH, BOX_LINE_WIDTH, bw, bh, null);
            }
        }
    }

    @Override
    protected void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
        // Three passes: a black filled-and-stroked copy shifted 3 pixels down-right as the shadow,
        // then a white fill, then a black outline over it. The passed paint is left black in
        // STROKE style.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(TEXT_LINE_WIDTH);
        canvas.drawText(text, x + TEXT_SHADOW_OFFSET, y + TEXT_SHADOW_OFFSET, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TEXT_LINE_WIDTH);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void setBackgroundColor(int customColor) {
        // Affects only the box fill, so the change shows only when the box flag is set.
        mBackgroundPaint.setColor(customColor);

        invalidateCachedBitmap();
        invalidate();
    }
}
