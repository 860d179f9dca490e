// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformableNode: a node the user could
// move, scale and rotate; here a plain node of the tree (no gestures, no rendering).
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
    }
}
