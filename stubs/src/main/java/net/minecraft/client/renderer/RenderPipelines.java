// Stand-in for the host's pipeline registry: its own snippets and pipelines, and register(), which records and compiles a pipeline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import host.Trace;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.GLOBALS).buildSnippet();
    public static final RenderPipeline.Snippet TERRAIN_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.CHUNK_SECTION)
            .withBindGroupLayout(BindGroupLayouts.TERRAIN_SAMPLERS)
            .withVertexBinding(0, DefaultVertexFormat.BLOCK)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();
    public static final RenderPipeline.Snippet MULTIDRAW_TERRAIN_SNIPPET = RenderPipeline.builder(TERRAIN_SNIPPET)
            .withShaderDefine("MULTIDRAW").buildSnippet();

    // The host's own pipelines; their shaders are built into the host, so they are not read from the class path.
    public static final RenderPipeline SOLID_TERRAIN = own(RenderPipeline.builder(TERRAIN_SNIPPET), "solid_terrain", "terrain");
    public static final RenderPipeline SOLID_TERRAIN_MULTIDRAW = own(RenderPipeline.builder(MULTIDRAW_TERRAIN_SNIPPET), "solid_terrain_multidraw", "terrain");
    public static final RenderPipeline CUTOUT_TERRAIN = own(RenderPipeline.builder(TERRAIN_SNIPPET).withShaderDefine("ALPHA_CUTOUT", 0.5f), "cutout_terrain", "terrain");
    public static final RenderPipeline CUTOUT_TERRAIN_MULTIDRAW = own(RenderPipeline.builder(MULTIDRAW_TERRAIN_SNIPPET).withShaderDefine("ALPHA_CUTOUT", 0.5f), "cutout_terrain_multidraw", "terrain");
    public static final RenderPipeline TRANSLUCENT_TERRAIN = own(RenderPipeline.builder(TERRAIN_SNIPPET).withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)), "translucent_terrain", "terrain");
    public static final RenderPipeline TRANSLUCENT_TERRAIN_MULTIDRAW = own(RenderPipeline.builder(MULTIDRAW_TERRAIN_SNIPPET).withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)), "translucent_terrain_multidraw", "terrain");
    public static final RenderPipeline ENTITY_CUTOUT = own(entity(), "entity_cutout", "entity");
    public static final RenderPipeline EYES = own(entity().withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)), "eyes", "entity");

    private static RenderPipeline.Builder entity() {
        return RenderPipeline.builder(GLOBALS_SNIPPET)
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withBindGroupLayout(BindGroupLayouts.TEXTURE)
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    private static RenderPipeline own(RenderPipeline.Builder b, String name, String shader) {
        Identifier s = Identifier.withDefaultNamespace("core/" + shader);
        return b.withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).withVertexShader(s).withFragmentShader(s).build();
    }

    private RenderPipelines() {}

    /** Registers and compiles the pipeline from its shader sources; returns it. */
    public static RenderPipeline register(RenderPipeline pipeline) {
        // Compiles at registration, unlike Minecraft, whose register only records the pipeline
        // under its location.
        REGISTERED.add(pipeline);
        CompiledRenderPipeline c = RenderSystem.getCompiledPipeline(pipeline);
        Trace.log("pipeline", pipeline + (c.error() == null ? " compiled from " + pipeline.vertexShader + ", " + pipeline.fragmentShader
                + " uniforms " + pipeline.uniforms() + " defines " + pipeline.defines.keySet() : " FAILED: " + c.error()));
        return pipeline;
    }
}
