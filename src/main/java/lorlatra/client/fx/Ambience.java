/*
 * Runs once per client tick via tick. It first advances existing particles, then, only when
 * Atmosphere is active and a player and level exist, spawns new ones around the player's eye. It
 * derives the petalfall strength from game time, publishes it to Atmosphere.weather and scales the
 * petal count with it. Other passes are chosen by the player's height, Atmosphere.night and
 * Atmosphere.dusk. Drip mist is delegated to Hooks.fallMist, which BlockFx.init assigns. The last
 * section also changes the local player's own motion, easing a fast fall as it nears the y 26
 * band.
 */
package lorlatra.client.fx;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.Flecks;
import lorlatra.util.Hooks;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client ambient particles — dust, night motes, the petalfall, mist, drips — and the eased
 * fall of the player, run only while the atmosphere is active.
 */
public final class Ambience {
    private Ambience() {}

    /** Petalfall intensity, following a 7200-tick cycle. */
    public static float petals;

    /** Debug override: >=0 pins the petal intensity. */
    public static float petalsOverride = -1;

    /**
     * This is a clamped smoothstep that maps any input to 0..1 with eased ends. For example, 0.25
     * gives 0.15625, 0.5 gives 0.5, and anything at 1 or above gives 1.
     */
    private static float smooth(float u) {
        float t = u < 0 ? 0 : u > 1 ? 1 : u;
        return t * t * (3 - 2 * t);
    }

    private static boolean open(ClientLevel level, double x, double y, double z) {
        // The check samples only the single block containing the point.
        return level.getBlockState(BlockPos.containing(x, y, z)).isAir();
    }

    private static final float WIND_X = 0.018f, WIND_Z = 0.006f;

