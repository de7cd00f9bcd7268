// Stand-in for the chunk section layers: each names the pipeline its sections draw with.
package net.minecraft.client.renderer.chunk;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

public enum ChunkSectionLayer {
    SOLID, CUTOUT, TRANSLUCENT;

    public RenderPipeline pipeline(boolean multiDraw) {
        return switch (this) {
            case SOLID -> multiDraw ? RenderPipelines.SOLID_TERRAIN_MULTIDRAW : RenderPipelines.SOLID_TERRAIN;
            case CUTOUT -> multiDraw ? RenderPipelines.CUTOUT_TERRAIN_MULTIDRAW : RenderPipelines.CUTOUT_TERRAIN;
            case TRANSLUCENT -> multiDraw ? RenderPipelines.TRANSLUCENT_TERRAIN_MULTIDRAW : RenderPipelines.TRANSLUCENT_TERRAIN;
        };
    }
}
