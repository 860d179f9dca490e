package com.torvivo.shaders;

/**
 * Pencil sketch: dark strokes on white along the edges. Fragment source: asset "Sketch.glsl".
 */
public class SketchShader extends Shader {

    public SketchShader() {
        super("Sketch");
    }
}
