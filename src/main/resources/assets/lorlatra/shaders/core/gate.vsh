#version 330

layout(std140) uniform Globals {
    vec4 ScreenSize;
    float GameTime;
};
layout(std140) uniform Projection {
    mat4 ProjMat;
};
layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
};

in vec3 Position;
in vec2 UV0;
in vec4 Color;

out vec2 uv;
out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    uv = UV0;
    vertexColor = Color;
}
