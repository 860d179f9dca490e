// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Renderable: what a Node shows. No
// rendering is done; it keeps the resource it was loaded from.
package com.google.ar.sceneform.rendering;

public abstract class Renderable {

    private final int sourceResourceId;

    Renderable(int sourceResourceId) {
        this.sourceResourceId = sourceResourceId;
    }

    public int getSourceResourceId() {
        return sourceResourceId;
    }
}
