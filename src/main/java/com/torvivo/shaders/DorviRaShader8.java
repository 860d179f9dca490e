package com.torvivo.shaders;

/**
 * "Toonz": saturated cartoon look with thick outlines. Fragment source: asset "Toonz.glsl".
 */
public class DorviRaShader8 extends Shader {

    public DorviRaShader8() {
        super("Toonz");
    }
}
