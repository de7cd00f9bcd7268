// Stand-in for a compiled pipeline: the description and its shader sources, or why compiling failed.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/**
 * Minecraft's CompiledRenderPipeline is an interface with isValid().
 */
public record CompiledRenderPipeline(RenderPipeline pipeline, String vertexSource, String fragmentSource, String error) {
    @Override
    public String toString() {
        return pipeline.toString();
    }
}
