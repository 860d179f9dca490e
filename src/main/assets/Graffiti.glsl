#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
uniform vec2 uTexelSize;
float luma(vec2 p) {
    return dot(texture2D(sTexture, p).rgb, vec3(0.299, 0.587, 0.114));
}
float sobel(vec2 uv) {
    vec2 t = uTexelSize;
    float tl = luma(uv + vec2(-t.x, -t.y));
    float tc = luma(uv + vec2(0.0, -t.y));
    float tr = luma(uv + vec2(t.x, -t.y));
    float ml = luma(uv + vec2(-t.x, 0.0));
    float mr = luma(uv + vec2(t.x, 0.0));
    float bl = luma(uv + vec2(-t.x, t.y));
    float bc = luma(uv + vec2(0.0, t.y));
    float br = luma(uv + vec2(t.x, t.y));
    float gx = (tr + 2.0 * mr + br) - (tl + 2.0 * ml + bl);
    float gy = (bl + 2.0 * bc + br) - (tl + 2.0 * tc + tr);
    return length(vec2(gx, gy));
}
const vec3 neon = vec3(0.2, 1.0, 0.4);
void main() {
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    vec3 base = floor(c * 4.0 + 0.5) / 4.0 * 0.45;
    float edge = smoothstep(0.2, 0.5, sobel(vTextureCoord));
    gl_FragColor = vec4(mix(base, neon, edge), 1.0);
}
