// Stand-in for the game renderer: each frame fills the render state from the camera, sets the projection, renders the level and the hand, then the post effects.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    /**
     * The far plane is fixed in this stub, unlike Minecraft, which derives it from the render
     * distance.
     */
    private static final float DEPTH_FAR = 384.0F;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /**
     * The main target is fixed at 854 by 480 in this stub, unlike Minecraft, where it follows the
     * window size.
     */
    private final RenderTarget mainTarget = new RenderTarget("Main", 854, 480);
    private final GameRenderState gameRenderState = new GameRenderState();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private GpuBuffer projection;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** One frame, after the camera has been placed. */
    public void render(float partialTick) {
        if (minecraft.level != null) renderLevel(partialTick);
        applyPostEffects();
        RenderSystem.endFrame();
    }

    public void renderLevel(float partialTick) {
        LevelRenderState level = gameRenderState.levelRenderState;
        CameraRenderState camera = level.cameraRenderState;
        camera.pos = mainCamera.position();
        camera.viewRotationMatrix.rotation(new Quaternionf(mainCamera.rotation()).conjugate());
        camera.depthFar = DEPTH_FAR;
        level.worldPartialTicks = partialTick;
        gameRenderState.windowRenderState.width = mainTarget.width;
        gameRenderState.windowRenderState.height = mainTarget.height;
        Matrix4f projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(mainCamera.calculateFov(partialTick)),
                (float) mainTarget.width / mainTarget.height, 0.05F, camera.depthFar);
        if (projection == null) projection = RenderSystem.getDevice().createBuffer(() -> "Projection", 136, 64);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(projection.slice(),
                projectionMatrix.get(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())));
        RenderSystem.setProjectionMatrix(projection.slice(), ProjectionType.PERSPECTIVE);
        levelRenderer.renderLevel(level);
        renderItemInHand(partialTick);
    }

    /** The held item in first person: a pass over the main target (the stand-in has no item models to draw in it). */
    public void renderItemInHand(float partialTick) {
        if (mainCamera.isDetached()) return;
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Hand",
                mainTarget.getColorTextureView(), Optional.empty(), mainTarget.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
        }
    }

    /** The host's own post chain (none in the stand-in). */
    public void applyPostEffects() {
    }
}
