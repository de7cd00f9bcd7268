/*
 * Tests that Lorlatra generates blocks where its island data puts them: the landing floor and
 * gate, the dais, and a wild island. They also check that generation is repeatable for a seed,
 * that height queries and the debug line answer from the islands, that chests get their facing and
 * loot, and how a waterfall is recorded. visit() moves a player of the test's own into the level
 * and ticks once so chunks load around it. The static visitor is shared by every test, and the
 * chest test also uses it to unpack loot.
 */
package lorlatra.world;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import lorlatra.block.LorlatraPortalBlock;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EItems;
import lorlatra.world.gen.Archipelago;
import lorlatra.world.gen.Kit;
import lorlatra.world.gen.Pal;
import lorlatra.world.gen.Piece;
import lorlatra.world.gen.Vol;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import org.junit.jupiter.api.Test;

/** Issue 4: the Lorlatra dimension generates from its data, answers height queries, and places its chests. */
class DimensionTest {
    /**
     * Joined on the first visit() and kept for the rest of the run; the chest test relies on
     * visit() having set it before it unpacks loot.
     */
    private static ServerPlayer visitor;

    /** Sends a player of its own to a spot in Lorlatra and ticks, so the level generates around them. */
    private static ServerLevel visit(BlockPos at) {
        Start s = Start.get();
        if (visitor == null) visitor = s.join("Surveyor");
        // One block up, so the player's feet are above the block at the given spot.
        visitor.teleportTo(s.lorlatra(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, Set.of(), 0, 0, false);
        s.tick(1);
        return s.lorlatra();
    }

    private static String id(ServerLevel level, int x, int y, int z) {
        // The block's registry id, e.g. "lorlatra:skymarble".
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString();
    }

    @Test
    void theDimensionGenerates() {
        ServerLevel l = visit(new BlockPos(2, 97, 0));
        // Accepts skymarble with an optional prefix ending in "_" and an optional "_bricks"
        // suffix; the failure message is the id that was found.
        assertTrue(id(l, 2, 96, 0).matches("lorlatra:(.*_)?skymarble(_bricks)?"), id(l, 2, 96, 0));
        // The landing floor at y 96 needs two clear blocks above it to stand on.
        assertTrue(l.getBlockState(new BlockPos(2, 97, 0)).isAir() && l.getBlockState(new BlockPos(2, 98, 0)).isAir());
        var gate = l.getBlockState(new BlockPos(4, 97, 0));
        assertSame(EBlocks.LORLATRA_PORTAL, gate.getBlock());
        // The landing gate stands two blocks along x from the floor checked above, with its axis
        // along Z.
        assertEquals(Direction.Axis.Z, gate.getValue(LorlatraPortalBlock.AXIS));

        // Visits the dais first, so its chunk is loaded before its block is read.
        visit(LorlatraLayout.dais());
        assertSame(EBlocks.SONG_DAIS, l.getBlockState(LorlatraLayout.dais()).getBlock());

        // A wild island well beyond the hero islands has blocks in its centre chunk.
        Piece wild = Archipelago.get(l.getSeed()).wildNear(700, 0, 300).get(0);
        assertFalse(wild.hero);
        // The height of the visit does not matter, because the check below reads the heightmap of
        // the whole chunk.
        visit(new BlockPos(wild.cx, 150, wild.cz));
        ChunkPos c = new ChunkPos(new BlockPos(wild.cx, 0, wild.cz));
        boolean any = false;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            any |= l.getHeight(Heightmap.Types.WORLD_SURFACE_WG, c.getMinBlockX() + x, c.getMinBlockZ() + z) > l.getMinY();
        assertTrue(any);
    }

    private static ChunkAccess terrain(ChunkGenerator gen, ChunkPos pos, long seed) {
        // Builds into a new 0..320 chunk with no blending, straight from the generator, so the
        // level's own loaded chunks are neither used nor changed.
        return gen.buildTerrain(new ChunkAccess(pos, 0, 320), Blender.empty(), new RandomState(seed), new StructureManager(),
                new BiomeManager(), null, Set.of()).join();
    }

    @Test
    void theSameSeedGivesTheSameBlocksAndEmptyChunksStayAir() {
        ServerLevel l = Start.get().lorlatra();
        ChunkGenerator gen = l.getChunkSource().getGenerator();
        // Two builds of the same chunk with the same seed; their block states are compared by
        // identity, which works because each state is one shared object.
        ChunkAccess a = terrain(gen, new ChunkPos(0, 0), l.getSeed()), b = terrain(gen, new ChunkPos(0, 0), l.getSeed());
        int cx = 40;
        while (!Archipelago.get(l.getSeed()).piecesForChunk(cx, 40).isEmpty()) cx++;
        ChunkAccess empty = terrain(gen, new ChunkPos(cx, 40), l.getSeed());
        int solid = 0;
        for (int y = 0; y < 320; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            assertSame(a.getBlockState(new BlockPos(x, y, z)), b.getBlockState(new BlockPos(x, y, z)));
            if (!a.getBlockState(new BlockPos(x, y, z)).isAir()) solid++;
            // The empty chunk is indexed in world coordinates: chunk z 40 starts at block z 640,
            // and e.g. cx 43 starts at block x 688.
            assertTrue(empty.getBlockState(new BlockPos((cx << 4) + x, y, 640 + z)).isAir());
        }
        // More than 1000 solid blocks in chunk (0, 0) show that the comparison above was not only
        // air against air.
        assertTrue(solid > 1000);
    }

    @Test
    void heightColumnAndDebugLineAnswerFromTheIslands() {
        ServerLevel l = visit(new BlockPos(2, 97, 0));
        ChunkGenerator gen = l.getChunkSource().getGenerator();
        RandomState rs = l.getChunkSource().randomState();
        // 97 is the first air block above the landing floor at y 96; 0 is the answer where no
        // island stands.
        assertEquals(97, gen.getBaseHeight(2, 0, Heightmap.Types.WORLD_SURFACE_WG, l, rs));
        assertEquals(0, gen.getBaseHeight(5000, 5000, Heightmap.Types.WORLD_SURFACE_WG, l, rs));
        NoiseColumn column = gen.getBaseColumn(2, 0, l, rs);
        // The generator's column gives the same block state that the loaded level holds.
        assertSame(l.getBlockState(new BlockPos(2, 96, 0)), column.getBlock(96));
        assertTrue(column.getBlock(97).isAir());

        List<String> lines = new ArrayList<>();
        gen.addDebugScreenInfo(lines, rs, new BlockPos(2, 97, 0), new SamplerContext());
        gen.addDebugScreenInfo(lines, rs, new BlockPos(5000, 97, 5000), new SamplerContext());
        // Only the landing point adds a debug line; the far point adds none.
        assertEquals(List.of("Lorlatra: landing"), lines);
    }

    @Test
    void chestsStandWhereDecorationPutsThem() {
        ServerLevel l = Start.get().lorlatra();
        Archipelago arch = Archipelago.get(l.getSeed());
        ChestBlockEntity shrine = null;
        for (String isle : List.of("landing", "meadow", "terraces", "hollow", "tallwater", "highmost")) {
            // Every special of each hero island's volume is scanned, and any special that is not a
            // chest is skipped.
            for (Vol.Special s : arch.volOf(arch.hero(isle)).specials) {
                if (s.kind() != Vol.Kind.CHEST) continue;
                BlockPos at = new BlockPos(s.x(), s.y(), s.z());
                visit(at);
                var state = l.getBlockState(at);
                // The special's facing is a 2D data value that must match the placed chest's
                // FACING; the island name is the failure message.
                assertEquals(Direction.from2DDataValue(s.facing()), state.getValue(ChestBlock.FACING), isle);
                ChestBlockEntity chest = (ChestBlockEntity) l.getBlockEntity(at);
                // The chest's loot table is the special's argument in the lorlatra namespace.
                assertEquals("lorlatra:" + s.arg(), chest.getLootTable().identifier().toString());
                if (s.arg().equals("chests/meadow_shrine")) shrine = chest;
            }
        }
        // The meadow shrine chest must have been met in the loop, or this throws; its loot is
        // rolled for the visitor.
        shrine.unpackLootTable(visitor);
        boolean mouthpiece = false;
        for (int i = 0; i < shrine.getContainerSize(); i++) mouthpiece |= shrine.getItem(i).is(EItems.HORN_MOUTHPIECE);
        assertTrue(mouthpiece);
        // Once the loot is rolled the table is cleared, so it cannot roll again.
        assertNull(shrine.getLootTable());
    }

    /** Of a two-wide waterfall, the column that falls clear to its floor is recorded and the one that lands on stone is not. */
    @Test
    void aWaterfallThatFallsClearIsRecorded() {
        // The result is unused; the call only makes sure the host is up before the palette blocks
        // are used.
        Start.get();
        Vol v = new Vol(0, 10, 0, 1, 40, 0);
        // Stone in column x 1, so that column's water lands on it, while column 0 reaches the
        // floor at y 12.
        v.set(1, 20, 0, Pal.STONE);
        Kit.fall(v, 0, 0, 30, 12, 0, 1, 2);
        assertEquals(1, v.falls.size());
        assertEquals(0, v.falls.get(0)[0]);
        // The clear column is written as falling water down to the floor.
        assertEquals(Pal.WATER_FALL, v.get(0, 12, 0));
    }
}
