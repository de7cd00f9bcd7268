#version 330

layout(std140) uniform Globals {
    vec4 ScreenSize;
    float GameTime;
};

in vec2 uv;
in vec4 vertexColor; // red: 0 along X, 1 along Z; green: 1 inside Lorlatra
out vec4 fragColor;

void main() {
    // A swirl turning one way along X and the other along Z.
    vec2 c = uv - 0.5;
    float turn = vertexColor.r > 0.5 ? -1.0 : 1.0;
    float swirl = sin(atan(c.y, c.x) * 3.0 + turn * (length(c) * 12.0 - GameTime * 2400.0));
    // Inside Lorlatra the gate glows dusk violet; elsewhere pale gold.
    vec3 colour = mix(vec3(1.0, 0.86, 0.52), vec3(0.62, 0.42, 0.95), vertexColor.g);
    float edge = 1.0 - smoothstep(0.35, 0.5, max(abs(c.x), abs(c.y)));
    fragColor = vec4(colour * (0.75 + 0.25 * swirl), edge * vertexColor.a);
}
