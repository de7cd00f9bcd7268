// Stand-in for the host's render type factories the mod and the entity renderers use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("entity_cutout", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", texture).createRenderSetup());
    }

    /** Glow textures drawn unaffected by light. */
    public static RenderType eyes(Identifier texture) {
        return RenderType.create("eyes", RenderSetup.builder(RenderPipelines.EYES).withTexture("Sampler0", texture).createRenderSetup());
    }
}
