#version 330

layout(std140) uniform PostInfo {
    vec4 Step;      // sample step xy, texel size zw
    vec4 Sun;       // sun on screen xy, rays, threshold
    vec4 Grade;     // bloom, vignette, saturation, contrast
    vec4 Horizon;   // horizon sun rgb, aspect
    vec4 Rush;      // mist, rush, rush centre uv
    vec4 MistColor; // rgb
};
uniform sampler2D In;
#ifdef POST_BRIGHT
uniform sampler2D Depth;
#endif
#ifdef POST_FINAL
uniform sampler2D Bloom;
#endif

in vec2 uv;
out vec4 fragColor;

float luma(vec3 c) {
    return dot(c, vec3(0.2126, 0.7152, 0.0722));
}

void main() {
#ifdef POST_BRIGHT
    // Bright parts above the threshold, plus shafts: sky pixels (depth at the far plane) marched toward the sun.
    vec3 c = texture(In, uv).rgb;
    vec3 bright = c * max(luma(c) - Sun.w, 0.0) / max(1.0 - Sun.w, 0.001);
    float shafts = 0.0;
    vec2 toSun = (Sun.xy - uv) / 16.0;
    for (int i = 0; i < 16; i++) {
        vec2 p = uv + toSun * float(i);
        shafts += step(0.9999, texture(Depth, p).r) * (1.0 - float(i) / 16.0);
    }
    fragColor = vec4(bright + Horizon.rgb * shafts / 16.0 * Sun.z, 1.0);
#endif
#ifdef POST_BLUR
    // Five taps along the step direction, Gaussian weights.
    vec3 sum = texture(In, uv).rgb * 0.2270;
    sum += (texture(In, uv + Step.xy * 1.3846).rgb + texture(In, uv - Step.xy * 1.3846).rgb) * 0.3162;
    sum += (texture(In, uv + Step.xy * 3.2308).rgb + texture(In, uv - Step.xy * 3.2308).rgb) * 0.0703;
    fragColor = vec4(sum, 1.0);
#endif
#ifdef POST_FINAL
    // The rush pulls samples toward its centre; then bloom, mist, grading and the vignette.
    vec2 centre = Rush.zw;
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; i++) c += texture(In, mix(uv, centre, Rush.y * 0.04 * float(i))).rgb;
    c /= 8.0;
    c += texture(Bloom, uv).rgb * Grade.x;
    c = mix(c, MistColor.rgb, Rush.x * 0.85);
    c = mix(vec3(luma(c)), c, Grade.z);
    c = (c - 0.5) * Grade.w + 0.5;
    vec2 d = (uv - 0.5) * vec2(Horizon.w, 1.0);
    c *= 1.0 - Grade.y * dot(d, d);
    fragColor = vec4(c, 1.0);
#endif
}
