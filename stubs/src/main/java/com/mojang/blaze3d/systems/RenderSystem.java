// Stand-in for the render system: the one device, compiled pipelines, the default uniforms (globals, projection), samplers, sequential index buffers, and the record of each frame's passes and draws.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import host.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static GpuBuffer globals;
    private static GpuBufferSlice projection;

    private static List<String> frame = new ArrayList<>(), lastFrame = List.of();

    private RenderSystem() {}

    /** Records a "pass" or "draw" line for the frame being drawn. */
    public static void record(String kind, String text) {
        frame.add(kind + ": " + text);
    }

    /** Ends a frame; its lines whose like (numbers aside) the last frame did not record go to the trace, as the HUD's do. */
    public static void endFrame() {
        Set<String> seen = new HashSet<>();
        for (String l : lastFrame) seen.add(l.replaceAll("\\d+", "#"));
        for (String l : frame) {
            if (seen.add(l.replaceAll("\\d+", "#"))) Trace.log(l.substring(0, l.indexOf(':')), l.substring(l.indexOf(':') + 2));
        }
        lastFrame = frame;
        frame = new ArrayList<>();
    }

    /** The lines of one kind the last whole frame recorded. */
    public static List<String> lastFrame(String kind) {
        List<String> out = new ArrayList<>();
        for (String l : lastFrame) if (l.startsWith(kind + ": ")) out.add(l.substring(kind.length() + 2));
        return out;
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return DEVICE.precompile(pipeline);
    }

    public static void setProjectionMatrix(GpuBufferSlice slice, ProjectionType type) {
        // The projection type is dropped; only the slice is kept.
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
            // Grows to 4 bytes per index but writes no index values, unlike Minecraft's buffer,
            // which fills them in.
            if (buffer == null || buffer.size() < indexCount * 4L)
                buffer = DEVICE.createBuffer(() -> "Sequential " + topology + " indices", 64, indexCount * 4L);
            return buffer;
        }

        public VertexFormat.IndexType type() {
            // Always INT, where Minecraft's buffer starts at SHORT and widens only when the vertex
            // count needs it.
            return VertexFormat.IndexType.INT;
        }
    }
}
