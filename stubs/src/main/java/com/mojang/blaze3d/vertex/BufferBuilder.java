// Stand-in for the vertex writer: packs each vertex in its format's element order and insists every element is set.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private final int start;
    private final Set<String> set = new HashSet<>();
    private int vertex = -1, count;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.topology = topology;
        this.format = format;
        this.start = bytes.position();
    }

    private void endVertex() {
        if (vertex >= 0 && set.size() != format.elements().size())
            throw new IllegalStateException("vertex " + count + " is missing elements: has " + set);
        set.clear();
    }

    private ByteBuffer at(String element) {
        int off = format.offset(element);
        if (off < 0 || vertex < 0) throw new IllegalStateException(element + " is not in this format or no vertex begun");
        set.add(element);
        return bytes.reserve(0).position(vertex + off);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        endVertex();
        ByteBuffer b = bytes.reserve(format.getVertexSize());
        vertex = b.position();
        b.position(vertex + format.getVertexSize());
        count++;
        at("Position").putFloat(x).putFloat(y).putFloat(z);
        bytes.reserve(0).position(vertex + format.getVertexSize());
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        at("Color").put((byte) r).put((byte) g).put((byte) b).put((byte) a);
        return done();
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        at("UV0").putFloat(u).putFloat(v);
        return done();
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        at("UV2").putShort((short) u).putShort((short) v);
        return done();
    }

    private VertexConsumer done() {
        bytes.reserve(0).position(vertex + format.getVertexSize());
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        if (count == 0) return null;
        endVertex();
        if (count % topology.vertices != 0) throw new IllegalStateException(count + " vertices do not make whole " + topology);
        return new MeshData(bytes.take(start, bytes.position()), count, bytes);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("no vertices built");
        return mesh;
    }
}
