// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformationSystem: the transformable
// nodes' shared settings, here the SelectionVisualizer. No gestures are recognised and nothing is
// drawn, so no node gets selected.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;

public class TransformationSystem {

    private SelectionVisualizer selectionVisualizer;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public void setSelectionVisualizer(SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public SelectionVisualizer getSelectionVisualizer() {
        return selectionVisualizer;
    }
}
