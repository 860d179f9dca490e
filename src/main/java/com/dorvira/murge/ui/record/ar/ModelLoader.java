package com.dorvira.murge.ui.record.ar;

import android.content.Context;

import com.google.ar.sceneform.rendering.ModelRenderable;

import java.lang.ref.WeakReference;

/**
 * Loads a 3D model from a raw resource for the AR scene. The result arrives later on the main
 * thread, through setRenderable or onLoadException.
 */
public class ModelLoader {
    /**
     * Held weakly, so a load still running does not keep a released engine alive. If the owner is
     * gone when the load ends, nothing is reported.
     */
    private final WeakReference<ModelLoaderCallbacks> owner;

    public ModelLoader(ModelLoaderCallbacks callbacks) {
        this.owner = new WeakReference<>(callbacks);
    }

    public void loadModel(Context context, int resourceId) {
        ModelRenderable.builder()
                .setSource(context, resourceId)
                .build()
                .handle((renderable, throwable) -> {
                    ModelLoaderCallbacks callbacks = owner.get();
                    if (callbacks == null) {
                        return null;
                    }
                    if (throwable != null) {
                        callbacks.onLoadException(throwable);
                    } else {
                        callbacks.setRenderable(renderable);
                    }
                    return null;
                });
    }

    public interface ModelLoaderCallbacks {
        void setRenderable(ModelRenderable renderable);

        void onLoadException(Throwable throwable);
    }
}
