package com.torvivo.shaders;

/**
 * "Graffiti": neon edges over a darkened, posterised frame. Fragment source: asset "Graffiti.glsl".
 */
public class DorviRaShader7 extends Shader {

    public DorviRaShader7() {
        super("Graffiti");
    }
}
