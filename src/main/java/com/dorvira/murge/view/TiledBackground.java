/*
 * Fills a view with a solid color and, when an icon is set, covers it with rows of that icon
 * scaled to 100 pixels wide. Color and icon come from the TiledView attributes at construction and
 * can be replaced through the two setBackground overrides, each of which invalidates. drawTiles is
 * static so StrokedTextView tiles its box the same way.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorvira.murge.R;

public class TiledBackground extends View {
    private int customColor;
    private Bitmap icon;

    public TiledBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TiledView,
                0, 0);

        // attribute indices: 0 = color, 1 = icon
        customColor = a.getColor(0, Color.WHITE);
        int customIconRes = a.getResourceId(1, 0);
        a.recycle();
        // Resource id 0 means no icon attribute, leaving only the solid color.
        if(customIconRes > 0) {
            icon = BitmapFactory.decodeResource(getResources(), customIconRes);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        canvas.drawColor(customColor);
        if (icon != null) {
            drawTiles(canvas, icon, 0, 0, w, h, null);
        }
    }

    public static void drawTiles(Canvas canvas,
                                 Bitmap icon,
                                 int x,
                                 int y,
                                 int w, int h,
                                 Paint paint) {
        // Tile width is fixed; height keeps the icon's aspect ratio with integer division, e.g. a
        // 50x80 icon gives 100x160 tiles.
        int tileWidth = 100;
        int tileHeight = icon.getHeight() * tileWidth / icon.getWidth();

        // w and h are right and bottom edges, not sizes; Bitmap.createBitmap throws if either
        // difference is zero or negative.
        int tw = w - x;
        int th = h - y;

        Bitmap tilesBitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas tilesCanvas = new Canvas(tilesBitmap);
        // Rows start at minus half the tile width, so the first row is clipped at the top; with
        // tileHeight 160 and th 300 rows start at -50, 110 and 270.
        for (int iy = -tileWidth / 2; iy < th; iy += tileHeight) {
            for (int ix = 0; ix < tw; ix += tileWidth) {
                tilesCanvas.drawBitmap(icon, null,
                        new Rect(ix, iy, ix + tileWidth, iy + tileHeight),
                        null);
            }
        }

        canvas.drawBitmap(tilesBitmap, x, y, paint);
    }

    @Override
    public void setBackgroundColor(int customColor) {
        this.customColor = customColor;
        invalidate();
    }

    @Override
    public void setBackgroundResource(int customIconRes) {
        // Replaces the tile icon rather than the view's background; the color is kept.
        icon = BitmapFactory.decodeResource(getResources(), customIconRes);
        invalidate();
    }
}
