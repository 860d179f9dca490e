#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
void main() {
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    // a third of the way round the hue circle, then pushed away from grey
    vec3 shifted = c.gbr;
    float y = dot(shifted, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(y), shifted, 1.6), 0.0, 1.0), 1.0);
}
