package com.torvivo.shaders;

/**
 * Lifts every colour channel. Fragment source: asset "Brightness.glsl".
 */
public class BrightnessShader extends Shader {

    public BrightnessShader() {
        super("Brightness");
    }
}
