// Stand-in for built vertex data; closing it frees the bytes in its builder.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertices;
    public final int vertexCount;
    private final ByteBufferBuilder owner;

    MeshData(ByteBuffer vertices, int vertexCount, ByteBufferBuilder owner) {
        this.vertices = vertices;
        this.vertexCount = vertexCount;
        this.owner = owner;
    }

    public ByteBuffer vertexBuffer() {
        return vertices;
    }

    @Override
    public void close() {
        owner.clear();
    }
}
