/*
 * Declares and registers every render pipeline the mod draws with: sky, six terrain variants,
 * voxel, two additive or alpha effect passes, the gate and three post passes. Java initialises
 * these static fields in textual order, so each bind group layout and terrain snippet sits above
 * the pipelines that read it; moving a pipeline above its layout would pass null into its builder.
 * Calling init() triggers that initialisation and with it every register call. terrain() picks the
 * terrain variant for a chunk section layer and draw mode, while fx() and post() hold the builder
 * settings shared by their pipeline families.
 */
package lorlatra.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import lorlatra.Lorlatra;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

/**
 * Holds only static pipelines and layouts; the private constructor stops anyone creating an
 * instance.
 */
public final class EPipelines {
    /**
     * One layout object is shared by the sky, terrain, voxel and fx pipelines, so all of them bind
     * the "LorlatraAtmo" uniform under the same name.
     */
    public static final BindGroupLayout ATMO = BindGroupLayout.builder()
            .withUniform("LorlatraAtmo", UniformType.UNIFORM_BUFFER).build();
    /**
     * Sampler layout bound, among the pipelines here, only by SKY.
     */
    public static final BindGroupLayout CLOUD_MAP = BindGroupLayout.builder()
            .withUniform("CloudMap", UniformType.COMBINED_IMAGE_SAMPLER).build();

