// Stand-in for LevelReader: block reads within a height range, and whether a chunk is there.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    boolean hasChunkAt(BlockPos pos);
}
