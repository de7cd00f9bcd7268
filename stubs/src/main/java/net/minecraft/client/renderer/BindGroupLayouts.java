// Stand-in for the host's shared bind group layouts.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = ubo("Globals");
    public static final BindGroupLayout PROJECTION = ubo("Projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = ubo("DynamicTransforms");
    public static final BindGroupLayout CHUNK_SECTION = ubo("ChunkSection");
    public static final BindGroupLayout TERRAIN_SAMPLERS = BindGroupLayout.builder()
            .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("Sampler2", UniformType.COMBINED_IMAGE_SAMPLER).build();
    public static final BindGroupLayout TEXTURE = BindGroupLayout.builder()
            .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER).build();

    private static BindGroupLayout ubo(String name) {
        return BindGroupLayout.builder().withUniform(name, UniformType.UNIFORM_BUFFER).build();
    }

    private BindGroupLayouts() {}
}
