// Stand-in for the level's frame graph targets: the main target handle.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

public class LevelTargetBundle {
    public ResourceHandle<RenderTarget> main;
}
