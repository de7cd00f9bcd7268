/*
 * Hooks three points of the frame render. Just before the level projection matrix is set, it feeds
 * the per-frame camera and window data into Atmosphere and FrameHooks. It also hides the held item
 * during cutscenes and runs PostFx ahead of the vanilla post effects. The atmosphere call
 * refreshes Atmosphere.active, which the other mixins read later in the same frame.
 */
package lorlatra.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import lorlatra.client.fx.Cutscene;
import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.FrameHooks;
import lorlatra.client.render.PostFx;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class GameRendererMixin {

    @Inject(method = "renderLevel",
        at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setProjectionMatrix(Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/ProjectionType;)V"))
    private void lorlatra$atmosphere(CallbackInfo ci, @Local Matrix4f projectionMatrix) {
        GameRenderer self = (GameRenderer) (Object) this;
        GameRenderState state = self.gameRenderState();
        CameraRenderState camera = state.levelRenderState.cameraRenderState;
        // Runs before FrameHooks.beforeLevel and before the level passes, so the active flag and
        // uniform data are current for everything drawn after it this frame.
        Atmosphere.update(projectionMatrix, camera.viewRotationMatrix,
            state.levelRenderState.worldPartialTicks, camera.depthFar,
            state.windowRenderState.width, state.windowRenderState.height);
        FrameHooks.beforeLevel(camera.viewRotationMatrix, state.levelRenderState.worldPartialTicks);
    }

    /** Cutscene framing: drop the held-item pass entirely. */
    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void lorlatra$noHand(CallbackInfo ci) {
        if (Cutscene.active()) {
            ci.cancel();
        }
    }

    @Inject(method = "applyPostEffects", at = @At("HEAD"))
    private void lorlatra$post(CallbackInfo ci) {
        // Injected at the head, so PostFx runs before the vanilla post-effect code of this method.
        PostFx.run();
    }
}
