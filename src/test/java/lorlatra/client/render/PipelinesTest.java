/*
 * Checks the custom render pipelines as registered. There must be fourteen in the lorlatra
 * namespace, each compiling with no error. For every chunk layer, the single-draw and multi-draw
 * terrain variants must agree on uniforms, colour target and defines except MULTIDRAW. The two
 * effect pipelines must use the voxel depth comparison and write no depth.
 */
package lorlatra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import host.Start;

import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

import org.junit.jupiter.api.Test;

class PipelinesTest {
    @Test
    void theFourteenPipelinesRegisterAndCompile() {
        Start.get();
        List<RenderPipeline> mine = RenderPipelines.REGISTERED.stream()
                .filter(p -> p.location.getNamespace().equals("lorlatra")).toList();
        assertEquals(14, mine.size());
        // A null error means the pipeline compiled; the message names the failing one.
        for (RenderPipeline p : mine) assertNull(RenderSystem.getCompiledPipeline(p).error(), p.toString());
    }

    @Test
    void bothDrawPathsOfALayerMatch() {
        Start.get();
        for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
            // The boolean selects the multi-draw variant of the layer's terrain pipeline.
            RenderPipeline one = EPipelines.terrain(layer, false), multi = EPipelines.terrain(layer, true);
            assertEquals(one.uniforms(), multi.uniforms(), layer.name());
            assertEquals(one.colorTarget, multi.colorTarget, layer.name());
            multi.defines.remove("MULTIDRAW");
            assertEquals(one.defines, multi.defines, layer.name());
        }
        // Translucent terrain carries an ALPHA_CUTOUT define of 0.1.
        assertEquals(0.1f, EPipelines.TRANSLUCENT_TERRAIN.defines.get("ALPHA_CUTOUT"));
    }

    /** Effects pass the depth test where the voxel models do, so nearer geometry hides them, and they write no depth. */
    @Test
    void effectsTestDepthLikeTheModelsAndWriteNone() {
        Start.get();
        for (RenderPipeline fx : List.of(EPipelines.FX_ADD, EPipelines.FX_ALPHA)) {
            assertEquals(EPipelines.VOXEL.depthStencil.compare(), fx.depthStencil.compare(), fx.toString());
            assertFalse(fx.depthStencil.writeDepth(), fx.toString());
        }
    }
}
