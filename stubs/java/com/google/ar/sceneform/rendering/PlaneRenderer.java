// Stand-in for Sceneform's com.google.ar.sceneform.rendering.PlaneRenderer: whether detected
// planes are shown. Nothing is drawn; the setting is kept.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {

    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
