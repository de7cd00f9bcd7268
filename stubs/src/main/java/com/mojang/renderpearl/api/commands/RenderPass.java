// Stand-in for the renderer's render pass: records the pipeline, bound uniforms and buffers, and each draw (skipping, with the reason, a draw whose pipeline declares an unbound uniform).
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class RenderPass implements AutoCloseable {
    public final String label;
    /** Uniform name to what is bound to it. */
    public final Map<String, String> bound = new LinkedHashMap<>();
    private final Deque<String> groups = new ArrayDeque<>();
    private CompiledRenderPipeline pipeline;
    private GpuBufferSlice vertices;
    private GpuBuffer indices;
    private boolean closed;

    public RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        RenderSystem.record("pass", label + " -> " + color + (depth != null ? " + " + depth : ""));
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBuffer buffer) {
        bound.put(name, buffer.toString());
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        bound.put(name, slice.buffer().toString());
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        bound.put(name, view + " " + sampler.filter());
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        vertices = slice;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        indices = buffer;
    }

    public void pushDebugGroup(Supplier<String> name) {
        groups.push(name.get());
    }

    public void popDebugGroup() {
        groups.pop();
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        record(vertexCount + " vertices", false);
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        record(indexCount + " indices", true);
    }

    private void record(String count, boolean indexed) {
        if (closed) throw new IllegalStateException("draw in closed pass " + label);
        String why = pipeline == null ? "no pipeline set" : pipeline.error() != null ? "pipeline did not compile: " + pipeline.error()
                : indexed && (vertices == null || indices == null) ? "no vertex or index buffer bound" : null;
        if (why == null) {
            for (String u : pipeline.pipeline().uniforms()) {
                if (!bound.containsKey(u)) { why = "uniform " + u + " is not bound"; break; }
            }
        }
        String where = label + (groups.isEmpty() ? "" : " / " + groups.peek()) + " | " + pipeline;
        if (why != null) {
            RenderSystem.record("draw", "SKIPPED " + where + " | " + why);
            return;
        }
        StringBuilder uniforms = new StringBuilder();
        for (String u : pipeline.pipeline().uniforms()) uniforms.append(' ').append(u).append('=').append(bound.get(u));
        RenderSystem.record("draw", where + " | " + count + (indexed ? " | vertices " + vertices.buffer() : "") + " |" + uniforms);
    }

    @Override
    public void close() {
        closed = true;
    }
}
