// Stand-in for the host's chunk source: generates each chunk of a level once, through the level's generator (terrain, then decoration, then original mobs), when a player comes near.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import org.jspecify.annotations.Nullable;

public class ChunkSource {
    /** Chunks generated on each side of a player's chunk: at least 64 blocks, past the mod's farthest natural spawn (57). */
    public static final int RADIUS = 4;
    private final ServerLevel level;
    private final @Nullable ChunkGenerator generator;
    private final RandomState randomState;
    private final StructureManager structures = new StructureManager();
    private final Set<ChunkPos> generated = new HashSet<>();

    /** A level without a generator (null) keeps whatever is set into it. */
    public ChunkSource(ServerLevel level, @Nullable ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState(level.getSeed());
    }

    public @Nullable ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    /** Generates the chunks around a player's position that are not generated yet. */
    public void around(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dz = -RADIUS; dz <= RADIUS; dz++)
            for (int dx = -RADIUS; dx <= RADIUS; dx++) generate(new ChunkPos(cx + dx, cz + dz));
    }

    /** Generates one chunk into the level; false when it already was (or there is no generator). */
    public boolean generate(ChunkPos pos) {
        if (generator == null || !generated.add(pos)) return false;
        ChunkAccess chunk = new ChunkAccess(pos, generator.getMinY(), generator.getGenDepth());
        // Terrain, decoration and mobs all run here on the calling thread, which waits with join.
        // Minecraft generates chunks through staged, asynchronous steps.
        generator.buildTerrain(chunk, Blender.empty(), randomState, structures, new BiomeManager(), null, Set.of()).join();
        level.loadChunk(chunk);
        WorldGenRegion region = new WorldGenRegion(level, pos);
        generator.applyBiomeDecoration(region, chunk, structures);
        generator.spawnOriginalMobs(region);
        return true;
    }
}
