package com.dorvira.murge.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider line after every item but the last. The line's paint comes from a PaintProvider
 * if one is set, else from a fixed colour and size. Subclasses give the line's bounds and the
 * space it takes.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gives the paint for the divider after the item at position. Its stroke width is the line's
     * thickness.
     */
    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    protected final PaintProvider mPaintProvider;
    protected final Paint mPaint;

    protected FlexibleDividerDecoration(PaintProvider paintProvider, int color, int size) {
        mPaintProvider = paintProvider;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStrokeWidth(size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            Paint paint = getPaint(position, parent);
            Rect bounds = getDividerBound(position, parent, child, (int) paint.getStrokeWidth());
            float y = (bounds.top + bounds.bottom) / 2f;
            c.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, (int) getPaint(position, parent).getStrokeWidth());
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    private Paint getPaint(int position, RecyclerView parent) {
        Paint paint = mPaintProvider != null ? mPaintProvider.dividerPaint(position, parent) : null;
        return paint != null ? paint : mPaint;
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child, int size);

    protected abstract void setItemOffsets(Rect outRect, int size);
}
