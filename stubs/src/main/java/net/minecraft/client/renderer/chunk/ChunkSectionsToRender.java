// Stand-in for the visible chunk sections of a frame: one draw per layer, through the pipeline the layer names.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.Minecraft;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class ChunkSectionsToRender {
    /** The stand-in meshes no blocks: every layer draws one placeholder quad per frame. */
    private static final int QUADS = 1;
    public boolean multiDraw;
    private GpuBuffer vertices, section;

    /**
     * The multiDraw flag only picks the pipeline here, and each call makes one indexed draw; the
     * game instead draws every visible section of the layer.
     */
    public void draw(ChunkSectionLayer layer, RenderPass pass) {
        if (vertices == null) {
            vertices = RenderSystem.getDevice().createBuffer(() -> "Chunk section vertices", 40, QUADS * 4 * 28);
            section = RenderSystem.getDevice().createBuffer(() -> "ChunkSection", 136, 16);
        }
        Minecraft mc = Minecraft.getInstance();
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        pass.setPipeline(RenderSystem.getCompiledPipeline(layer.pipeline(multiDraw)));
        pass.setUniform("ChunkSection", section);
        pass.setUniform("Sampler0", mc.getTextureManager().getTexture(AtlasIds.BLOCKS).getTextureView(),
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
        pass.setUniform("Sampler2", mc.getTextureManager().getTexture(Identifier.withDefaultNamespace("lightmap")).getTextureView(),
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        pass.setVertexBuffer(0, vertices.slice());
        pass.setIndexBuffer(indices.getBuffer(QUADS * 6), indices.type());
        pass.drawIndexed(QUADS * 6, 1, 0, 0, 0);
    }
}
