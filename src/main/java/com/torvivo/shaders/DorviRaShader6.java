package com.torvivo.shaders;

/**
 * "Freestyle": red and blue channels pulled apart. Fragment source: asset "Freestyle.glsl".
 */
public class DorviRaShader6 extends Shader {

    public DorviRaShader6() {
        super("Freestyle");
    }
}
