// Stand-in for Sceneform's com.google.ar.sceneform.ux.ArFragment: the BaseArFragment that needs no
// permission beyond the camera.
package com.google.ar.sceneform.ux;

public class ArFragment extends BaseArFragment {

    @Override
    public String[] getAdditionalPermissions() {
        return new String[0];
    }
}
