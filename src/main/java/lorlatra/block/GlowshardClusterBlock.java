/*
 * A crystal cluster built on the vanilla amethyst cluster block, so it keeps that block's
 * behaviour, while its display tick draws particles through the shared Hooks.crystalParticles
 * hook.
 */
package lorlatra.block;

import lorlatra.util.Hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GlowshardClusterBlock extends AmethystClusterBlock {

    public GlowshardClusterBlock(BlockBehaviour.Properties props) {
        super(9.0F, 10.0F, props);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Hooks.crystalParticles.run(level, pos, state, random);
    }
}
