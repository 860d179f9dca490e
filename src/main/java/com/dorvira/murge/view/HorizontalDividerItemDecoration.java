/*
 * Draws each divider as a line in a strip left under its item, as thick as the paint's stroke
 * width. The line spans the list's width minus its padding and the two margins. For example, a
 * width of 1080 with padding 16 on each side and margins of 24 gives a line from x 40 to x 1040.
 * Builder collects the colour, thickness, margins and an optional paint provider, and the private
 * constructor copies them.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal divider lines under the items of a vertical list, inset by a left and right margin.
 * Built with Builder.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int mLeftMargin;
    private final int mRightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.paintProvider, builder.color, builder.size);
        mLeftMargin = builder.leftMargin;
        mRightMargin = builder.rightMargin;
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child, int size) {
        // The cast requires RecyclerView's own LayoutParams on every child.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int left = parent.getPaddingLeft() + mLeftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;
        // The line sits in the space that setItemOffsets leaves under the child.
        int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
        return new Rect(left, top, right, top + size);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        // Only the bottom offset is set, so the strip fits the line exactly.
        outRect.set(0, 0, 0, size);
    }

    public static class Builder {
        private final Resources resources;
        private FlexibleDividerDecoration.PaintProvider paintProvider;
        private int color = Color.BLACK;
        /**
         * With no paint provider, the default line is one pixel thick and black.
         */
        private int size = 1;
        private int leftMargin;
        private int rightMargin;

        public Builder(Context context) {
            resources = context.getResources();
        }

        public Builder paintProvider(FlexibleDividerDecoration.PaintProvider provider) {
            paintProvider = provider;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Line thickness in pixels, used when no paint provider is set.
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /**
         * Margins in pixels.
         */
        public Builder margin(int leftMargin, int rightMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            return this;
        }

        public Builder marginResId(int leftMarginId, int rightMarginId) {
            // getDimensionPixelSize rounds each dimension to whole pixels before margin stores
            // them.
            return margin(resources.getDimensionPixelSize(leftMarginId), resources.getDimensionPixelSize(rightMarginId));
        }

        public HorizontalDividerItemDecoration build() {
            // The decoration copies the builder's current values, so later builder changes do not
            // affect it.
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
