#version 330

layout(std140) uniform LorlatraAtmo {
    mat4 ViewProj;
    mat4 InvViewProj;
    vec4 SunDir;
    vec4 MoonDir;
    vec4 SunColor;
    vec4 SkyAmbient;
    vec4 GroundAmbient;
    vec4 HorizonSun;
    vec4 HorizonAnti;   // w time (s)
    vec4 Zenith;
    vec4 Camera;
    vec4 WaterStill;
    vec4 WaterFlow;
    vec4 Mood;          // whiteout, rot, weather, exposure
    vec4 Misc;
    vec4 Screen;
    vec4 Drift;
    vec4 LightDir;
};

in vec4 tint;
in vec2 uv;
flat in int shape;
in float param;
out vec4 fragColor;

// Shapes: 0 tile, 1 beam, 2 glow, 3 ring, 4 plain, 5 streak, 6 ribbon, 7 rainbow.
float coverage(out vec3 colour) {
    colour = tint.rgb;
    float r = length(uv);
    if (shape == 0) return 1.0 - smoothstep(0.0, 0.5, abs(fract(uv.x + uv.y + HorizonAnti.w * param) - 0.5) - 0.25);
    if (shape == 1) return 1.0 - smoothstep(0.3, 1.0, abs(uv.y));
    if (shape == 2) return exp(-r * r * 4.0);
    if (shape == 3) return 1.0 - smoothstep(0.0, 0.12, abs(r - max(param, 0.2)));
    if (shape == 5) return uv.x * (1.0 - abs(uv.y));
    if (shape == 6) return uv.x * (1.0 - smoothstep(0.4, 1.0, abs(uv.y)));
    if (shape == 7) {
        colour = 0.5 + 0.5 * cos(6.2832 * (uv.y * 0.5 + vec3(0.0, 0.33, 0.67)));
        return 1.0 - smoothstep(0.6, 1.0, abs(uv.y));
    }
    return 1.0;
}

void main() {
    vec3 colour;
    float a = coverage(colour) * tint.a;
    if (a <= 0.002) discard;
#ifdef FX_ALPHA
    // Solid flecks: ordinary alpha blending, lit by the sky.
    fragColor = vec4(colour * (SkyAmbient.rgb + SunColor.rgb * 0.5) * Mood.w, a);
#else
    // Light: added to the scene (premultiplied), destination alpha scaled by 1 - a.
    fragColor = vec4(colour * a * Mood.w, a);
#endif
}
