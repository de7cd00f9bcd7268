// Stand-in for the renderer's blend function: source/destination factors for colour and alpha.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(BlendFactor srcColor, BlendFactor dstColor, BlendFactor srcAlpha, BlendFactor dstAlpha) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);
}
