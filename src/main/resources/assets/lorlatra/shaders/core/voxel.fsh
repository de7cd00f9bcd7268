#version 330

layout(std140) uniform LorlatraAtmo {
    mat4 ViewProj;
    mat4 InvViewProj;
    vec4 SunDir;
    vec4 MoonDir;
    vec4 SunColor;
    vec4 SkyAmbient;
    vec4 GroundAmbient;
    vec4 HorizonSun;    // w haze density
    vec4 HorizonAnti;
    vec4 Zenith;
    vec4 Camera;
    vec4 WaterStill;
    vec4 WaterFlow;
    vec4 Mood;          // whiteout, rot, weather, exposure
    vec4 Misc;          // aurora, phase, far plane, light lift
    vec4 Screen;
    vec4 Drift;         // cloud drift x, z, flash, glow
    vec4 LightDir;
};
layout(std140) uniform VoxelInfo {
    mat4 ModelView;
    mat4 Model;
    vec4 Anim;        // phase, beat, rot, glow
    vec4 Kind;        // kind, hurt, dissolve, seed
    vec4 Tint;        // rgb, self light
    vec4 Bend;
    vec4 Extra;       // limb: split, -, eye open; rigid: -, eyes, -, awake
};
uniform sampler2D VoxelSheet; // one texel column per material id

in vec4 cell;
in float material;
in vec3 worldPos;
in vec3 localPos;
out vec4 fragColor;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719)) + Kind.w) * 43758.5453);
}

void main() {
    // Dissolve drops cells at random as it rises from 0 to 1.
    if (hash(floor(localPos)) < Kind.z) discard;
    vec3 base = texelFetch(VoxelSheet, ivec2(int(material), 0), 0).rgb * Tint.rgb;
    // On the body and fin (kind 0, 1) green is the rot order, and rot spreads through the cells
    // whose order is below the rot level. On the Quell's parts (kind 2, 3) green is the eye flag.
    int kind = int(Kind.x + 0.5);
    int flag = int(floor(cell.g * 255.0 + 0.5));
    float rotted = kind <= 1 ? step(cell.g, Anim.z) : 0.0;
    base = mix(base, vec3(0.22, 0.12, 0.26), rotted);
    vec3 light = SkyAmbient.rgb + SunColor.rgb * Misc.w + vec3(Tint.a);
    vec3 c = base * light * cell.r;
    // Glowing materials add their own light, scaled by the glow; a hit flashes red.
    c += base * cell.b * Anim.w * Drift.w;
    // Eye flags: 1 great (eye bit 32), 2 ring (eye bit 16), both shut while not awake; 3 arm tip
    // (eye open). An open eye adds its own light; a shut one goes dark.
    if (kind >= 2 && flag != 0) {
        int eyes = int(Extra.y + 0.5);
        bool open = flag == 3 ? Extra.z > 0.5 : Extra.w > 0.5 && (eyes & (flag == 1 ? 32 : 16)) != 0;
        c = open ? c + base : c * 0.15;
    }
    c = mix(c, vec3(1.0, 0.2, 0.3), Kind.y * 0.6);
    float haze = 1.0 - exp(-length(worldPos - Camera.xyz) * HorizonSun.w);
    c = mix(c, HorizonAnti.rgb, haze) * Mood.w;
    fragColor = vec4(c, 1.0);
}
