// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of an ArSceneView's node tree.
// Like the real scene it starts with its Camera and Sun nodes.
package com.google.ar.sceneform;

public class Scene extends NodeParent {

    Scene() {
        new Camera().setParent(this);
        new Sun().setParent(this);
    }
}