    public static void tick(Minecraft mc) {
        // This runs before the early return, so existing particles keep moving and ageing even
        // while the atmosphere is off.
        Flecks.tick(WIND_X, WIND_Z);

        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (!Atmosphere.active || player == null || level == null) {
            petals = 0;
            return;
        }

        // petals fade in, hold, and fade out early in each cycle
        long t = level.getGameTime() % 7200;
        // In each 7200-tick cycle the petals ease in over ticks 0 to 240, stay at 1 until 1400,
        // and ease out to 0 by 1700. They then stay off for the remaining 5500 ticks. For example,
        // t 120 gives 0.5, t 1000 gives 1, and t 1550 gives 0.5.
        petals = t < 1700 ? smooth(t / 240f) * (1 - smooth((t - 1400) / 300f)) : 0;
        // The override is applied after the cycle value, so it also reaches Atmosphere.weather.
        if (petalsOverride >= 0) petals = petalsOverride;
        Atmosphere.weather = petals;

        double px = player.getX(), py = player.getEyeY(), pz = player.getZ();
        Random r = Flecks.RANDOM;
        float night = Atmosphere.night;

        // ---- above y 29: night motes or day dust ------------------------------
        if (py > 29) {
            for (int i = 0; i < 2; i++) {
                double x = px + (r.nextFloat() - 0.5) * 36;
                double y = py + r.nextFloat() * 14 - 5;
                double z = pz + (r.nextFloat() - 0.5) * 36;
                // A candidate in a non-air block is dropped rather than moved, so fewer than two
                // may spawn on a tick.
                if (!open(level, x, y, z)) continue;
                if ((x - px) * (x - px) + (z - pz) * (z - pz) < 16) continue; // not right beside the player
                if (night > 0.45f) {
                    // night motes, only where a block lies within six below
                    if (open(level, x, y - 3, z) && open(level, x, y - 6, z)) continue;
                    boolean straggler = r.nextInt(3) == 0;
                    Flecks.add(Flecks.TWINKLE, x, y, z,
                            (r.nextFloat() - 0.5f) * 0.02f, (r.nextFloat() - 0.4f) * 0.01f,
                            (r.nextFloat() - 0.5f) * 0.02f, 90 + r.nextInt(80), 0.032f,
                            straggler ? 0.55f : 0.8f, straggler ? 0.85f : 1.0f, straggler ? 1.0f : 0.55f,
                            0.9f, 0f, 0.99f);
                } else {
                    // floating dust — towards gold at dusk
                    float warm = 0.55f + 0.45f * Atmosphere.dusk;
                    Flecks.add(Flecks.LIGHT, x, y, z,
                            WIND_X + (r.nextFloat() - 0.5f) * 0.01f,
                            -0.004f + (r.nextFloat() - 0.5f) * 0.006f,
                            WIND_Z, 110 + r.nextInt(60), 0.028f + r.nextFloat() * 0.02f,
                            1.0f, 0.8f + 0.1f * (1 - warm), 0.45f + 0.3f * (1 - warm), 0.34f,
                            0f, 1.0f);
                }
            }
        }

        // ---- the petalfall ---------------------------------------------------
        if (petals > 0.02f) {
            // The count is the whole part of petals times 11, plus one more with a probability
            // equal to the fraction. For example, petals 0.5 gives 5, or 6 half the time; petals 1
            // always gives 11.
            int n = (int) (petals * 11) + (r.nextFloat() < (petals * 11) % 1 ? 1 : 0);
            for (int i = 0; i < n; i++) {
                // a third spawn close by, the rest spread wide
                double spread = i % 3 == 0 ? 16 : 52;
                double x = px + (r.nextFloat() - 0.5) * spread;
                double y = py + (i % 3 == 0 ? 2 : 5) + r.nextFloat() * 14;
                double z = pz + (r.nextFloat() - 0.5) * spread;
                if (!open(level, x, y, z)) continue;
                int c = r.nextInt(4);
                // One of four pink-to-cream tints is picked per petal, using the same index c for
                // all three channels.
                float cr = c == 0 ? 1.0f : c == 1 ? 0.98f : c == 2 ? 0.96f : 1.0f;
                float cg = c == 0 ? 0.72f : c == 1 ? 0.84f : c == 2 ? 0.62f : 0.93f;
                float cb = c == 0 ? 0.80f : c == 1 ? 0.90f : c == 2 ? 0.74f : 0.86f;
                Flecks.add(Flecks.PETAL, x, y, z, WIND_X * 4 + (r.nextFloat() - 0.5f) * 0.04f,
                        -0.05f - r.nextFloat() * 0.035f, WIND_Z * 4, 150 + r.nextInt(80),
                        0.045f + r.nextFloat() * 0.055f, cr, cg, cb, 0.95f, 0f, 1.0f);
            }
        }

        // ---- below y 96: mist rising from the y 26.5 band ----------------------
        if (py < 96) {
            for (int i = 0; i < 3; i++) {
                double x = px + (r.nextFloat() - 0.5) * 70;
                double z = pz + (r.nextFloat() - 0.5) * 70;
                // Mist spawns at an absolute height of 26.5 to 29.5, whatever the player's height,
                // within 35 blocks horizontally.
                Flecks.add(Flecks.SOLID, x, 26.5 + r.nextFloat() * 3, z,
                        0.036f, 0.02f + r.nextFloat() * 0.03f, 0.012f, 70 + r.nextInt(60),
                        0.14f + r.nextFloat() * 0.2f, 1.0f, 0.95f - 0.1f * night, 0.9f, 0.55f,
                        -0.0002f, 0.995f);
            }
        }

        // ---- drips: fluid with fluid above and none below --------------------
        for (int i = 0; i < 8; i++) {
            BlockPos q = BlockPos.containing(px + (r.nextFloat() - 0.5) * 48,
                    py + (r.nextFloat() - 0.5) * 40, pz + (r.nextFloat() - 0.5) * 48);
            // A drip site is a fluid block with fluid above and none below, sampled at eight
            // random points in a 48 by 40 by 48 box each tick.
            if (!level.getFluidState(q).isEmpty() && !level.getFluidState(q.above()).isEmpty()
                    && level.getFluidState(q.below()).isEmpty()) {
                BlockState s = level.getBlockState(q);
                Hooks.fallMist.run(level, q, s, level.getRandom());
            }
        }

        // ---- the player's fall near the ground: eased speed ----------------------
        double vy = player.getDeltaMovement().y;
        boolean falling = CameraControl.falling(player);
        double over = player.getY() - 26.0;

        if (falling && over < 46 && !player.isSpectator()) {
            // allowed fall speed, from 0.28 low to 1.4 high
            double bear = -0.28 - 1.12 * Math.max(0, Math.min(1, (over - 6) / 40));
            if (vy < bear) {
                Vec3 m = player.getDeltaMovement();
                // Only speeds beyond the limit are pulled 30 percent of the gap toward it each
                // tick, and horizontal speed loses 3 percent. For example, vy -2 against a limit
                // of -0.84 becomes -1.652.
                player.setDeltaMovement(m.x * 0.97, m.y + (bear - m.y) * 0.3, m.z * 0.97);
            }
            // The air streaks spawn only while the player is above y 16, that is, 26 minus 10.
            if (over > -10) {
                for (int i = 0; i < 3; i++) { // rushing air around the player
                    double a = r.nextFloat() * 6.2832, d = 2.5 + r.nextFloat() * 15;
                    Flecks.add(Flecks.SOLID, px + Math.cos(a) * d, py - 3 - r.nextFloat() * 20,
                            pz + Math.sin(a) * d, WIND_X, 0.03f + r.nextFloat() * 0.05f, WIND_Z,
                            36 + r.nextInt(30), 0.35f + r.nextFloat() * 0.75f, 1.0f,
                            0.95f - 0.1f * night, 0.92f, 0.26f, 0f, 0.99f);
                }
            }
        }

        // ---- a fast fall: streaks rising past the player ----------------------
        if (vy < -0.8 && falling) {
            // The streak count rises with fall speed and is capped at 14. For example, vy -1.0
            // gives 2, and vy -3 gives 14.
            int nb = (int) Math.min(14, (-vy - 0.6) * 6);
            for (int i = 0; i < nb; i++) {
                double a = r.nextFloat() * 6.2832, d = 1.5 + r.nextFloat() * 7;
                // The streaks start below the eye, since vy is negative, and move upward at a
                // quarter of the fall speed, so they appear to rush past.
                Flecks.add(Flecks.LIGHT, px + Math.cos(a) * d,
                        py + vy * (6 + r.nextFloat() * 18), pz + Math.sin(a) * d, 0f,
                        (float) (-vy * 0.25), 0f, 14 + r.nextInt(10), 0.05f + r.nextFloat() * 0.05f,
                        1.0f, 0.97f, 0.92f, 0.5f, 0f, 1.0f);
            }
        }
    }
}
