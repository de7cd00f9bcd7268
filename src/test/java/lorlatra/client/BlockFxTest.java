/*
 * Drives the display ticks of six blocks a hundred times each against the client level and counts
 * the particles recorded in Flecks. It then runs the fall-mist hook once. Flecks is cleared before
 * each block, so no count carries over from the block before.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import lorlatra.client.render.Flecks;
import lorlatra.registry.EBlocks;
import lorlatra.util.Hooks;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

class BlockFxTest {
    @Test
    void theBlocksDisplayTicksBecomeFlecks() {
        Play.inOverworld();
        var level = Play.mc().level;
        BlockPos pos = new BlockPos(3, 65, 3);
        // A fixed seed makes the chance rolls repeat the same way on every run, so the count
        // bounds below hold each time.
        RandomSource random = RandomSource.create(5L);
        for (Block b : new Block[]{EBlocks.SKY_LANTERN, EBlocks.CLINGROT, EBlocks.GLOWCAP, EBlocks.GLOWSHARD_CLUSTER,
                EBlocks.VIOLET_GLOWSHARD_CLUSTER, EBlocks.LORLATRA_PORTAL}) {
            Flecks.clear();
            // each effect comes only on some display ticks: one in three to one in nine
            for (int i = 0; i < 100; i++) b.animateTick(b.defaultBlockState(), level, pos, random);
            // At odds from one in three to one in nine over 100 ticks, about 11 to 33 rolls
            // succeed, which sits well inside the open range 3 to 50.
            assertTrue(Flecks.count() > 3 && Flecks.count() < 50, b + " gave " + Flecks.count());
        }
        // the fall mist has no chance roll: two flecks each time Ambience finds a drip
        Flecks.clear();
        Hooks.fallMist.run(level, pos, level.getBlockState(pos), random);
        assertEquals(2, Flecks.count());
    }
}
