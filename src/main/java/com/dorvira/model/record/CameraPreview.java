package com.dorvira.model.record;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvira.android.DorviRaLog;
import com.dorvira.mark2ui.interceptors.PanGestureListener;

import java.io.IOException;

/**
 * Shows the live picture of one opened camera and hands that camera to a MediaRecorder. Double
 * taps and scrolls on the view go to the CameraPreviewListener through a PanGestureListener.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraPreviewListener {
        void onDoubleTapEvent();

        void onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    private Camera mCamera;
    private final int mCameraId;
    private final boolean mFrontFacing;
    /**
     * The recorder the camera is attached to, or null. While set, the camera belongs to the
     * recorder and the preview is not restarted.
     */
    private MediaRecorder mRecorder;
    private final GestureDetector mGestureDetector;

    public CameraPreview(Context context, Camera camera, int cameraId, boolean frontFacing, CameraPreviewListener listener) {
        super(context);
        mCamera = camera;
        mCameraId = cameraId;
        mFrontFacing = frontFacing;

        PanGestureListener gestureListener = new PanGestureListener();
        gestureListener.setCameraPreviewListener(listener);
        mGestureDetector = new GestureDetector(context, gestureListener);

        getHolder().addCallback(this);
    }

    /**
     * The camera shown, or null once released.
     */
    Camera camera() {
        return mCamera;
    }

    public int cameraId() {
        return mCameraId;
    }

    public boolean isFrontFacingCamera() {
        return mFrontFacing;
    }

    /**
     * Let a MediaRecorder take the camera. Must come before setRecorder.
     */
    public void unlockCamera() {
        if (mCamera != null)
            mCamera.unlock();
    }

    /**
     * Take the camera back from a MediaRecorder that did not record.
     */
    public void lockCamera() {
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                DorviRaLog.e(128, "Could not lock camera " + mCameraId + ": " + e.getMessage());
            }
        }
    }

    /**
     * Stop the preview and free the camera. Safe to call more than once.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                // The camera may already be held by a recorder; release it anyway.
            }
            mCamera.release();
            mCamera = null;
        }
        mRecorder = null;
    }

    /**
     * Hand the (unlocked) camera to a recorder, or detach with null. The recorder shows its
     * preview on the surface the camera already draws to.
     */
    public void setRecorder(MediaRecorder recorder) {
        mRecorder = recorder;
        if (recorder != null && mCamera != null)
            recorder.setCamera(mCamera);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is taken, so the detector sees whole gestures from the first down.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A camera lent to a recorder cannot be restarted.
        if (mCamera == null || mRecorder != null || holder.getSurface() == null)
            return;

        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // Not previewing yet.
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null && mRecorder == null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                DorviRaLog.e(128, "Could not stop preview: " + e.getMessage());
            }
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null)
            return;

        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            DorviRaLog.e(128, "Could not start preview: " + e.getMessage());
        }
    }
}
