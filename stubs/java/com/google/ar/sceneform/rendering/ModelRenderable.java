// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable: a 3D model loaded
// from a raw resource. build() reads the resource on a background thread and completes the future
// on the main looper, as the real loader did, or completes it with the read error. Nothing is
// parsed or rendered.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {

    private ModelRenderable(int sourceResourceId) {
        super(sourceResourceId);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private int resourceId;

        public Builder setSource(Context context, int resourceId) {
            this.context = context.getApplicationContext();
            this.resourceId = resourceId;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            final CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            final Handler main = new Handler(Looper.getMainLooper());
            if (context == null) {
                future.completeExceptionally(new IllegalStateException("ModelRenderable source not set"));
                return future;
            }
            final Context ctx = context;
            final int id = resourceId;
            new Thread(() -> {
                try (InputStream in = ctx.getResources().openRawResource(id)) {
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) > 0) {
                        // read to the end, as the loader did
                    }
                    final ModelRenderable renderable = new ModelRenderable(id);
                    main.post(() -> future.complete(renderable));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> future.completeExceptionally(e));
                }
            }, "ModelRenderable").start();
            return future;
        }
    }
}
