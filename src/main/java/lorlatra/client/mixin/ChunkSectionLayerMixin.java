package lorlatra.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.EPipelines;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkSectionLayer.class)
public class ChunkSectionLayerMixin {

    /**
     * While Atmosphere is active, every chunk layer uses the Lorlatra terrain pipeline. Otherwise
     * the vanilla pipeline is returned untouched.
     */
    @Inject(method = "pipeline", at = @At("HEAD"), cancellable = true)
    private void lorlatra$pipeline(boolean multiDraw, CallbackInfoReturnable<RenderPipeline> cir) {
        if (Atmosphere.active) {
            cir.setReturnValue(EPipelines.terrain((ChunkSectionLayer) (Object) this, multiDraw));
        }
    }
}
