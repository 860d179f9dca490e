/*
 * Wraps a SurfaceView and tells a single listener when its drawing surface is ready. Notification
 * is tried both when the surface is created and when the listener is set, so the listener fires
 * whichever comes first, and again each time the surface is recreated.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

public class MurgeVideoPlayerSurface extends RelativeLayout {
    private SurfaceView mSurfaceView;
    private Surface mSurface;

    Callback mListener;

    public MurgeVideoPlayerSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeVideoPlayerSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Both this and setOnSurfaceAvailableListener go through notifyListener, which
                // needs both a listener and a surface.
                mSurface = holder.getSurface();
                notifyListener();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            // Clearing it keeps a listener set later from being told of a surface that is gone.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) { mSurface = null; }
        });
    }

    public void setOnSurfaceAvailableListener(Callback listener) {
        mListener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null && mSurface != null) { mListener.onSurfaceAvailable(this); }
    }

    /**
     * Returns the SurfaceView, not the Surface held in mSurface.
     */
    public View getSurface() { return mSurfaceView; }

    public void destroy() {
        mListener = null;
        mSurface = null;
        mSurfaceView = null;
    }

    public interface Callback {
        void onSurfaceAvailable(MurgeVideoPlayerSurface surface);
    }
}
