// Stand-in for the renderer's primitive topology enum.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES(3), QUADS(4);

    public final int vertices;

    PrimitiveTopology(int vertices) {
        this.vertices = vertices;
    }
}
