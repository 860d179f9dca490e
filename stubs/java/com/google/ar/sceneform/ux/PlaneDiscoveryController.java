// Stand-in for Sceneform's com.google.ar.sceneform.ux.PlaneDiscoveryController: shows or hides the
// hint view that asks the user to move the phone until a plane is found.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {

    private View instructionView;
    private boolean showing;

    public PlaneDiscoveryController(View instructionView) {
        this.instructionView = instructionView;
    }

    /**
     * A null view removes the hint; a new view takes over the shown or hidden state.
     */
    public void setInstructionView(View view) {
        if (instructionView != null) {
            instructionView.setVisibility(View.GONE);
        }
        instructionView = view;
        if (showing) {
            show();
        }
    }

    public void show() {
        showing = true;
        if (instructionView != null) {
            instructionView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        showing = false;
        if (instructionView != null) {
            instructionView.setVisibility(View.GONE);
        }
    }
}
