#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
const vec2 center = vec2(0.5, 0.5);
const float radius = 0.5;
const float strength = 0.5;
void main() {
    vec2 offset = vTextureCoord - center;
    float dist = length(offset);
    if (dist < radius) {
        // points near the centre sample closer to it, which magnifies the middle
        offset *= mix(1.0 - strength, 1.0, smoothstep(0.0, radius, dist));
    }
    gl_FragColor = texture2D(sTexture, center + offset);
}
