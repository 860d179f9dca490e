package com.torvivo.shaders;

/**
 * "Funky": colours rotated around the hue circle, with extra saturation. Fragment source: asset "Funky.glsl".
 */
public class DorviRaShader1 extends Shader {

    public DorviRaShader1() {
        super("Funky");
    }
}
