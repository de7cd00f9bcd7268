/*
 * Lays a 25 by 25 patch of skyturf at y 99 around x 1000 and drops a lampling onto it. Through the
 * sound trace, it checks the lampling's step sound while it roams and its happy sound once a
 * player stands close by.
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Issue 6: a lampling wanders and looks about on the ground, with its sounds. */
class LamplingTest {
    @Test
    void wandersAndLooksAboutWithItsSounds() {
        Start s = Start.get();
        ServerLevel level = s.server.overworld();
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
            level.setBlock(new BlockPos(1000 + x, 99, z), EBlocks.SKYTURF.defaultBlockState(), 3);
        }
        LamplingEntity l = EEntities.LAMPLING.create(level, EntitySpawnReason.NATURAL);
        l.snapTo(1000.5, 102, 0.5, 0, 0);
        level.addFreshEntity(l);
        Trace.clear();

        s.tick(40);
        // it fell onto the turf and stands on it
        assertTrue(l.onGround());
        // The top of the turf is at y 100, so standing exactly there means the lampling is resting
        // on it.
        assertEquals(100.0, l.getY(), 1e-6);
        Vec3 start = l.position();
        float head = l.yHeadRot;
        boolean looked = false;
        // The loop ends once the lampling has moved at least 2 blocks and turned its head; the
        // 3000-tick cap makes a stuck run fail instead of hanging.
        for (int t = 0; t < 3000 && (l.position().distanceTo(start) < 2 || !looked); t++) {
            s.tick(1);
            looked |= l.yHeadRot != head;
        }
        assertTrue(l.position().distanceTo(start) >= 2, "it wandered");
        assertTrue(looked, "it looked about");
        // Still at y 100 after roaming means it never walked off the patch or climbed.
        assertEquals(100.0, l.getY(), 1e-6);
        assertTrue(Trace.lines("sound").stream().anyMatch(x -> x.startsWith("lorlatra:entity.lampling.step ")));

        // a player close by gets a happy chirp
        var player = s.join("Lamplighter");
        for (int t = 0; t < 20; t++) {
            // Teleporting every tick holds the player 1 block east of the lampling for all 20
            // ticks, wherever it steps.
            player.teleportTo(level, l.getX() + 1, 100, l.getZ(), Set.of(), 0, 0, false);
            s.tick(1);
        }
        assertTrue(Trace.lines("sound").stream().anyMatch(x -> x.startsWith("lorlatra:entity.lampling.happy ")));
    }
}
