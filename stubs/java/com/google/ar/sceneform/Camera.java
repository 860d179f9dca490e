// Stand-in for Sceneform's com.google.ar.sceneform.Camera: the scene's camera node, which every
// Scene holds from the start.
package com.google.ar.sceneform;

public class Camera extends Node {

    Camera() {
    }
}
