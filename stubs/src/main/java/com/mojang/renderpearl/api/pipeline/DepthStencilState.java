// Stand-in for the renderer's depth state: compare op and depth write.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp compare, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
}
