// Stand-in for the unserved com.daimajia.swipe library's SwipeLayout: a FrameLayout whose last child (the
// surface) slides sideways on a horizontal swipe and uncovers its first child (the bottom, action view).
// The bottom view's layout_gravity picks the side (left/start, else right). In LayDown mode the bottom view
// stays put under the surface; in PullOut mode it is pulled in beside the surface.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    private ShowMode showMode = ShowMode.PullOut;
    private final ViewDragHelper dragHelper;
    /** Horizontal offset of the surface: 0 when closed, +/- the bottom view's width when open. */
    private int surfaceOffset = 0;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /** True when the bottom view sits at the left edge, so the surface slides to the right. */
    private boolean opensToLeftEdge() {
        View bottom = getBottomView();
        if (bottom == null) return false;
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) bottom.getLayoutParams()).gravity, getLayoutDirection());
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private int openOffset() {
        View bottom = getBottomView();
        if (bottom == null) return 0;
        return opensToLeftEdge() ? bottom.getMeasuredWidth() : -bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null) return;
        int open = openOffset();
        // Keeps the surface within its range when the bottom view's width changed.
        surfaceOffset = Math.max(Math.min(open, 0), Math.min(Math.max(open, 0), surfaceOffset));
        surface.layout(getPaddingLeft() + surfaceOffset, surface.getTop(),
                getPaddingLeft() + surfaceOffset + surface.getMeasuredWidth(), surface.getBottom());
        if (bottomView != null) placeBottomView(bottomView, surface);
    }

    private void placeBottomView(View bottomView, View surface) {
        int width = bottomView.getMeasuredWidth();
        int l;
        if (showMode == ShowMode.PullOut) {
            l = opensToLeftEdge() ? surface.getLeft() - width : surface.getRight();
        } else {
            l = opensToLeftEdge() ? getPaddingLeft() : getWidth() - getPaddingRight() - width;
        }
        bottomView.layout(l, bottomView.getTop(), l + width, bottomView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && getBottomView() != null;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The list around this row must not take the horizontal swipe over.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return Math.abs(openOffset());
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int open = getPaddingLeft() + openOffset();
            int closed = getPaddingLeft();
            return Math.max(Math.min(open, closed), Math.min(Math.max(open, closed), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceOffset = left - getPaddingLeft();
            View bottomView = getBottomView();
            if (bottomView != null) placeBottomView(bottomView, changedView);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int open = openOffset();
            boolean flungOpen = open < 0 ? xvel < 0 : xvel > 0;
            boolean flungClosed = open < 0 ? xvel > 0 : xvel < 0;
            boolean pastHalf = Math.abs(surfaceOffset) > Math.abs(open) / 2;
            boolean opening = flungOpen || (!flungClosed && pastHalf);
            dragHelper.settleCapturedViewAt(getPaddingLeft() + (opening ? open : 0), releasedChild.getTop());
            invalidate();
        }
    }
}
