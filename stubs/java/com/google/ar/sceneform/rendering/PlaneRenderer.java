// Stand-in for Sceneform's com.google.ar.sceneform.rendering.PlaneRenderer: whether detected
// planes are shown. Nothing is drawn, so the setting has no effect.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {

    public void setVisible(boolean visible) {
    }
}
