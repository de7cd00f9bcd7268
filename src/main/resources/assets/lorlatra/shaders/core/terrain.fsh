#version 330

uniform sampler2D Sampler0; // block atlas
uniform sampler2D Sampler2; // light map
layout(std140) uniform LorlatraAtmo {
    mat4 ViewProj;
    mat4 InvViewProj;
    vec4 SunDir;
    vec4 MoonDir;
    vec4 SunColor;      // w day
    vec4 SkyAmbient;
    vec4 GroundAmbient;
    vec4 HorizonSun;    // w haze density
    vec4 HorizonAnti;
    vec4 Zenith;
    vec4 Camera;
    vec4 WaterStill;    // uv rectangle of the still water sprite
    vec4 WaterFlow;
    vec4 Mood;          // whiteout, rot, weather, exposure
    vec4 Misc;          // aurora, phase, far plane, light lift
    vec4 Screen;
    vec4 Drift;         // cloud drift x, z, flash, glow
    vec4 LightDir;      // w unused; light lift is Misc.w
};

in vec4 vertexColor;
in vec2 texCoord0;
in vec2 lightCoord;
in float viewDistance;
out vec4 fragColor;

void main() {
    vec4 albedo = texture(Sampler0, texCoord0) * vertexColor;
#ifdef ALPHA_CUTOUT
    if (albedo.a < ALPHA_CUTOUT) discard;
#endif
    // Sky light from the light map scales the day's sun and sky; block light stays warm.
    vec3 light = texture(Sampler2, lightCoord).rgb;
    vec3 lit = albedo.rgb * (SkyAmbient.rgb + GroundAmbient.rgb * 0.5 + SunColor.rgb * Misc.w) * light;
#ifdef EF_TRANSLUCENT
    // Water sprites shimmer faintly with time.
    bool water = all(greaterThanEqual(texCoord0, WaterStill.xy)) && all(lessThanEqual(texCoord0, WaterStill.zw));
    if (water) lit *= 0.9 + 0.1 * sin(HorizonAnti.w * 2.0 + texCoord0.x * 300.0);
    float alpha = albedo.a;
#else
    float alpha = 1.0;
#endif
    // Distance haze toward the horizon colour.
    float haze = 1.0 - exp(-viewDistance * HorizonSun.w);
    lit = mix(lit, mix(HorizonAnti.rgb, HorizonSun.rgb, 0.5), haze);
    lit = mix(lit, vec3(1.0), clamp(Mood.x + Drift.z, 0.0, 1.0)) * Mood.w;
    fragColor = vec4(lit, alpha);
}
