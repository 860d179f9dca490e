package com.torvivo.shaders;

/**
 * Luminance only. Fragment source: asset "Grayscale.glsl".
 */
public class GrayscaleShader extends Shader {

    public GrayscaleShader() {
        super("Grayscale");
    }
}
