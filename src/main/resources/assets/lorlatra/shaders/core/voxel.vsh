#version 330

layout(std140) uniform Projection {
    mat4 ProjMat;
};
layout(std140) uniform VoxelInfo {
    mat4 ModelView;   // view rotation * model, camera-relative
    mat4 Model;
    vec4 Anim;        // phase, beat (limb: writhe), rot, glow
    vec4 Kind;        // kind (0 body, 1 fin, 2 limb, 3 rigid), hurt, dissolve, seed
    vec4 Tint;        // rgb, self light
    vec4 Bend;        // body/fin: bend from, bend length, sway; limb: phi0, k1, k2, length
    vec4 Extra;       // limb: split, -, eye open; rigid: -, eyes, -, awake
};

in vec3 Position;
in vec4 Color;    // r ambient occlusion, g cell extra, b glow flag
in vec2 UV0;      // u material id
in ivec2 UV2;

out vec4 cell;
out float material;
out vec3 worldPos;
out vec3 localPos;

void main() {
    vec3 p = Position;
    int kind = int(Kind.x + 0.5);
    if (kind <= 1) {
        // Body and fin: a travelling wave along z behind the bend start, growing over the bend length.
        float along = clamp((p.z - Bend.x) / max(Bend.y, 1.0), 0.0, 1.0);
        p.y += sin(Anim.x * 6.2832 - along * 3.0) * Anim.y * along * along;
        p.x += sin(Anim.x * 3.1416) * Bend.z * along;
    } else if (kind == 2) {
        // Limb: bent along an arc whose curvature runs phi0 + k1*s + k2*s^2 over its length.
        float s = clamp(p.z / max(Bend.w, 1.0), 0.0, 1.0);
        float angle = Bend.x * s + Bend.y * s * s + Bend.z * s * s * s + sin(Anim.x + s * 4.0) * Anim.y * s;
        p = vec3(p.x, p.y * cos(angle) - p.z * sin(angle), p.y * sin(angle) + p.z * cos(angle));
    }
    localPos = Position;
    worldPos = (Model * vec4(p, 1.0)).xyz;
    gl_Position = ProjMat * ModelView * vec4(p, 1.0);
    cell = Color;
    material = UV0.x;
}
