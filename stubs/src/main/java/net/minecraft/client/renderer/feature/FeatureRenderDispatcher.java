// Stand-in for the feature dispatcher: extracts and submits the frame's entities and block entities, then draws the submitted nodes in a render pass.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FeatureRenderDispatcher {
    public final EntityRenderDispatcher entities = new EntityRenderDispatcher();
    private GpuBuffer vertices, transforms;

    public PreparedFrame prepare(ClientLevel level, CameraRenderState camera, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // Every entity and block entity in the level is visited with no frustum culling, unlike
        // Minecraft, where the level renderer culls by frustum before extraction.
        for (Entity e : level.getAllEntities()) entity(e, camera, partialTick, storage);
        for (BlockEntity be : level.getBlockEntities()) blockEntity(be, camera, partialTick, storage);
        return new PreparedFrame(this, storage);
    }

    private <T extends Entity> void entity(T entity, CameraRenderState camera, float partialTick, SubmitNodeStorage storage) {
        EntityRenderer<? super T, ?> renderer = entities.getRenderer(entity);
        if (renderer != null) submit(renderer, entity, camera, partialTick, storage);
    }

    private <T extends Entity, S extends EntityRenderState> void submit(EntityRenderer<T, S> renderer, T entity, CameraRenderState camera,
                                                                         float partialTick, SubmitNodeStorage storage) {
        S state = renderer.createRenderState(entity, partialTick);
        PoseStack pose = new PoseStack();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, pose, storage, camera);
    }

    private <T extends BlockEntity> void blockEntity(T be, CameraRenderState camera, float partialTick, SubmitNodeStorage storage) {
        BlockEntityRenderer<T, ?> renderer = BlockEntityRenderers.get(be);
        if (renderer != null) submit(renderer, be, camera, partialTick, storage);
    }

    private <T extends BlockEntity, S extends BlockEntityRenderState> void submit(BlockEntityRenderer<T, S> renderer, T be, CameraRenderState camera,
                                                                                   float partialTick, SubmitNodeStorage storage) {
        double dx = be.getBlockPos().getX() - camera.pos.x, dy = be.getBlockPos().getY() - camera.pos.y, dz = be.getBlockPos().getZ() - camera.pos.z;
        int far = renderer.getViewDistance();
        if (dx * dx + dy * dy + dz * dz > (double) far * far) return;
        S state = renderer.createRenderState();
        // Break progress is always null here, so no crumbling overlay is drawn; Minecraft passes
        // the block's crumbling overlay while it is being broken.
        renderer.extractRenderState(be, state, partialTick, camera.pos, null);
        PoseStack pose = new PoseStack();
        pose.translate(dx, dy, dz);
        renderer.submit(state, pose, storage, camera);
    }

    /** The frame's submissions, ready to draw. */
    public static class PreparedFrame {
        private final FeatureRenderDispatcher owner;
        public final SubmitNodeStorage storage;

        PreparedFrame(FeatureRenderDispatcher owner, SubmitNodeStorage storage) {
            this.owner = owner;
            this.storage = storage;
        }

        /** Each node: its render type's pipeline and textures, its transform, its vertices, one indexed draw. */
        public void draw(RenderPass pass) {
            Minecraft mc = Minecraft.getInstance();
            if (owner.transforms == null) owner.transforms = RenderSystem.getDevice().createBuffer(() -> "DynamicTransforms", 136, 64);
            for (SubmitNodeStorage.Node node : storage.sorted()) {
                int bytes = node.vertices() != null ? node.vertices().remaining() : node.quads() * 4 * 28;
                if (owner.vertices == null || owner.vertices.size() < bytes)
                    owner.vertices = RenderSystem.getDevice().createBuffer(() -> "Feature vertices", 40, Math.max(bytes, 65536));
                if (node.vertices() != null) RenderSystem.getDevice().createCommandEncoder().writeToBuffer(owner.vertices.slice(0, bytes), node.vertices());
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(owner.transforms.slice(),
                        node.pose().get(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())));
                pass.pushDebugGroup(node::label);
                pass.setPipeline(RenderSystem.getCompiledPipeline(node.type().setup.pipeline));
                pass.setUniform("DynamicTransforms", owner.transforms);
                node.type().setup.textures.forEach((sampler, id) -> pass.setUniform(sampler, mc.getTextureManager().getTexture(id).getTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST)));
                RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
                pass.setVertexBuffer(0, owner.vertices.slice(0, bytes));
                pass.setIndexBuffer(indices.getBuffer(node.quads() * 6), indices.type());
                pass.drawIndexed(node.quads() * 6, 1, 0, 0, 0);
                pass.popDebugGroup();
            }
        }
    }
}
