/*
 * Turns the seeded archipelago into Minecraft terrain one chunk at a time. Each method fetches the
 * shared Archipelago for the world seed, asks it which hero and wild pieces overlap a chunk, and
 * reads their voxel volumes through volOf, which can build a wild volume again after the LRU has
 * dropped it. buildTerrain writes blocks only where the chunk is still air, so earlier pieces in
 * the list take precedence; piecesForChunk lists heroes before wild islands. Later stages reuse
 * the same pieces to place loot chests and hand off spawn points, while the height and column
 * queries sample the volumes without needing a chunk.
 */
package lorlatra.world.gen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import lorlatra.Lorlatra;
import lorlatra.util.Hooks;
import lorlatra.world.LorlatraLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Streams the archipelago: per chunk, paints the palette volumes of any hero/wild island
 * overlapping it (the first block written at a position wins), then their falling-water columns.
 */
public class LorlatraChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized; all terrain is derived from the world seed when a
     * method runs.
     */
    public static final MapCodec<LorlatraChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(i, i.stable(LorlatraChunkGenerator::new)));

    /**
     * getMinY and getGenDepth report these, so generated terrain spans y 0 to 319.
     */
    public static final int MIN_Y = 0;
    public static final int HEIGHT = 320;

    public LorlatraChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       @Nullable WorldGenRegion carverBiomeRegion,
                                                       Set<Holder<Biome>> possibleBiomes) {
        ChunkPos cpos = chunk.getPos();
        Archipelago arch = Archipelago.get(randomState.seed());
        List<Piece> pieces = arch.piecesForChunk(cpos.x(), cpos.z());
        // An empty list returns the chunk untouched, and no heightmaps are created for it.
        if (pieces.isEmpty()) return CompletableFuture.completedFuture(chunk); // open sky

        // Created before any block is set, so both worldgen heightmaps exist for this chunk while
        // the pieces are painted.
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);

        int minX = cpos.getMinBlockX(), minZ = cpos.getMinBlockZ();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (Piece piece : pieces) {
            Vol v;
            try {
                v = arch.volOf(piece);
            } catch (RuntimeException e) {
                Lorlatra.LOG.error("Could not build {}", piece.key, e);
                continue;
            }
            // Clamps the volume's box to this chunk's 16x16 columns; for example, a chunk with
            // minX 32 covers x 32..47, so a volume spanning x 40..60 gives xa 40 and xb 47.
            int xa = Math.max(v.x0, minX), xb = Math.min(v.x1(), minX + 15);
            int za = Math.max(v.z0, minZ), zb = Math.min(v.z1(), minZ + 15);
            for (int z = za; z <= zb; z++) for (int x = xa; x <= xb; x++) {
                // colLo returning Integer.MAX_VALUE is treated as an empty column, and
                // colLo..colHi bounds the y scan so empty parts of the volume are not read.
                int lo = v.colLo(x, z); if (lo == Integer.MAX_VALUE) continue;
                int hi = v.colHi(x, z);
                for (int y = lo; y <= hi; y++) {
                    byte id = v.raw(x, y, z);
                    if (id == Pal.AIR) continue;
                    p.set(x, y, z);
                    // Writing only into air is what lets the first piece win at a shared position;
                    // a later piece never replaces an earlier one's block.
                    if (chunk.getBlockState(p).isAir()) chunk.setBlockState(p, Pal.state(id));
                }
            }
            // falling water: fill air downward from each fall's top until something non-air is hit
            BlockState wfall = Pal.state(Pal.WATER_FALL);
            // Each fall is read as x, z, top y, lowest y. A fall outside this chunk's columns is
            // skipped, and the loop never goes below y 1. Because a piece's falls are filled
            // before the next piece is painted, that water also keeps later pieces from writing
            // into those cells.
            for (int[] f : v.falls) {
                if (f[0] < minX || f[0] > minX + 15 || f[1] < minZ || f[1] > minZ + 15) continue;
                for (int y = f[2]; y >= Math.max(f[3], 1); y--) {
                    p.set(f[0], y, f[1]);
                    // The column stops at the first non-air block, so water only fills the open
                    // drop under the fall's top.
                    if (!chunk.getBlockState(p).isAir()) break;
                    chunk.setBlockState(p, wfall);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Place the loot-table chests recorded in the piece volumes.
        ChunkPos cpos = chunk.getPos();
        Archipelago arch = Archipelago.get(level.getSeed());
        int minX = cpos.getMinBlockX(), minZ = cpos.getMinBlockZ();
        RandomSource random = level.getRandom();
        for (Piece piece : arch.piecesForChunk(cpos.x(), cpos.z())) {
            Vol v = arch.volOf(piece);
            for (Vol.Special s : v.specials) {
                // Only specials inside this chunk are placed, so a piece that spans several chunks
                // puts each chest down once.
                if (s.x() < minX || s.x() > minX + 15 || s.z() < minZ || s.z() > minZ + 15) continue;
                BlockPos bp = new BlockPos(s.x(), s.y(), s.z());
                if (s.kind() == Vol.Kind.CHEST) {
                    // Flag 2 sends the change to clients without a neighbour update, and the 2D
                    // data value is turned into the chest's horizontal facing.
                    level.setBlock(bp, Blocks.CHEST.defaultBlockState()
                            .setValue(ChestBlock.FACING, Direction.from2DDataValue(s.facing())), 2);
                    // The special's argument is turned into a loot table id through Lorlatra.id,
                    // and that id is attached to the chest's block entity.
                    ResourceKey<LootTable> lt = ResourceKey.create(Registries.LOOT_TABLE, Lorlatra.id(s.arg()));
                    RandomizableContainer.setBlockEntityLootTable(level, random, bp, lt);
                }
            }
        }
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Hand each spawn point inside this chunk to the loader-specific spawn hook.
        ChunkPos cpos = region.getCenter();
        Archipelago arch = Archipelago.get(region.getSeed());
        int minX = cpos.getMinBlockX(), minZ = cpos.getMinBlockZ();
        for (Piece piece : arch.piecesForChunk(cpos.x(), cpos.z())) {
            Vol v = arch.volOf(piece);
            for (int[] s : v.spawns) {
                // Entries are read as x, y, z plus a fourth value passed to the hook, and only
                // points inside the region's centre chunk are handed over.
                if (s[0] >= minX && s[0] <= minX + 15 && s[2] >= minZ && s[2] <= minZ + 15)
                    Hooks.spawnNative.spawn(region, new BlockPos(s[0], s[1], s[2]), s[3]);
            }
        }
    }

    @Override public int getGenDepth() { return HEIGHT; }
    @Override public int getSeaLevel() { return 26; }
    @Override public int getMinY() { return MIN_Y; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Returns one above the highest solid block among the pieces covering x,z, or the
        // accessor's minimum Y if none do; for example, tops of 40 and 55 give 56. The heightmap
        // type is not used.
        Archipelago arch = Archipelago.get(randomState.seed());
        int best = heightAccessor.getMinY();
        for (Piece piece : arch.piecesForChunk(x >> 4, z >> 4)) {
            // Checking the piece's own box first avoids building a volume for a piece that
            // overlaps the chunk but not this column.
            if (x < piece.x0 || x > piece.x1 || z < piece.z0 || z > piece.z1) continue;
            Vol v = arch.volOf(piece);
            if (x < v.x0 || x > v.x1() || z < v.z0 || z > v.z1()) continue;
            int top = v.topSolid(x, z);
            if (top + 1 > best) best = top + 1;
        }
        return best;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Island blocks at x/z; the first piece that fills a height wins.
        BlockState[] column = new BlockState[heightAccessor.getHeight()];
        BlockState air = Blocks.AIR.defaultBlockState();
        Arrays.fill(column, air);
        Archipelago arch = Archipelago.get(randomState.seed());
        for (Piece piece : arch.piecesForChunk(x >> 4, z >> 4)) {
            Vol v = arch.volOf(piece);
            if (x < v.x0 || x > v.x1() || z < v.z0 || z > v.z1()) continue;
            for (int y = v.y0; y <= v.y1(); y++) {
                int i = y - heightAccessor.getMinY();
                // A slot already set by an earlier piece is left alone, which is the same
                // first-piece-wins rule that buildTerrain follows.
                if (i < 0 || i >= column.length || column[i] != air) continue;
                byte id = v.raw(x, y, z);
                if (id != Pal.AIR) column[i] = Pal.state(id);
            }
        }
        return new NoiseColumn(heightAccessor.getMinY(), column);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext) {
        // Name which Lorlatra island the player stands on.
        String isle = LorlatraLayout.islandAt(feetPos.getX(), feetPos.getZ());
        // A line is added only when the layout returns a name for the feet position.
        if (isle != null) result.add("Lorlatra: " + isle);
    }
}
