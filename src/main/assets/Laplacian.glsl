#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
uniform vec2 uTexelSize;
void main() {
    vec2 t = uTexelSize;
    vec3 c = texture2D(sTexture, vTextureCoord).rgb;
    vec3 sum = texture2D(sTexture, vTextureCoord + vec2(-t.x, 0.0)).rgb
             + texture2D(sTexture, vTextureCoord + vec2(t.x, 0.0)).rgb
             + texture2D(sTexture, vTextureCoord + vec2(0.0, -t.y)).rgb
             + texture2D(sTexture, vTextureCoord + vec2(0.0, t.y)).rgb
             - 4.0 * c;
    gl_FragColor = vec4(clamp(abs(sum) * 4.0, 0.0, 1.0), 1.0);
}
