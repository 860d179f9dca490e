// Stand-in for Sceneform's com.google.ar.sceneform.ux.BaseArFragment: an androidx Fragment that
// shows an ArSceneView with the plane-discovery hint over it. On resume it asks for the camera
// permission plus getAdditionalPermissions(), then tries to open an ARCore session (served
// com.google.ar:core); where ARCore cannot run (no device, no native library) the view stays
// without a session. A single tap hit-tests the session's latest frame and hands the first hit
// inside a plane to the OnTapArPlaneListener. Nothing is rendered.
package com.google.ar.sceneform.ux;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Sceneform's fragment, this stub never draws the camera feed or planes, and never asks to
 * install ARCore; where no session can be made, taps do nothing.
 */
public abstract class BaseArFragment extends Fragment {

    private static final String TAG = "BaseArFragment";
    private static final int RC_PERMISSIONS = 1010;

    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private ArSceneView arSceneView;
    private PlaneDiscoveryController planeDiscoveryController;
    private TransformationSystem transformationSystem;
    private OnTapArPlaneListener onTapArPlaneListener;
    private boolean canRequestPermissions = true;
    private final ViewTreeObserver.OnWindowFocusChangeListener focusListener = this::onWindowFocusChanged;

    public abstract String[] getAdditionalPermissions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        arSceneView = new ArSceneView(requireContext());
        root.addView(arSceneView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An empty View stands where Sceneform shows its animated hand hint, so the shown hint has
        // no content.
        View instructionView = new View(requireContext());
        root.addView(instructionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        planeDiscoveryController = new PlaneDiscoveryController(instructionView);
        // Sceneform's fragment gives the system a footprint selection visualizer; here it gets
        // null, which the stub TransformationSystem ignores anyway.
        transformationSystem = new TransformationSystem(getResources().getDisplayMetrics(), null);

        final GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap(e);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        arSceneView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        root.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        return root;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> missing = new ArrayList<>();
        if (!granted(Manifest.permission.CAMERA)) {
            missing.add(Manifest.permission.CAMERA);
        }
        String[] additional = getAdditionalPermissions();
        if (additional != null) {
            for (String permission : additional) {
                if (!granted(permission)) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty() && canRequestPermissions) {
            requestPermissions(missing.toArray(new String[0]), RC_PERMISSIONS);
        }
        if (arSceneView.getSession() == null && granted(Manifest.permission.CAMERA)) {
            try {
                arSceneView.setupSession(new Session(requireActivity()));
            } catch (UnavailableException | RuntimeException | LinkageError e) {
                Log.e(TAG, "No ARCore session", e);
            }
        }
        try {
            arSceneView.resume();
        } catch (CameraNotAvailableException e) {
            Log.e(TAG, "Camera not available", e);
        }
        // Sceneform's fragment hides this hint itself once a plane is tracked; this stub never
        // does, so the hint stays until hide() is called.
        planeDiscoveryController.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_PERMISSIONS) {
            canRequestPermissions = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        arSceneView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (arSceneView != null) {
            arSceneView.destroy();
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the screen on and hides the system bars while the window has focus.
     */
    protected void onWindowFocusChanged(boolean hasFocus) {
        FragmentActivity activity = getActivity();
        if (hasFocus && activity != null) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void onSingleTap(MotionEvent motionEvent) {
        Session session = arSceneView.getSession();
        if (session == null || onTapArPlaneListener == null) {
            return;
        }
        try {
            // Sceneform reads the frame the view last rendered; this stub calls session.update()
            // on each tap, which takes a new frame from the camera.
            Frame frame = session.update();
            if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                return;
            }
            for (HitResult hit : frame.hitTest(motionEvent)) {
                Trackable trackable = hit.getTrackable();
                if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                    onTapArPlaneListener.onTapPlane(hit, (Plane) trackable, motionEvent);
                    return;
                }
            }
        } catch (CameraNotAvailableException | RuntimeException e) {
            Log.e(TAG, "Hit test failed", e);
        }
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }
}
