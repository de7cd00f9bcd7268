/*
 * Spawns a driftray far from the other tests, lets it fly 100 ticks, and reads its anchor through
 * a map-backed ValueOutput that keeps only the doubles and booleans it writes. It checks that the
 * ray circles near its anchor, and that a hit from the west moves the anchor 30 east and 8 up with
 * the ray following. A fresh ray loaded from the captured map must get back the position and
 * anchor. A second test checks that a ceiling cannot lift the anchor past 270.
 */
package lorlatra.entity;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.HashMap;
import java.util.Map;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Issue 6: a driftray circles its anchor in open air, darts 30 blocks away when hit, and keeps its anchor in its save. */
class DriftrayTest {
    private static Map<String, Object> save(DriftrayEntity ray) {
        Map<String, Object> m = new HashMap<>();
        // Only putDouble and putBoolean are overridden, so only double and boolean values reach
        // the map, which is all these checks read.
        ray.saveWithoutId(new ValueOutput() {
            public void putDouble(String k, double v) { m.put(k, v); }
            public void putBoolean(String k, boolean v) { m.put(k, v); }
        });
        return m;
    }

    @Test
    void circlesDartsAndKeepsItsAnchor() {
        Start s = Start.get();
        ServerLevel level = s.server.overworld();
        DriftrayEntity ray = EEntities.DRIFTRAY.create(level, EntitySpawnReason.NATURAL);
        ray.snapTo(-3000, 150, 0, 0, 0);
        level.addFreshEntity(ray);
        s.tick(100);

        // it circles its anchor in the air: moving, no falling, about its anchor's height
        Map<String, Object> first = save(ray);
        // The casts throw if an anchor key is absent, so a missing anchor fails here rather than
        // later.
        Vec3 anchor = new Vec3((double) first.get("AnchorX"), (double) first.get("AnchorY"), (double) first.get("AnchorZ"));
        assertEquals(true, first.get("Anchored"));
        assertEquals(150, anchor.y, 1e-9);
        assertTrue(ray.getDeltaMovement().horizontalDistance() > 0.1);
        // The ray must stay within 6 blocks of height 150 and, horizontally, within 23 blocks of
        // its anchor.
        assertEquals(150, ray.getY(), 6);
        assertTrue(Math.hypot(ray.getX() - anchor.x, ray.getZ() - anchor.z) < 23);

        // hit by a creature to its west, it re-anchors 30 blocks east and 8 up, and bolts there
        LamplingEntity hitter = EEntities.LAMPLING.create(level, EntitySpawnReason.MOB_SUMMONED);
        // The hitter stands 4 blocks west and is never added to the level; it only supplies the
        // direction of the hit.
        hitter.setPos(ray.getX() - 4, ray.getY(), ray.getZ());
        Vec3 hitAt = ray.position();
        assertTrue(ray.hurtServer(level, ray.damageSources().mobAttack(hitter), 1));
        Map<String, Object> fled = save(ray);
        // The new anchor must be within 0.5 of the hit x plus 30, and exactly 8 above the hit
        // height.
        assertEquals(hitAt.x + 30, (double) fled.get("AnchorX"), 0.5);
        assertEquals(hitAt.y + 8, (double) fled.get("AnchorY"), 1e-6);
        s.tick(60);
        // Sixty ticks later the ray must be more than 15 blocks east of where it was hit.
        assertTrue(ray.getX() - hitAt.x > 15, "darted away: " + (ray.getX() - hitAt.x));

        // a fresh ray loaded from the save has the anchor
        DriftrayEntity loaded = EEntities.DRIFTRAY.create(level, EntitySpawnReason.LOAD);
        Map<String, Object> m = save(ray);
        // The input reads from the same map, falling back to the caller's default for any absent
        // key.
        loaded.load(new ValueInput() {
            public double getDoubleOr(String k, double d) { return (double) m.getOrDefault(k, d); }
            public boolean getBooleanOr(String k, boolean d) { return (boolean) m.getOrDefault(k, d); }
        });
        assertEquals(ray.position(), loaded.position());
        assertEquals(m.get("AnchorX"), save(loaded).get("AnchorX"));
        assertEquals(m.get("AnchorZ"), save(loaded).get("AnchorZ"));
        assertEquals(true, save(loaded).get("Anchored"));
    }

    /** Pressed against a ceiling as it bobs, its anchor is lifted no higher than the 270 cap. */
    @Test
    void aCeilingLiftsTheAnchorNoHigherThanTheCap() {
        Start s = Start.get();
        ServerLevel level = s.server.overworld();
        // Fills a 91 by 91 slab of driftstone at y 267 around x -3500, z 0; the ray starts at 266,
        // just beneath it.
        for (int x = -3545; x <= -3455; x++)
            for (int z = -45; z <= 45; z++) level.setBlock(new BlockPos(x, 267, z), EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        DriftrayEntity ray = EEntities.DRIFTRAY.create(level, EntitySpawnReason.NATURAL);
        ray.snapTo(-3500, 266, 0, 0, 0);
        level.addFreshEntity(ray);
        // Five hundred ticks give the ray time to bob against the ceiling repeatedly.
        s.tick(500);
        assertTrue((double) save(ray).get("AnchorY") <= 270, "anchor at " + save(ray).get("AnchorY"));
    }
}
