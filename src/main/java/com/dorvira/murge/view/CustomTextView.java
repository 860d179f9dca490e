package com.dorvira.murge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvira.murge.ui.MurgeFonts;

/**
 * Renders into a bitmap the size of the view and redraws it only when the text, the size, or
 * invalidateCachedBitmap marks it stale. Subclasses draw the background first and then the text.
 */
public abstract class CustomTextView extends TextView {

	protected abstract MurgeFonts.Style getStyle();

	private final Canvas mCanvas = new Canvas();

	protected abstract void drawText(Canvas canvas, String string, int x,
			int y, Paint textPaint);

	protected abstract void drawBackground(Canvas canvas, int width, int height);

	private Bitmap mCache;

	public CustomTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Initializes the text view: marks the cached bitmap for update and
	 * applies the font style.
	 * 
	 * @param context
	 *            Plain old typical Context, just like any other view
	 * @param attrs
	 *            AttributeSet
	 * @param defStyle
	 *            Style like the others
	 */
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// This runs from the constructors, before subclass field initializers. A subclass field
		// set in an overriding init must have no initializer, or the initializer overwrites it.
		mUpdateCachedBitmap = true;
		MurgeFonts.setStyle(this, getStyle());
	}

	/**
	 * Invoked when the text changed. Invalidates the cached bitmap so it will
	 * be updated in the next onDraw().
	 */
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mUpdateCachedBitmap = true;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// createBitmap rejects a zero or negative size, so an empty view drops the cache and falls
		// back to plain TextView drawing.
		if (w > 0 && h > 0) {
			mUpdateCachedBitmap = true;
			mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} else {
			mCache = null;
		}
	}

	/**
	 * Draw the view.
	 */
	protected void onDraw(Canvas canvas) {
		if (mCache != null) {
			
			if (mUpdateCachedBitmap) {
				final int width = getMeasuredWidth();
				final int height = getMeasuredHeight();
				final String text = getText().toString();
				Rect bounds = new Rect();
				final Paint textPaint = getPaint();

				final int length = (int) textPaint.measureText(text);
				
				// The height of "x" centres the baseline. For a height of 40 and an x-height of
				// 10, y = (40 + 10) / 2 = 25.
				textPaint.getTextBounds("x", 0, 1, bounds);
				mCanvas.setBitmap(mCache);

				// Draws the background pattern
				mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				drawBackground(mCanvas, width, height);
				
				// For a width of 200 and a text length of 120, x = 40. The value goes negative
				// when the text is wider than the view.
				final int x = (width - length) / 2;
				final int y = (height + bounds.height()) / 2;
				
				drawText(mCanvas, text, x, y, textPaint);
				
			
				// The flag is cleared only after a full redraw, so the next frame reuses the
				// bitmap.
				mUpdateCachedBitmap = false;
			}
			// draw the cached bitmap
			canvas.drawBitmap(mCache, 0, 0, null);
		} else {
			super.onDraw(canvas);
		}
	}

	protected void invalidateCachedBitmap() {
		mUpdateCachedBitmap = true;
	}

	private boolean mUpdateCachedBitmap;
}
