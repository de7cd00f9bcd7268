/*
 * Queues one frame's voxel models and draws them together in a render pass. begin resets the queue
 * and fetches the sheet texture; add, addRigid and addLimb pack twenty parameter floats and pass
 * them to put, which writes the model-view matrix, the model matrix and those floats into a pooled
 * uniform buffer and records the model. draw binds the pipeline and sheet once, then binds each
 * queued model's buffer and draws it in queue order. Pool buffers outlive frames and are reused by
 * index, so begin must run before each frame's adds.
 */
package lorlatra.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;

import lorlatra.Lorlatra;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;

/**
 * One frame's voxel models drawn in one render pass: every queued model keeps its own uniform
 * buffer from a pool, and all of them draw against the same sheet.
 */
public final class VoxelDraws {
    public static final Identifier SHEET = Lorlatra.id("textures/entity/voxel_sheet.png");
    /**
     * Two mat4 and five vec4 in std140 layout; this must match the builder sequence in put, where
     * the twenty floats fill the five vec4 slots.
     */
    private static final int UBO_SIZE = new Std140SizeCalculator()
            .putMat4f().putMat4f().putVec4().putVec4()
            .putVec4().putVec4().putVec4().get();

    /**
     * Buffer i holds the uniforms of the i-th model queued this frame; the pool only grows, until
     * close empties it.
     */
    private static final List<GpuBuffer> pool = new ArrayList<>();
    private static final List<VoxelModel> models = new ArrayList<>();
    /**
     * Number of models queued this frame, kept equal to models.size() and used as the next pool
     * index.
     */
    private static int count;
    private static AbstractTexture sheet;

    private VoxelDraws() {
    }

    public static void begin() {
        count = 0;
        models.clear();
        sheet = Minecraft.getInstance().getTextureManager().getTexture(SHEET);
    }

    /**
     * Queues one model: {@code viewRotation} * {@code model} is its model-view matrix.
     */
    public static void add(VoxelModel voxels, Matrix4f model, Matrix4f viewRotation,
                           int kind, float phase, float beat, float rot, float glow, float hurt,
                           float dissolve, float seed, float tintR, float tintG, float tintB,
                           float self, float bendFrom, float bendLength, float sway) {
        // Slot layout: [phase, beat, rot, glow], [kind, hurt, dissolve, seed], [tint rgb, self],
        // [bendFrom, bendLength, sway, 0], then four zeros.
        put(voxels, model, viewRotation, new float[]{phase, beat, rot, glow,
                kind, hurt, dissolve, seed, tintR, tintG, tintB, self, bendFrom, bendLength, sway, 0,
                0, 0, 0, 0});
    }

    /**
     * Queues a rigid model (kind 3).
     */
    public static void addRigid(VoxelModel voxels, Matrix4f model, Matrix4f viewRotation, float glow,
                                float hurt, float dissolve, int eyes, boolean awake) {
        // White tint, 1 in slot 13, eyes in slot 17 and awake as 0 or 1 in slot 19.
        put(voxels, model, viewRotation, new float[]{0, 0, 0, glow, 3 /* rigid */, hurt,
                dissolve, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, eyes, 0, awake ? 1 : 0});
    }

    /**
     * Queues one limb (kind 2).
     */
    public static void addLimb(VoxelModel voxels, Matrix4f model, Matrix4f viewRotation, float phase,
                               float writhe, float glow, float hurt, float dissolve, float seed, float phi0,
                               float k1, float k2, float length, float split, boolean eyeOpen) {
        // phi0, k1, k2 and length fill the fourth vec4; split leads the fifth and eyeOpen sits in
        // slot 18.
        put(voxels, model, viewRotation, new float[]{phase, writhe, 0, glow,
                2 /* limb */, hurt, dissolve, seed, 1, 1, 1, 0, phi0, k1, k2, length, split, 0,
                eyeOpen ? 1 : 0, 0});
    }

    private static void put(VoxelModel voxels, Matrix4f model, Matrix4f viewRotation, float[] v) {
        // Skipped models take no buffer, so pool index and models index stay in step.
        if (voxels == null || voxels.indexCount == 0) {
            return;
        }
        // Every existing buffer is already used this frame, so one more is created; n fixes the
        // label index.
        if (count >= pool.size()) {
            int n = pool.size();
            pool.add(RenderSystem.getDevice().createBuffer(() -> "Lorlatra voxel UBO " + n,
                    136, UBO_SIZE));
        }
        // Copying viewRotation keeps mul from altering the caller's matrix.
        Matrix4f modelView = new Matrix4f(viewRotation).mul(model);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer data = Std140Builder.onStack(stack, UBO_SIZE)
                    .putMat4f(modelView)
                    .putMat4f(model)
                    .putVec4(v[0], v[1], v[2], v[3])
                    .putVec4(v[4], v[5], v[6], v[7])
                    .putVec4(v[8], v[9], v[10], v[11])
                    .putVec4(v[12], v[13], v[14], v[15])
                    .putVec4(v[16], v[17], v[18], v[19])
                    .get();
            // Each model writes to its own buffer, so later writes in the frame never overwrite an
            // earlier model's uniforms.
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToBuffer(pool.get(count).slice(), data);
        }
        models.add(voxels);
        count++;
    }

    public static void draw(RenderPass pass) {
        if (count == 0) {
            return;
        }
        pass.pushDebugGroup(() -> "Lorlatra voxel models");
        pass.setPipeline(RenderSystem.getCompiledPipeline(EPipelines.VOXEL));
        pass.setUniform("VoxelSheet", sheet.getTextureView(),
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
        // Index i pairs buffer i with the model queued at the same position.
        for (int i = 0; i < count; i++) {
            pass.setUniform("VoxelInfo", pool.get(i));
            models.get(i).draw(pass);
        }
        pass.popDebugGroup();
    }

    public static void close() {
        for (GpuBuffer b : pool) {
            b.close();
        }
        // The next put after close creates fresh buffers.
        pool.clear();
    }
}
