#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
uniform vec2 uTexelSize;
void main() {
    vec2 shift = vec2(6.0 * uTexelSize.x, 0.0);
    float r = texture2D(sTexture, vTextureCoord + shift).r;
    float g = texture2D(sTexture, vTextureCoord).g;
    float b = texture2D(sTexture, vTextureCoord - shift).b;
    gl_FragColor = vec4(r, g, b, 1.0);
}
