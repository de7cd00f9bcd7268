#version 330

layout(std140) uniform Globals {
    vec4 ScreenSize;
    float GameTime;
};
layout(std140) uniform Projection {
    mat4 ProjMat;
};
layout(std140) uniform ChunkSection {
    vec4 ChunkPosition; // camera-relative origin of the section
};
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

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

out vec4 vertexColor;
out vec2 texCoord0;
out vec2 lightCoord;
out float viewDistance;

void main() {
    vec3 pos = Position + ChunkPosition.xyz;
    gl_Position = ViewProj * vec4(pos, 1.0);
    vertexColor = Color;
    texCoord0 = UV0;
    lightCoord = (vec2(UV2) + 8.0) / 256.0;
    viewDistance = length(pos);
}
