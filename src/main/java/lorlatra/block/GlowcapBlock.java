/*
 * A plant block that passes two size values to SkyPlantBlock and may also stand on a
 * solid-rendering block. Each display tick, it emits effects through the shared
 * Hooks.glowcapSpores hook.
 */
package lorlatra.block;

import lorlatra.util.Hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GlowcapBlock extends SkyPlantBlock {

    public GlowcapBlock(BlockBehaviour.Properties props) {
        super(10.0, 11.0, props);
    }

    @Override
    protected boolean mayPlaceOn(BlockState below, BlockGetter level, BlockPos pos) {
        // A solid-rendering block below is accepted first; otherwise the parent's placement rule
        // decides.
        return below.isSolidRender() || super.mayPlaceOn(below, level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Hooks.glowcapSpores.run(level, pos, state, random);
    }
}
