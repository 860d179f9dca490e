#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
void main() {
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    float y = dot(c, vec3(0.299, 0.587, 0.114));
    c = mix(vec3(y), c, 1.4);          // vivid
    c = pow(clamp(c, 0.0, 1.0), vec3(0.8)); // brighter mid tones
    c *= vec3(0.92, 1.05, 1.1);        // cool mint tint
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
