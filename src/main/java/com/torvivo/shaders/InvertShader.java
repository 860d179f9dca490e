package com.torvivo.shaders;

/**
 * Colour negative. Fragment source: asset "Invert.glsl".
 */
public class InvertShader extends Shader {

    public InvertShader() {
        super("Invert");
    }
}
