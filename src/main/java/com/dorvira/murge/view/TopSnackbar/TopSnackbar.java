/*
 * Shows a message, with an optional action button, at the top of a screen. make() walks up from a
 * view to pick a parent, the constructor inflates the layout without attaching it, show() adds the
 * view and posts a timed dismiss, and dismiss() cancels that post and detaches the view. All
 * instances share one main-thread handler.
 */
package com.dorvira.murge.view.TopSnackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dorvira.murge.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar that shows at the top of the screen. It is added to the nearest CoordinatorLayout or
 * content frame above the given view and removed again after its duration. Durations are the
 * Snackbar LENGTH_ constants or a time in milliseconds.
 */
public class TopSnackbar {
    /**
     * Used in place of Snackbar.LENGTH_SHORT; the next constant does the same for LENGTH_LONG.
     */
    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup mParent;
    private final View mView;
    private final TextView mMessageView;
    private final Button mActionView;
    private final int mDuration;
    /**
     * One runnable object per instance, so removeCallbacks cancels only this snackbar's pending
     * dismiss on the shared handler.
     */
    private final Runnable mDismissRunnable = this::dismiss;

    private TopSnackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        // Inflated with attachToRoot false: the parent gives the context, but the view joins it
        // only in show().
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_top_snackbar, parent, false);
        mMessageView = mView.findViewById(R.id.snackbar_text);
        mActionView = mView.findViewById(R.id.snackbar_action);
        mMessageView.setText(text);
    }

    /**
     * Returns null if no view above the given one can hold the snackbar.
     */
    public static TopSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            return null;
        }
        return new TopSnackbar(parent, text, duration);
    }

    /**
     * A CoordinatorLayout or the content frame ends the walk at once. Any other FrameLayout
     * becomes the fallback, each higher one replacing the last, so the outermost wins. The walk
     * stops at a parent that is not a View. With neither kind on the path the result is null.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return mView;
    }

    /**
     * The action button also dismisses the snackbar.
     */
    public TopSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        mActionView.setText(text);
        mActionView.setVisibility(View.VISIBLE);
        mActionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    public TopSnackbar setActionTextColor(int color) {
        mActionView.setTextColor(color);
        return this;
    }

    public void show() {
        // A second show() while attached doesn't add the view twice; it restarts the countdown.
        if (mView.getParent() == null) {
            mParent.addView(mView, makeLayoutParams());
        }
        handler.removeCallbacks(mDismissRunnable);
        // An indefinite snackbar stays until its action is tapped.
        if (mDuration != Snackbar.LENGTH_INDEFINITE) {
            // LENGTH_SHORT gives 1500 ms and LENGTH_LONG 2750 ms; any other value, such as 4000,
            // is used as milliseconds.
            int duration = mDuration == Snackbar.LENGTH_SHORT ? SHORT_DURATION_MS : mDuration == Snackbar.LENGTH_LONG ? LONG_DURATION_MS : mDuration;
            handler.postDelayed(mDismissRunnable, duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(mDismissRunnable);
        // Detaches only while still in mParent, so a dismiss before show() or a second dismiss
        // just clears the timer.
        if (mView.getParent() == mParent) {
            mParent.removeView(mView);
        }
    }

    private ViewGroup.LayoutParams makeLayoutParams() {
        // The params match the parent's class; a fallback parent is a FrameLayout, so the
        // FrameLayout branch fits it.
        if (mParent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            return params;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }
}
