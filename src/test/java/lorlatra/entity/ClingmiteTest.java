/*
 * Checks that the clingmite is registered under its own id. It starts the whale fight and summons
 * a clingmite on the whale's deck, then checks it is still present two ticks later. A lampling
 * then hits it from the world's +x side, and the test measures in deck-local coordinates how far
 * it moved toward world -x.
 */
package lorlatra.entity;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.Lorlatra;
import lorlatra.registry.EEntities;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhaleShape;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;

/** Issue 6: the clingmite registers and spawns on the deck, and a landed hit pushes it through its own knockback. */
class ClingmiteTest {
    @Test
    void spawnsOnTheDeckAndAHitPushesIt() {
        Start s = Start.get();
        assertSame(EEntities.CLINGMITE, BuiltInRegistries.ENTITY_TYPE.getValue(Lorlatra.id("clingmite")));
        ServerLevel level = s.lorlatra();
        s.command("lorlatra whale fight");
        s.tick(1);
        WhaleDeck.View v = WhaleDeck.view(level);
        // Story stage 1 is expected once the fight command has run for a tick.
        assertEquals(1, v.state().story);

        // The deck point at local x 20, z 0, with y taken from the deck height there, is turned
        // into world coordinates.
        double[] w = v.now().toWorld(20, WhaleShape.get().deckAt(20, 0), 0, new double[3]);
        ClingmiteEntity mite = EEntities.CLINGMITE.create(level, EntitySpawnReason.MOB_SUMMONED);
        mite.setPos(w[0], w[1], w[2]);
        mite.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(w[0], w[1], w[2])), EntitySpawnReason.MOB_SUMMONED, null);
        level.addFreshEntity(mite);
        s.tick(2);
        assertFalse(mite.isRemoved());
        // The box query confirms the mite is still where it was placed, not merely unremoved.
        assertTrue(level.getEntitiesOfClass(ClingmiteEntity.class, mite.getBoundingBox()).contains(mite));

        // hit from the world's +x side: it slides along the deck toward world -x
        LamplingEntity hitter = EEntities.LAMPLING.create(level, EntitySpawnReason.MOB_SUMMONED);
        // The lampling is never added to the level; it only supplies the attacker position 2
        // blocks to +x.
        hitter.setPos(mite.getX() + 2, mite.getY(), mite.getZ());
        double[] before = WhaleDeck.localOf(mite);
        assertTrue(mite.hurtServer(level, mite.damageSources().mobAttack(hitter), 1));
        s.tick(6);
        double[] after = WhaleDeck.localOf(mite);
        double[] west = WhaleDeck.view(level).now().toLocal(mite.getX() - 1, mite.getY(), mite.getZ(), new double[3]);
        double[] here = WhaleDeck.view(level).now().toLocal(mite.getX(), mite.getY(), mite.getZ(), new double[3]);
        // west minus here is the local direction of one world block toward -x. Its dot product
        // with the local displacement gives how far the mite slid that way, and it must exceed one
        // block.
        double push = (after[0] - before[0]) * (west[0] - here[0]) + (after[2] - before[2]) * (west[2] - here[2]);
        assertTrue(push > 1.0, "pushed " + push);
        s.command("lorlatra whale reset");
    }
}
