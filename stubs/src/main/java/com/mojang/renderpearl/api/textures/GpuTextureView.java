// Stand-in for the renderer's texture view: names the texture it views.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    public final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return texture.label;
    }
}
