// Stand-in for the host's noise column: the block states of one x/z column from a minimum y up.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /**
     * Out-of-range y throws here; the real class returns air.
     */
    public BlockState getBlock(int y) { return column[y - minY]; }
}
