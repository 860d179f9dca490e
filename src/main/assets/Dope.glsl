#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
const vec3 shadowColor = vec3(0.35, 0.0, 0.55);
const vec3 lightColor = vec3(0.55, 1.0, 0.35);
void main() {
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    float y = dot(c, vec3(0.299, 0.587, 0.114));
    y = floor(y * 6.0 + 0.5) / 6.0;
    gl_FragColor = vec4(mix(shadowColor, lightColor, y), 1.0);
}
