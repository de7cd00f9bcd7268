// Stand-in for the renderer's colour target state: the blend function, none by default.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
