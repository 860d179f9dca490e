// Stand-in for Sceneform's com.google.ar.sceneform.ArSceneView: the AR view of an ArFragment. It
// holds the ARCore session it is given (from the served com.google.ar:core), the scene's node tree
// and the plane renderer setting. Nothing is rendered: the view draws nothing, and surfaces added
// for mirroring (screen recording) get no frames.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SurfaceView {

    private final Scene scene = new Scene();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Scene getScene() {
        return scene;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void resume() throws CameraNotAvailableException {
        if (session != null) {
            session.resume();
        }
    }

    public void pause() {
        if (session != null) {
            session.pause();
        }
    }

    public void destroy() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
    }

    public void stopMirroringToSurface(Surface surface) {
    }
}
