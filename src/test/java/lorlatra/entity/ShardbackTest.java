/*
 * Sets two shardbacks on a hollowrock floor: one 2.5 blocks from a joined player and one 12.5
 * blocks away. Sprinting for 6 ticks must curl only the near one. A hit on the uncurled far one
 * measures the full damage and curls it. The same hit on the curled near one must deal 15 percent
 * of that and cost the player 2 health. Once the player moves off, the near one must uncurl.
 */
package lorlatra.entity;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import host.Trace;
import java.util.Set;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;

/** Issue 6: a shardback curls at a sprinting player or a hit, shrugs off hits curled, reflects them, and uncurls alone. */
class ShardbackTest {
    private static ShardbackEntity put(ServerLevel level, double x) {
        ShardbackEntity b = EEntities.SHARDBACK.create(level, EntitySpawnReason.NATURAL);
        b.snapTo(x, 100, 0.5, 0, 0);
        level.addFreshEntity(b);
        return b;
    }

    @Test
    void curlsShrugsOffAndReflects() {
        Start s = Start.get();
        ServerLevel level = s.server.overworld();
        for (int x = -16; x <= 16; x++) for (int z = -8; z <= 8; z++) {
            level.setBlock(new BlockPos(2000 + x, 99, z), EBlocks.HOLLOWROCK.defaultBlockState(), 3);
        }
        ServerPlayer p = s.join("Beetler");
        p.teleportTo(level, 2003, 100, 0.5, Set.of(), 0, 0, false);
        // The player stands at x 2003, so the near beetle at 2000.5 is 2.5 blocks away and the far
        // one at 1990.5 is 12.5.
        ShardbackEntity near = put(level, 2000.5), far = put(level, 1990.5);
        Trace.clear();

        // a sprinting player within 3.2 blocks curls it; curled it stops
        p.setSprinting(true);
        s.tick(6);
        p.setSprinting(false);
        assertTrue(near.curled());
        assertFalse(far.curled());
        assertTrue(Trace.lines("sound").stream().anyMatch(l -> l.startsWith("lorlatra:entity.shardback.curl ")));
        // Curled, its horizontal motion is exactly zero.
        assertEquals(0, near.getDeltaMovement().horizontalDistance());

        // an uncurled beetle takes a hit in full and curls from it
        float farBefore = far.getHealth();
        assertTrue(far.hurtServer(level, far.damageSources().mobAttack(p), 10));
        // The far beetle's loss from an uncurled hit of 10 becomes the baseline for the curled
        // case.
        float full = farBefore - far.getHealth();
        assertTrue(far.curled());
        // The player keeps full health, so an uncurled hit strikes nothing back.
        assertEquals(20, p.getHealth());

        // curled, it takes 15% and strikes the attacker back for 2 with the chime
        float before = near.getHealth();
        assertTrue(near.hurtServer(level, near.damageSources().mobAttack(p), 10));
        // For example, if the full hit took 10, the curled one takes 1.5, and the player drops
        // from 20 to 18.
        assertEquals(full * 0.15f, before - near.getHealth(), 1e-4);
        assertEquals(18, p.getHealth());
        assertTrue(Trace.lines("sound").stream().anyMatch(l -> l.startsWith("lorlatra:block.crystal.chime ")));

        // with no player near it uncurls once its time is up
        p.teleportTo(level, 2000.5, 100, 7.5, Set.of(), 0, 0, false);
        // The player now stands 7 blocks off in z, and 170 ticks are allowed for the curl to run
        // out.
        s.tick(170);
        assertFalse(near.curled());
    }
}
