/*
 * Forwards double-tap and scroll gestures from an Android GestureDetector to an optional
 * CameraPreviewListener, which setCameraPreviewListener stores. Each handler then returns the
 * SimpleOnGestureListener base result, so the detector's own handling is the same whether or not a
 * listener is set.
 */
package com.dorvira.mark2ui.interceptors;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorvira.model.record.CameraPreview;

public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
    private CameraPreview.CameraPreviewListener listener;

    public void setCameraPreviewListener(CameraPreview.CameraPreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (this.listener != null)
            this.listener.onDoubleTapEvent();

        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.listener != null)
            this.listener.onScrollEvent(e1,e2,distanceX,distanceY);

        return super.onScroll(e1,e2,distanceX,distanceY);
    }

}
