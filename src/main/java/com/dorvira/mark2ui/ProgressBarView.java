/*
 * Draws a horizontal bar as two filled rectangles, both anchored at the left edge. The buffered
 * rectangle is sized by a percentage. The progress rectangle is sized by where the current
 * position falls between a start value and an end value. Each value setter stores its value and
 * calls invalidate, so onDraw recomputes both widths. The color setters only change the paints, so
 * a new color shows at the next redraw. Initial colors come from the ProgressBarView styleable
 * attributes.
 */
package com.dorvira.mark2ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorvira.murge.R;

public class ProgressBarView extends View {

    private Paint mProgressPaint;
    private Paint mBufferedPaint;


    private long mProgress = 0;
    private float mBuffered = 0;
    private long mStartAt = 0;
    /**
     * A value of -1 means no end is set, and onDraw draws no progress until setMax stores a
     * positive value.
     */
    private long mEndAt = -1;


    public ProgressBarView(Context context, AttributeSet attr) {
        super(context, attr);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attr, R.styleable.ProgressBarView, 0, 0);

        // styleable index 1: progress color, index 0: buffered color
        int progressColor = a.getColor(1, 0xFFFFFFFF);
        int bufferedColor = a.getColor(0, 0xFFCCCCCC);
        a.recycle();

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        setProgressColor(progressColor);

        mBufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBufferedPaint.setStyle(Paint.Style.FILL);
        setBufferedColor(bufferedColor);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();

        float ratio = 0F;
        if (mEndAt > 0) {
            // For example, with start 1000, end 5000 and progress 3000, the ratio is 2000 / 4000 =
            // 0.5, so the bar covers half the width.
            ratio = (float)(mProgress - mStartAt) / (float)(mEndAt - mStartAt);
        }

        // The buffered rectangle is drawn first, so the progress rectangle paints over the part
        // they share.
        canvas.drawRect(0, 0, w * mBuffered, h, mBufferedPaint);
        canvas.drawRect(0, 0, w * ratio, h, mProgressPaint);
    }

    public void setBuffered(int buffered) {
        // Takes a percentage, so 40 gives 0.4 of the view width.
        mBuffered = buffered / 100.0f;
        invalidate();
    }

    public void setProgress(long progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(long max) {
        mEndAt = max;
        invalidate();
    }

    public void setStart(long start) {
        mStartAt = start;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
    }

    public void setBufferedColor(int color) {
        mBufferedPaint.setColor(color);
    }
}
