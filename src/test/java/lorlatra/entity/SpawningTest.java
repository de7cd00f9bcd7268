/*
 * Uses the seeded archipelago to find wild islands near x -2600, z 2600 within 900 blocks, then
 * teleports one shared joined player there in Lorlatra. Generated spawn points must hold a
 * lampling for kind 0 and a shardback for kind 2. Natural spawning around a player held in place
 * must produce lampling groups and driftrays within their caps and in valid spots. Direct spawner
 * calls must produce shardbacks under a hollowrock roof but none under leaves.
 */
package lorlatra.entity;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import lorlatra.registry.EBlocks;
import lorlatra.registry.ETags;
import lorlatra.server.Spawner;
import lorlatra.world.gen.Archipelago;
import lorlatra.world.gen.Piece;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Issue 6: creatures spawn at the points world generation lays, and naturally around a player in Lorlatra. */
class SpawningTest {
    /**
     * The player is joined on the first visit and reused by every later test, since it is static.
     */
    private static ServerPlayer ranger;

    /** A wild island's spawn point of the kind, far from where other tests go. */
    private static int[] point(int kind) {
        Archipelago a = Archipelago.get(Start.SEED);
        for (Piece p : a.wildNear(-2600, 2600, 900)) {
            // An entry's first three values are used as block x, y and z, and the fourth is its
            // kind; the first match in iteration order is returned.
            for (int[] s : a.volOf(p).spawns) if (s[3] == kind) return s;
        }
        throw new AssertionError("no spawn point of kind " + kind);
    }

    /** The widest island near there: standing 38 blocks off it on both axes puts it where the spawner looks. */
    private static int[] offIsland() {
        Archipelago a = Archipelago.get(Start.SEED);
        // The island with the largest radius is picked; orElseThrow fails if the search finds no
        // islands at all.
        Piece big = a.wildNear(-2600, 2600, 900).stream().max((p, q) -> Integer.compare(p.radius, q.radius)).orElseThrow();
        return new int[] {big.cx + 38, big.top, big.cz + 38};
    }

    private static ServerLevel visit(int[] at) {
        Start s = Start.get();
        if (ranger == null) ranger = s.join("Ranger");
        // Adding 0.5 centres the player on the block; one tick then lets the level react to the
        // arrival.
        ranger.teleportTo(s.lorlatra(), at[0] + 0.5, at[1], at[2] + 0.5, Set.of(), 0, 0, false);
        s.tick(1);
        return s.lorlatra();
    }

    @Test
    void worldGenerationSpawnsByThePointsKind() {
        int[] lamp = point(0), dark = point(2);
        ServerLevel level = visit(lamp);
        // inflate(1) widens the point's block into a 3 by 3 by 3 box, allowing for small drift of
        // the spawned mob.
        assertFalse(level.getEntitiesOfClass(LamplingEntity.class, new AABB(new BlockPos(lamp[0], lamp[1], lamp[2])).inflate(1)).isEmpty());
        level = visit(dark);
        assertFalse(level.getEntitiesOfClass(ShardbackEntity.class, new AABB(new BlockPos(dark[0], dark[1], dark[2])).inflate(1)).isEmpty());
    }

    @Test
    void naturalSpawnsAroundAPlayerUnderTheirCaps() {
        int[] at = offIsland();
        ServerLevel level = visit(at);
        Set<Entity> seen = new HashSet<>(level.getAllEntities());
        boolean lamps = false, rays = false;
        for (int t = 0; t < 3000 && !(lamps && rays); t++) {
            // Counts are taken before the tick, so they show how many were already near when a new
            // spawn happened; lamplings use an 80-block box and driftrays a larger 110-block one.
            AABB near = ranger.getBoundingBox().inflate(80, 96, 80), sky = ranger.getBoundingBox().inflate(110, 120, 110);
            int lampsNear = level.getEntitiesOfClass(LamplingEntity.class, near).size();
            int raysNear = level.getEntitiesOfClass(DriftrayEntity.class, sky).size();
            // Teleporting back every tick keeps the player at the same spot, so spawns stay
            // centred on it.
            ranger.teleportTo(level, at[0] + 0.5, at[1], at[2] + 0.5, Set.of(), 0, 0, false);
            Start.get().tick(1);
            // new mobs around this player (others elsewhere in the level may be generating chunks)
            List<Entity> fresh = level.getAllEntities().stream().filter(e -> seen.add(e) && e instanceof Mob && sky.contains(e.position())).toList();
            List<LamplingEntity> group = fresh.stream().filter(e -> e instanceof LamplingEntity).map(e -> (LamplingEntity) e).toList();
            if (!group.isEmpty()) {
                lamps = true;
                // The lampling count near the player must have been under 6 before the spawn, and
                // one group holds at most 3.
                assertTrue(lampsNear < 6 && group.size() <= 3, lampsNear + " near, group " + group.size());
                LamplingEntity first = group.get(0);
                // A group spawns at one shared height, at or above 34.
                assertTrue(first.getY() >= 34 && group.stream().allMatch(e -> e.getY() == first.getY()));
                // the group stands around one soil block, spread by a little
                BlockPos c = BlockPos.containing(group.stream().mapToDouble(Entity::getX).average().orElseThrow(), first.getY() - 1,
                        group.stream().mapToDouble(Entity::getZ).average().orElseThrow());
                // The block under the group's average position, or one within 3 blocks of it, must
                // be soil.
                boolean soil = false;
                for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) soil |= level.getBlockState(c.offset(dx, 0, dz)).is(ETags.SOIL);
                assertTrue(soil);
            }
            for (Entity e : fresh) {
                if (e instanceof DriftrayEntity) {
                    rays = true;
                    // A new driftray needs fewer than 3 already near, a height from 52 to 272, and
                    // an air block at its position.
                    assertTrue(raysNear < 3 && e.getY() >= 52 && e.getY() <= 272 && level.getBlockState(e.blockPosition()).isAir());
                }
            }
        }
        assertTrue(lamps && rays, "lamplings " + lamps + ", driftrays " + rays);
    }

    @Test
    void shardbacksTakeStoneOnlyUnderACoverThatShutsTheSky() {
        // The test area sits far from the others, at height 300.
        int[] at = {7000, 300, -7000};
        ServerLevel level = visit(at);
        // The leaves pass runs first, then hollowrock is laid over the same layer, replacing the
        // leaf roof.
        for (Block roof : new Block[] {EBlocks.VERDANT_LEAVES, EBlocks.HOLLOWROCK}) {
            // a hollowrock floor at 296 with two blocks of air over it, under the roof at 299
            for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) {
                level.setBlock(new BlockPos(at[0] + x, 296, at[2] + z), EBlocks.HOLLOWROCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(at[0] + x, 299, at[2] + z), roof.defaultBlockState(), 3);
            }
            for (int i = 0; i < 20; i++) Spawner.tick(level, ranger);
            // The box is one block thick at y 297, the air just above the floor, and spans 48
            // blocks each way.
            List<ShardbackEntity> shards = level.getEntitiesOfClass(ShardbackEntity.class, new AABB(new BlockPos(at[0], 297, at[2])).inflate(48, 0, 48));
            // The leaves pass left none, so every shardback counted here came from the hollowrock
            // pass's 20 calls, and their number must stop at 2.
            if (roof == EBlocks.HOLLOWROCK) assertEquals(2, shards.size(), "one a call, up to the cap");
            else assertTrue(shards.isEmpty(), "leaves let the sky in");
        }
    }
}
