package com.torvivo.shaders;

/**
 * "NoChill": hot, high-contrast orange and red grade. Fragment source: asset "NoChill.glsl".
 */
public class DorviRaShader2 extends Shader {

    public DorviRaShader2() {
        super("NoChill");
    }
}
