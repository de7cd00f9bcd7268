// Stand-in for the renderer's command encoder: opens render passes and records buffer/texture writes.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor) {
        return new RenderPass(label.get(), color, null);
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get(), color, depth);
    }

    public void writeToBuffer(GpuBufferSlice dst, ByteBuffer data) {
        if (dst.buffer().closed) throw new IllegalStateException("write to closed buffer " + dst.buffer());
        if (data.remaining() > dst.length()) throw new IllegalArgumentException(data.remaining() + " bytes do not fit " + dst.buffer());
        dst.buffer().writes++;
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mip, int layer, int x, int y, int width, int height) {
        texture.writes++;
    }

    public void copyTextureToTexture(GpuTexture src, GpuTexture dst, int mip, int dstX, int dstY, int srcX, int srcY,
                                     int width, int height) {
        dst.writes++;
    }
}
