#version 330

// One triangle covering the screen, made from the vertex index (there is no vertex buffer).
out vec2 screenUv;

void main() {
    vec2 p = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    screenUv = p;
    gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
}
