// Stand-in for Sceneform's com.google.ar.sceneform.Sun: the scene's light node, which every Scene
// holds from the start.
package com.google.ar.sceneform;

public class Sun extends Node {

    Sun() {
    }
}
