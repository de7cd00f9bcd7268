// Stand-in for a block entity's per-frame render state.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderState {
    /**
     * Empty in this stub, so the state keeps its defaults; in Minecraft this fills in the base
     * fields from the block entity: position, block state, type, light and break progress.
     */
    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }
}
