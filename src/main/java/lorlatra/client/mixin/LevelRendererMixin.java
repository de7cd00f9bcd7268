/*
 * Inserts Lorlatra rendering into the level frame graph and the solid geometry pass, but only
 * while Atmosphere.active is set for the frame. A sky pass is added ahead of vanilla's sky pass.
 * The atmosphere uniform buffer is bound at the start of executeSolid so geometry drawn there can
 * read it. Voxel and effect geometry is then drawn into the same render pass after vanilla's solid
 * geometry.
 */
package lorlatra.client.mixin;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.FxDraws;
import lorlatra.client.render.SkyPass;
import lorlatra.client.render.VoxelDraws;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin {

    @Shadow @Final private LevelTargetBundle targets;

    /**
     * Adds the Lorlatra sky pass ahead of the vanilla one, which is still added afterwards.
     */
    @Inject(method = "addSkyPass", at = @At("HEAD"))
    private void lorlatra$sky(FrameGraphBuilder frame, CameraRenderState cameraState,
                              GpuBufferSlice skyFog, CallbackInfo ci) {
        if (!Atmosphere.active) {
            return;
        }
        FramePass pass = frame.addPass("lorlatra_sky");
        // Storing the returned handle back into targets.main makes passes added later that use the
        // main target depend on this one, so they run after it.
        targets.main = pass.readsAndWrites(targets.main);
        pass.executes(SkyPass::render);
    }

    /** Binds the atmosphere for the pass the terrain, voxel and effect pipelines draw in. */
    @Inject(method = "executeSolid", at = @At("HEAD"))
    private void lorlatra$atmosphere(ChunkSectionsToRender chunkSectionsToRender,
                                     FeatureRenderDispatcher.PreparedFrame featureFrame,
                                     RenderPass renderPass, CallbackInfo ci) {
        if (Atmosphere.active) {
            // Atmosphere.update creates this buffer in the same call that sets active, before
            // uploading its contents.
            renderPass.setUniform("LorlatraAtmo", Atmosphere.buffer());
        }
    }

    @Inject(method = "executeSolid", at = @At("TAIL"))
    private void lorlatra$voxels(ChunkSectionsToRender chunkSectionsToRender,
                                 FeatureRenderDispatcher.PreparedFrame featureFrame,
                                 RenderPass renderPass, CallbackInfo ci) {
        if (Atmosphere.active) {
            // Drawn at the tail so they share the render pass, and the uniform bound at its head,
            // with the vanilla solid geometry; voxels are submitted before effects.
            VoxelDraws.draw(renderPass);
            FxDraws.draw(renderPass);
        }
    }
}
