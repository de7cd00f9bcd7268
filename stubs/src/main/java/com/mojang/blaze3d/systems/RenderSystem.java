// Stand-in for the render system: the one device, compiled pipelines, the default uniforms (globals, projection), samplers and sequential index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static GpuBuffer globals;
    private static GpuBufferSlice projection;

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return DEVICE.precompile(pipeline);
    }

    public static void setProjectionMatrix(GpuBufferSlice slice, ProjectionType type) {
        projection = slice;
    }

    /** Binds "Globals" always and "Projection" once a projection has been set. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (globals == null) globals = DEVICE.createBuffer(() -> "Globals", 136, 64);
        pass.setUniform("Globals", globals);
        if (projection != null) pass.setUniform("Projection", projection);
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    private static final AutoStorageIndexBuffer[] SEQUENTIAL = {
            new AutoStorageIndexBuffer(PrimitiveTopology.TRIANGLES), new AutoStorageIndexBuffer(PrimitiveTopology.QUADS)};

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL[topology.ordinal()];
    }

    /** Indices 0,1,2 (triangles) or 0,1,2,2,3,0 per quad, grown to the count asked. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public GpuBuffer getBuffer(int indexCount) {
            if (buffer == null || buffer.size() < indexCount * 4L)
                buffer = DEVICE.createBuffer(() -> "Sequential " + topology + " indices", 64, indexCount * 4L);
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
