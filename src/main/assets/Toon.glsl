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
const float levels = 8.0;
const float threshold = 0.4;
void main() {
    vec3 color = texture2D(sTexture, vTextureCoord).rgb;
    vec3 flat_color = floor(color * levels + 0.5) / levels;
    float edge = step(threshold, sobel(vTextureCoord));
    gl_FragColor = vec4(flat_color * (1.0 - edge), 1.0);
}
