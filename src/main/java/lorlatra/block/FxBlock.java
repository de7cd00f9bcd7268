/*
 * A block whose client display tick hands every call to a particle emitter obtained from a
 * supplier.
 */
package lorlatra.block;

import lorlatra.util.Hooks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block with an attached particle emitter. */
public class FxBlock extends Block {

    /**
     * Read through get() on every animateTick, so the emitter is resolved at tick time rather than
     * when the block is constructed.
     */
    private final Supplier<Hooks.BlockFx> fx;

    public FxBlock(Supplier<Hooks.BlockFx> fx, BlockBehaviour.Properties props) {
        super(props);
        this.fx = fx;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        fx.get().run(level, pos, state, random);
    }
}
