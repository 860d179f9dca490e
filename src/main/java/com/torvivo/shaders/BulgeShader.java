package com.torvivo.shaders;

/**
 * Magnifies the centre of the frame like a fish-eye. Fragment source: asset "Bulge.glsl".
 */
public class BulgeShader extends Shader {

    public BulgeShader() {
        super("Bulge");
    }
}
