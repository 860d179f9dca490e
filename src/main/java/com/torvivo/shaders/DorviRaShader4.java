package com.torvivo.shaders;

/**
 * "Dope": purple-to-green duotone. Fragment source: asset "Dope.glsl".
 */
public class DorviRaShader4 extends Shader {

    public DorviRaShader4() {
        super("Dope");
    }
}
