#version 330

layout(std140) uniform LorlatraAtmo {
    mat4 ViewProj;
    mat4 InvViewProj;
    vec4 SunDir;        // xyz direction, w elevation (radians)
    vec4 MoonDir;       // xyz direction, w night
    vec4 SunColor;      // rgb, w day
    vec4 SkyAmbient;    // rgb, w dusk
    vec4 GroundAmbient; // rgb, w 26
    vec4 HorizonSun;    // rgb, w haze density
    vec4 HorizonAnti;   // rgb, w time (s)
    vec4 Zenith;        // rgb, w star brightness
    vec4 Camera;        // xyz camera, w active
    vec4 WaterStill;    // uv rectangle
    vec4 WaterFlow;     // uv rectangle
    vec4 Mood;          // whiteout, rot, weather, exposure
    vec4 Misc;          // aurora, phase, far plane, light lift
    vec4 Screen;        // width, height, sun on screen xy
    vec4 Drift;         // cloud drift x, z, flash, glow
    vec4 LightDir;      // xyz
};
uniform sampler2D CloudMap;

in vec2 screenUv;
out vec4 fragColor;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

void main() {
    // The view ray through this pixel, from the inverse of the (translation-free) view-projection.
    vec4 far = InvViewProj * vec4(screenUv * 2.0 - 1.0, 1.0, 1.0);
    vec3 dir = normalize(far.xyz / far.w);
    float up = max(dir.y, 0.0);
    float toSun = dot(dir, SunDir.xyz) * 0.5 + 0.5;
    // Horizon colour leans to the sun's side, then fades into the zenith colour with height.
    vec3 horizon = mix(HorizonAnti.rgb, HorizonSun.rgb, toSun * toSun);
    vec3 sky = mix(horizon, Zenith.rgb, pow(up, 0.45));
    // Sun disc and its glow.
    float sun = smoothstep(0.9995, 0.9998, dot(dir, SunDir.xyz));
    sky += SunColor.rgb * (sun * 4.0 + pow(max(dot(dir, SunDir.xyz), 0.0), 64.0) * 0.35);
    // Stars above the horizon at night, and the aurora band.
    float star = step(0.9985, hash(floor(dir * 400.0))) * Zenith.w * up;
    sky += vec3(star);
    sky += vec3(0.2, 0.9, 0.6) * Misc.x * smoothstep(0.15, 0.45, up) * (1.0 - smoothstep(0.45, 0.8, up)) * 0.25;
    // Clouds: the tiling map projected on a plane above, drifting with time; steps shade them.
    if (dir.y > 0.02) {
        vec2 plane = dir.xz / dir.y * 96.0 + Drift.xy;
        float step = texture(CloudMap, plane / 2048.0).r;
        vec3 lit = mix(SkyAmbient.rgb, SunColor.rgb + SkyAmbient.rgb, step);
        sky = mix(sky, lit, smoothstep(0.05, 0.3, step) * smoothstep(0.02, 0.2, dir.y));
    }
    // Whiteout and the flash wash everything toward white; exposure scales the result.
    sky = mix(sky, vec3(1.0), clamp(Mood.x + Drift.z, 0.0, 1.0)) * Mood.w;
    fragColor = vec4(sky, 1.0);
}
