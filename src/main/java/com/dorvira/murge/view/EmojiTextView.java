/*
 * Renders text in black italic into the cached bitmap that CustomTextView keeps. It draws an
 * offset black shadow, then the text in a custom color, then an optional icon tiled only over
 * pixels already drawn, then a black outline on top. Color and icon come from styled attributes or
 * from the overridden setBackgroundColor and setBackgroundResource, and each of these marks the
 * cache stale. drawBackground paints nothing and only records the size the tiling needs; onDraw
 * calls it before drawText.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class EmojiTextView extends CustomTextView {

	protected static final int TEXT_SHADOW_OFFSET = 3;
	protected static final int TEXT_LINE_WIDTH = 2;

	private Bitmap icon;
	int customColor;
	private Paint mStrokePaint;
	int backgroundWidth;
	int backgroundHeight;

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		super.init(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Load attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TiledView,
		  defStyle, 0);
		
		// Index 0 gives the text color, white if unset, and index 1 a drawable that is used as the
		// tiled icon only when its id is positive.
		customColor = a.getColor(0, 0xffffffff);
		int resource = a.getResourceId(1, 0);
		if (resource > 0 )
			setBackgroundResource(resource);

		a.recycle();
	}

	@Override
	protected MurgeFonts.Style getStyle() {
		return MurgeFonts.Style.BLACK_ITALIC;
	}

	@Override
	protected void drawBackground(Canvas canvas, int width, int height) {
		// Remember the size for tiling the icon in drawText
		backgroundWidth= width;
		backgroundHeight= height;
	}

	@Override
	protected void drawText(Canvas canvas, String text, int x, int y,
			Paint textPaint) {
		// Create stroke paint
		mStrokePaint = new Paint(textPaint);

		// Shadow
		mStrokePaint.setColor(Color.BLACK);
		mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mStrokePaint.setStrokeWidth(TEXT_LINE_WIDTH);

		// Draw the shadow
		canvas.drawText(text, x + TEXT_SHADOW_OFFSET,
				y + TEXT_SHADOW_OFFSET, mStrokePaint);

		// Draw the text
		textPaint.setColor(customColor);
		canvas.drawText(text, x, y, textPaint);

		// Tile the icon over the drawn text
		textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		if (icon != null) {
			TiledBackground.drawTiles(canvas, icon, 0, 0, backgroundWidth, backgroundHeight, textPaint);
		}
		// Reset the xfermode of the paint, just in case
		textPaint.setXfermode(null);

		// Draw the stroke
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// The shadow paint, switched to stroke only, outlines the text at its unshifted position
		// above the tiles.
		canvas.drawText(text, x, y, mStrokePaint);

	}
	
	@Override
	public void setBackgroundColor(int backgroundColor) {
		customColor = backgroundColor;
		invalidateCachedBitmap();
	}
	
	 @Override
	 public void setBackgroundResource(int resId) {
		 // This replaces the normal view background: the resource is decoded into the bitmap that
		 // drawText tiles.
		 icon  = BitmapFactory.decodeResource(getResources(), resId);
		 this.invalidateCachedBitmap();
	 }
}
