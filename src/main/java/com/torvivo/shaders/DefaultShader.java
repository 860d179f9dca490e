package com.torvivo.shaders;

/**
 * Pass-through: the video as it is. Fragment source: asset "Default.glsl".
 */
public class DefaultShader extends Shader {

    public DefaultShader() {
        super("Default");
    }
}
