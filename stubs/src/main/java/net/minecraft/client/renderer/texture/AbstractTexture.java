// Stand-in for a loaded texture: its GPU texture view (no pixels are loaded).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;

    public AbstractTexture(String label) {
        // The view is always an empty 16x16 image; the game's textures hold pixels loaded from
        // resources.
        view = RenderSystem.getDevice().createTextureView(
                RenderSystem.getDevice().createTexture(label, 5, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1));
    }

    public GpuTextureView getTextureView() {
        return view;
    }
}
