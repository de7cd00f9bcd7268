// Stand-in for the host's chunk: a 16-wide column of block states being generated, with its heightmaps.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ChunkPos pos;
    public final int minY, height;
    private final BlockState[] states;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.states = new BlockState[16 * 16 * height];
    }

    public ChunkPos getPos() { return pos; }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, Heightmap::new);
    }

    private int index(BlockPos p) {
        int y = p.getY() - minY;
        // A position in another column is ignored here (-1), whereas Minecraft's chunks mask x and
        // z to their low four bits.
        if (y < 0 || y >= height || p.getX() >> 4 != pos.x() || p.getZ() >> 4 != pos.z()) return -1;
        return (y * 16 + (p.getZ() & 15)) * 16 + (p.getX() & 15);
    }

    public BlockState getBlockState(BlockPos p) {
        int i = index(p);
        BlockState s = i < 0 ? null : states[i];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Returns the state that was there; a position outside the chunk is ignored. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        BlockState old = getBlockState(p);
        int i = index(p);
        if (i >= 0) states[i] = state;
        return old;
    }
}
