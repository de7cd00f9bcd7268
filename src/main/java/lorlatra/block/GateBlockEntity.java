/*
 * A block entity for the gate with no state of its own, bound to the type registered as
 * EBlocks.GATE_ENTITY.
 */
package lorlatra.block;

import lorlatra.registry.EBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GateBlockEntity extends BlockEntity {

    public GateBlockEntity(BlockPos pos, BlockState state) {
        super(EBlocks.GATE_ENTITY, pos, state);
    }
}
