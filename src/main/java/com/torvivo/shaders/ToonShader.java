package com.torvivo.shaders;

/**
 * Cartoon look: fewer colour levels with dark outlines. Fragment source: asset "Toon.glsl".
 */
public class ToonShader extends Shader {

    public ToonShader() {
        super("Toon");
    }
}
