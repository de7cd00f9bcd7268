// Stand-in for LevelAccessor: setting blocks, the random source, sounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public interface LevelAccessor extends LevelReader {
    /** Flags: 1 update neighbours, 2 send to clients, 16 skip neighbour shape updates. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
