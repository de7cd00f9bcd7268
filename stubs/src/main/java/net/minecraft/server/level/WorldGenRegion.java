// Stand-in for the host's world-generation region: the level seen from the chunk being generated.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;

    public WorldGenRegion(ServerLevel level, ChunkPos center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() { return center; }

    @Override public ServerLevel getLevel() { return level; }

    @Override public long getSeed() { return level.getSeed(); }
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    /**
     * Here reads, writes and chunk checks reach the whole level. The game's region limits them to
     * the chunks around its center and fails outside them.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return level.setBlock(pos, state, flags); }
    @Override public RandomSource getRandom() { return level.getRandom(); }
    @Override public boolean hasChunkAt(BlockPos pos) { return level.hasChunkAt(pos); }
    @Override public int getMinY() { return level.getMinY(); }
    @Override public int getHeight() { return level.getHeight(); }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The game's WorldGenRegion plays no sound here, as its playSound body is empty, while
        // this stub passes the sound on to the level.
        level.playSound(except, pos, sound, source, volume, pitch);
    }
}