    /**
     * ALWAYS_PASS draws the sky over whatever is in the depth buffer, and the true flag lets it
     * write depth. Like the post passes, it declares no vertex binding.
     */
    public static final RenderPipeline SKY =
            RenderPipelines.register(RenderPipeline.builder()
                    .withLocation(Lorlatra.id("pipeline/sky"))
                    .withVertexShader(Lorlatra.id("core/sky"))
                    .withFragmentShader(Lorlatra.id("core/sky"))
                    .withBindGroupLayout(ATMO)
                    .withBindGroupLayout(CLOUD_MAP)
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, true))
                    .build());

    // The terrain shader shared by every chunk section layer, as a snippet so
    // each layer's pipeline can add its own shader defines and blending.
    private static final RenderPipeline.Snippet TERRAIN = RenderPipeline.builder(RenderPipelines.TERRAIN_SNIPPET)
            .withBindGroupLayout(ATMO)
            .withVertexShader(Lorlatra.id("core/terrain"))
            .withFragmentShader(Lorlatra.id("core/terrain"))
            .buildSnippet();

    /**
     * Same shaders and ATMO layout as TERRAIN, but built on the multidraw base snippet so the
     * multidraw path gets a matching pipeline.
     */
    private static final RenderPipeline.Snippet TERRAIN_MULTIDRAW = RenderPipeline.builder(RenderPipelines.MULTIDRAW_TERRAIN_SNIPPET)
            .withBindGroupLayout(ATMO)
            .withVertexShader(Lorlatra.id("core/terrain"))
            .withFragmentShader(Lorlatra.id("core/terrain"))
            .buildSnippet();

    /**
     * Solid terrain adds no defines, only a location and the default colour target state.
     */
    public static final RenderPipeline SOLID_TERRAIN =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN)
                    .withLocation(Lorlatra.id("pipeline/solid_terrain"))
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build());

    public static final RenderPipeline SOLID_TERRAIN_MULTIDRAW =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN_MULTIDRAW)
                    .withLocation(Lorlatra.id("pipeline/solid_terrain_multidraw"))
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build());

    /**
     * ALPHA_CUTOUT carries a threshold of 0.5 into the terrain shader; the translucent variants
     * pass 0.1 instead.
     */
    public static final RenderPipeline CUTOUT_TERRAIN =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN)
                    .withLocation(Lorlatra.id("pipeline/cutout_terrain"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.5f)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build());

    /**
     * Keeps the same defines and colour state as CUTOUT_TERRAIN, so either draw mode renders a
     * cutout layer with the same shader setup.
     */
    public static final RenderPipeline CUTOUT_TERRAIN_MULTIDRAW =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN_MULTIDRAW)
                    .withLocation(Lorlatra.id("pipeline/cutout_terrain_multidraw"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.5f)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build());

    /**
     * Adds translucent blending and the EF_TRANSLUCENT define on top of the lower 0.1 cutout
     * threshold.
     */
    public static final RenderPipeline TRANSLUCENT_TERRAIN =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN)
                    .withLocation(Lorlatra.id("pipeline/translucent_terrain"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                    .withShaderDefine("EF_TRANSLUCENT")
                    .build());

    public static final RenderPipeline TRANSLUCENT_TERRAIN_MULTIDRAW =
            RenderPipelines.register(RenderPipeline.builder(TERRAIN_MULTIDRAW)
                    .withLocation(Lorlatra.id("pipeline/translucent_terrain_multidraw"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                    .withShaderDefine("EF_TRANSLUCENT")
                    .build());

    /**
     * Each of the three layers maps to a plain or multidraw pipeline, so (CUTOUT, true) returns
     * CUTOUT_TERRAIN_MULTIDRAW. The switch expression has no default, so the Java compiler rejects
     * it if ChunkSectionLayer gains a constant it does not cover, and a constant unknown at
     * compile time throws at run time.
     */
    public static RenderPipeline terrain(ChunkSectionLayer layer, boolean multiDraw) {
        return switch (layer) {
            case SOLID -> multiDraw ? SOLID_TERRAIN_MULTIDRAW : SOLID_TERRAIN;
            case CUTOUT -> multiDraw ? CUTOUT_TERRAIN_MULTIDRAW : CUTOUT_TERRAIN;
            case TRANSLUCENT -> multiDraw ? TRANSLUCENT_TERRAIN_MULTIDRAW : TRANSLUCENT_TERRAIN;
        };
    }

    /**
     * Uniform buffer layout read only by the VOXEL pipeline.
     */
    public static final BindGroupLayout VOXEL_INFO = BindGroupLayout.builder()
            .withUniform("VoxelInfo", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout VOXEL_SHEET = BindGroupLayout.builder()
            .withUniform("VoxelSheet", UniformType.COMBINED_IMAGE_SAMPLER).build();

    /**
     * Binds four layouts in this order: atmosphere, projection, voxel info and voxel sheet. It
     * takes BLOCK-format quads with culling off, so both faces of each quad draw, and uses the
     * default depth state.
     */
    public static final RenderPipeline VOXEL =
            RenderPipelines.register(RenderPipeline.builder()
                    .withLocation(Lorlatra.id("pipeline/voxel"))
                    .withVertexShader(Lorlatra.id("core/voxel"))
                    .withFragmentShader(Lorlatra.id("core/voxel"))
                    .withBindGroupLayout(ATMO)
                    .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(VOXEL_INFO)
                    .withBindGroupLayout(VOXEL_SHEET)
                    .withVertexBinding(0, DefaultVertexFormat.BLOCK)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withDepthStencilState(DepthStencilState.DEFAULT)
                    .build());

    /**
     * Shared base for effect pipelines. It tests depth with LESS_THAN_OR_EQUAL but never writes
     * depth, so effects are hidden by world geometry yet never hide each other. Callers must add
     * the colour target state.
     */
    private static RenderPipeline.Builder fx(final String path) {
        // The path becomes the location suffix, so fx("fx_add") registers as "pipeline/fx_add".
        // Both effect pipelines share the core/fx shaders and differ only in defines and blending.
        return RenderPipeline.builder()
                .withLocation(Lorlatra.id("pipeline/" + path))
                .withVertexShader(Lorlatra.id("core/fx"))
                .withFragmentShader(Lorlatra.id("core/fx"))
                .withBindGroupLayout(ATMO)
                .withVertexBinding(0, DefaultVertexFormat.BLOCK)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false));
    }

    /**
     * With ONE, ONE as the colour factors, colour adds onto what is already drawn; a source of 0.3
     * over a destination of 0.5 gives 0.8. This pipeline adds no shader define.
     */
    public static final RenderPipeline FX_ADD =
            RenderPipelines.register(fx("fx_add")
                    .withColorTargetState(new ColorTargetState(new BlendFunction(
                            BlendFactor.ONE, BlendFactor.ONE,
                            BlendFactor.ZERO, BlendFactor.ONE_MINUS_SRC_ALPHA)))
                    .build());
    /**
     * Uses the FX_ALPHA define to select the alpha branch of the shared fx shader, with standard
     * translucent blending.
     */
    public static final RenderPipeline FX_ALPHA =
            RenderPipelines.register(fx("fx_alpha")
                    .withShaderDefine("FX_ALPHA")
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .build());

    // The gate: textured, coloured quads in world space.
    public static final RenderPipeline GATE =
            RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withLocation(Lorlatra.id("pipeline/gate"))
                    .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withVertexShader(Lorlatra.id("core/gate"))
                    .withFragmentShader(Lorlatra.id("core/gate"))
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withDepthStencilState(DepthStencilState.DEFAULT)
                    .build());

    /**
     * One uniform buffer layout shared by all three post passes.
     */
    public static final BindGroupLayout POST_INFO = BindGroupLayout.builder()
            .withUniform("PostInfo", UniformType.UNIFORM_BUFFER).build();

    /**
     * Builds a fresh sampler layout on each call. It always holds "In", plus a second sampler
     * named by second when that is not null; define selects the pass inside the shared post
     * shader.
     */
    private static RenderPipeline.Builder post(final String path, final String define, final String second) {
        final BindGroupLayout.Builder samplers = BindGroupLayout.builder()
                .withUniform("In", UniformType.COMBINED_IMAGE_SAMPLER);
        // A null second leaves "In" as the only sampler, as POST_BLUR does.
        if (second != null) {
            samplers.withUniform(second, UniformType.COMBINED_IMAGE_SAMPLER);
        }
        return RenderPipeline.builder()
                .withLocation(Lorlatra.id("pipeline/" + path))
                .withVertexShader(Lorlatra.id("core/post"))
                .withFragmentShader(Lorlatra.id("core/post"))
                .withShaderDefine(define)
                .withBindGroupLayout(POST_INFO)
                .withBindGroupLayout(samplers.build())
                .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                .withColorTargetState(ColorTargetState.DEFAULT);
    }

    // Fullscreen-triangle passes (no vertex buffer).
    public static final RenderPipeline POST_BRIGHT =
            RenderPipelines.register(post("post_bright", "POST_BRIGHT", "Depth").build());
    /**
     * Blur binds only the "In" sampler; bright also samples "Depth", and final also samples
     * "Bloom".
     */
    public static final RenderPipeline POST_BLUR =
            RenderPipelines.register(post("post_blur", "POST_BLUR", null).build());
    public static final RenderPipeline POST_FINAL =
            RenderPipelines.register(post("post_final", "POST_FINAL", "Bloom").build());

    private EPipelines() {}

    /**
     * The body is empty on purpose: calling it forces the class to initialise, so every register
     * call runs when the caller chooses rather than on the first field access.
     */
    public static void init() {}
}
