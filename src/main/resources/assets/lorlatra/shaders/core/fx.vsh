#version 330

layout(std140) uniform LorlatraAtmo {
    mat4 ViewProj;      // camera-relative world to clip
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

in vec3 Position; // camera-relative
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;     // shape, parameter in 8.8 fixed point

out vec4 tint;
out vec2 uv;
flat out int shape;
out float param;

void main() {
    gl_Position = ViewProj * vec4(Position, 1.0);
    tint = Color;
    uv = UV0;
    shape = UV2.x;
    param = float(UV2.y) / 256.0;
}
