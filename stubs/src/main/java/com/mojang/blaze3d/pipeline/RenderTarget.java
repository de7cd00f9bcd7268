// Stand-in for a render target: a colour and a depth texture of one size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    public int width, height;
    private final GpuTexture color, depth;
    private final GpuTextureView colorView, depthView;

    /**
     * Always builds a depth texture and never resizes, unlike Minecraft's RenderTarget, which has
     * a useDepth flag and a resize.
     */
    public RenderTarget(String label, int width, int height) {
        this.width = width;
        this.height = height;
        // copy src | copy dst | texture binding | render attachment
        color = RenderSystem.getDevice().createTexture(label + " / colour", 15, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        depth = RenderSystem.getDevice().createTexture(label + " / depth", 15, GpuFormat.DEPTH32, width, height, 1, 1);
        colorView = RenderSystem.getDevice().createTextureView(color);
        depthView = RenderSystem.getDevice().createTextureView(depth);
    }

    public GpuTexture getColorTexture() { return color; }
    public GpuTextureView getColorTextureView() { return colorView; }
    public GpuTextureView getDepthTextureView() { return depthView; }
}
