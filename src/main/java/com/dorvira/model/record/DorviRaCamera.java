package com.dorvira.model.record;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvira.android.DorviRaLog;

import java.util.List;

/**
 * The recording camera. Opens the front or back camera, shows its preview inside a container,
 * switches between cameras and turns the torch on and off. Vertical scrolls on the preview zoom,
 * double taps are passed on to the listener.
 */
public class DorviRaCamera implements CameraPreview.CameraPreviewListener {

    private static final int ERROR_NO_CAMERA = 30;
    private static final int ERROR_OPEN_CAMERA = 31;

    /**
     * CamcorderProfile qualities tried in order; 720p is also what the AR recorder uses.
     */
    private static final int[] PROFILE_QUALITIES = {
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_LOW
    };

    public interface DorviRaCameraListener {
        void onCameraError(int code, String message);

        void onFlashAvailableChanged(boolean flashAvail);

        void onFlashStateChanged(boolean state);

        void onDoubleTap();
    }

    private final DorviRaCameraListener mListener;
    private CameraPreview mPreview;
    private ViewGroup mContainer;
    private boolean mFrontFacing = false;
    private boolean mFlashOn = false;
    /**
     * Zoom index kept as a float so slow scrolls add up.
     */
    private float mZoomLevel = 0;

    public DorviRaCamera(DorviRaCameraListener listener) {
        mListener = listener;
    }

    /**
     * The recording profile for a camera, the best of 720p, 480p, high and low it has.
     *
     * @param cameraId the camera.
     * @return the profile, or null if the camera has none.
     */
    public static CamcorderProfile getCameraProfile(int cameraId) {
        for (int quality : PROFILE_QUALITIES) {
            if (CamcorderProfile.hasProfile(cameraId, quality))
                return CamcorderProfile.get(cameraId, quality);
        }
        return null;
    }

    public CameraPreview getPreview() {
        return mPreview;
    }

    /**
     * The current zoom as a magnification, 1 for none.
     *
     * @return the zoom ratio.
     */
    public float getZoomValue() {
        Camera.Parameters params = parameters();
        if (params == null || !params.isZoomSupported())
            return 1f;

        List<Integer> ratios = params.getZoomRatios();
        int zoom = params.getZoom();
        if (ratios == null || zoom < 0 || zoom >= ratios.size())
            return 1f;
        // Ratios are given in hundredths.
        return ratios.get(zoom) / 100f;
    }

    /**
     * Whether the open camera has a torch.
     */
    public boolean hasFlash() {
        Camera.Parameters params = parameters();
        if (params == null)
            return false;

        List<String> flashModes = params.getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFrontFacing() {
        return mFrontFacing;
    }

    /**
     * Open the camera facing the given way (or the other one, if the device has only that) and
     * show its preview in the container.
     *
     * @param container     the view group the preview is added to.
     * @param isFrontFacing true for the front camera.
     */
    public void setPreviewSurface(ViewGroup container, boolean isFrontFacing) {
        stopPreview();
        mContainer = container;
        mFrontFacing = isFrontFacing;
        openCamera();
    }

    /**
     * Remove the preview and release the camera.
     */
    public void stopPreview() {
        if (mPreview != null) {
            mPreview.releaseCamera();
            if (mContainer != null)
                mContainer.removeView(mPreview);
            mPreview = null;
        }
    }

    /**
     * Turn the flash on or off. The state is kept and reported even when the camera has no torch,
     * so a screen flash can stand in for it.
     */
    public void switchFlash() {
        mFlashOn = !mFlashOn;
        applyFlash();
        mListener.onFlashStateChanged(mFlashOn);
    }

    /**
     * Switch between the front and back camera. The flash goes off.
     */
    public void toggleCamera() {
        boolean flashWasOn = mFlashOn;
        mFrontFacing = !mFrontFacing;
        if (mContainer != null) {
            stopPreview();
            openCamera();
        }
        mFlashOn = false;
        if (flashWasOn)
            mListener.onFlashStateChanged(false);
    }

    @Override
    public void onDoubleTapEvent() {
        mListener.onDoubleTap();
    }

    /**
     * Dragging up zooms in, dragging down zooms out; a drag over the preview's full height covers
     * the whole zoom range.
     */
    @Override
    public void onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Camera camera = camera();
        Camera.Parameters params = parameters();
        if (camera == null || params == null || !params.isZoomSupported() || mPreview.getHeight() == 0)
            return;

        int maxZoom = params.getMaxZoom();
        mZoomLevel += distanceY / mPreview.getHeight() * maxZoom;
        mZoomLevel = Math.max(0, Math.min(maxZoom, mZoomLevel));

        int zoom = Math.round(mZoomLevel);
        if (zoom != params.getZoom()) {
            params.setZoom(zoom);
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                DorviRaLog.e(128, "Could not zoom: " + e.getMessage());
            }
        }
    }

    private Camera camera() {
        return mPreview != null ? mPreview.camera() : null;
    }

    /**
     * The open camera's parameters, or null with no camera or while a recorder holds it.
     */
    private Camera.Parameters parameters() {
        Camera camera = camera();
        if (camera == null)
            return null;

        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void openCamera() {
        int cameraId = findCamera(mFrontFacing);
        if (cameraId < 0) {
            // Only the other camera exists.
            cameraId = findCamera(!mFrontFacing);
            if (cameraId >= 0)
                mFrontFacing = !mFrontFacing;
        }
        if (cameraId < 0) {
            mListener.onCameraError(ERROR_NO_CAMERA, "No camera available");
            return;
        }

        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            mListener.onCameraError(ERROR_OPEN_CAMERA, "Could not open camera " + cameraId + ": " + e.getMessage());
            return;
        }

        Context context = mContainer.getContext();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        try {
            camera.setDisplayOrientation(displayOrientation(context, info));
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            params.setRecordingHint(true);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            DorviRaLog.e(128, "Could not set up camera " + cameraId + ": " + e.getMessage());
        }

        mZoomLevel = 0;
        mFlashOn = false;
        mPreview = new CameraPreview(context, camera, cameraId, mFrontFacing, this);
        // Added first so it lies under any other child of the container.
        mContainer.addView(mPreview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mListener.onFlashAvailableChanged(hasFlash());
    }

    private void applyFlash() {
        Camera camera = camera();
        if (camera == null || !hasFlash())
            return;

        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            DorviRaLog.e(128, "Could not switch flash: " + e.getMessage());
        }
    }

    /**
     * @return the id of the first camera facing the given way, or -1.
     */
    private static int findCamera(boolean frontFacing) {
        int facing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }

    /**
     * Rotation that shows the camera picture upright on the current display. The front camera's
     * picture is mirrored, so its rotation runs the other way.
     */
    private static int displayOrientation(Context context, Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }
}
