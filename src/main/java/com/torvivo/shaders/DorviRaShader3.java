package com.torvivo.shaders;

/**
 * "MicFresh": bright, cool and vivid colours. Fragment source: asset "MicFresh.glsl".
 */
public class DorviRaShader3 extends Shader {

    public DorviRaShader3() {
        super("MicFresh");
    }
}
