/*
 * Plays URN_BREAK at the block's centre for everyone nearby whenever destroy is called for this
 * block; that is its only behaviour beyond a plain block.
 */
package lorlatra.block;

import lorlatra.registry.ESounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** An old clay urn; it shatters audibly when broken. */
public class OldUrnBlock extends Block {

    public OldUrnBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /**
     * Uses sound source BLOCKS at full volume and normal pitch.
     */
    @Override
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
        // No player is excluded, so everyone near hears it, the breaker too.
        level.playSound(null, pos, ESounds.URN_BREAK, SoundSource.BLOCKS, 1.0f, 1.0f);
    }
}
