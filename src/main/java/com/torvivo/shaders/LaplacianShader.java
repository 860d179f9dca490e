package com.torvivo.shaders;

/**
 * Laplacian edge detection. Fragment source: asset "Laplacian.glsl".
 */
public class LaplacianShader extends Shader {

    public LaplacianShader() {
        super("Laplacian");
    }
}
