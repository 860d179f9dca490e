#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
uniform vec2 uTexelSize;
float luma(vec2 p) {
    return dot(texture2D(sTexture, p).rgb, vec3(0.299, 0.587, 0.114));
}
void main() {
    vec2 t = uTexelSize;
    float relief = luma(vTextureCoord + t) - luma(vTextureCoord - t);
    gl_FragColor = vec4(vec3(clamp(0.5 + 2.0 * relief, 0.0, 1.0)), 1.0);
}
