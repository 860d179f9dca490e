package com.torvivo.shaders;

/**
 * Grey relief along the edges. Fragment source: asset "Emboss.glsl".
 */
public class EmbossShader extends Shader {

    public EmbossShader() {
        super("Emboss");
    }
}
