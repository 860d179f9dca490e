#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
void main() {
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    // steep contrast around mid grey, then a hot tint
    c = clamp((c - 0.5) * 1.5 + 0.5, 0.0, 1.0);
    c *= vec3(1.2, 0.9, 0.6);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
