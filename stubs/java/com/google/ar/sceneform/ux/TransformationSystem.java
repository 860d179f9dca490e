// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformationSystem: the transformable
// nodes' shared settings. No gestures are recognised and nothing is drawn, so no node gets selected
// and the SelectionVisualizer is not used.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;

public class TransformationSystem {

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
    }

    public void setSelectionVisualizer(SelectionVisualizer selectionVisualizer) {
    }
}
