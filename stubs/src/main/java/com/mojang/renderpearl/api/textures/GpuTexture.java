// Stand-in for the renderer's GPU texture: label and size, no pixels.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    public final String label;
    public final int width, height;
    public int writes;

    public GpuTexture(String label, int usage, GpuFormat format, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return label;
    }
}
