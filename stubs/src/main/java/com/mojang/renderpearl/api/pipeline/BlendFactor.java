// Stand-in for the renderer's blend factor enum.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor {
    ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
}
