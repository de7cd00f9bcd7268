package lorlatra.client.fx;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.Flecks;
import lorlatra.client.render.FxDraws;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 A faint mist bow at a fixed spot: one upright quad spanning across the sun's
 direction, seen when the sun is behind the viewer, with pale flecks drifting
 near it. Night and distance fade it out.
 */
public final class Mistbow {

    // where the bow stands
    private static final double X = -294.5, Y = 139, Z = -43.5;
    private static final float RADIUS = 19f;

    private Mistbow() {
    }

    /**
     Spawns drifting flecks near the bow.
     */
    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        // Flecks are spawned only within 150 blocks of the bow.
        if (p == null || !Atmosphere.active
                || p.distanceToSqr(X, Y, Z) > 150 * 150.0) {
            return;
        }
        Random r = Flecks.RANDOM;
        // pale flecks drifting up
        for (int i = 0; i < 3; i++) {
            // The spawn box runs x -2..+3, y +4..+12 and z -4..+4 around the spot.
            Flecks.add(Flecks.SOLID,
                    X - 2 + r.nextFloat() * 5, Y + 4 + r.nextFloat() * 8,
                    Z - 4 + r.nextFloat() * 8,
                    0.01f + r.nextFloat() * 0.03f, 0.01f + r.nextFloat() * 0.03f,
                    (r.nextFloat() - 0.5f) * 0.04f,
                    50 + r.nextInt(40), 0.1f + r.nextFloat() * 0.16f,
                    0.94f, 0.98f, 1f, 0.34f, 0.0004f, 0.985f);
        }
    }

    /**
     Draws the bow, faded by daylight, the angle to the sun and distance.
     */
    public static void frame() {
        // A night value of about 0.59 or more hides the bow fully.
        float day = 1f - Mth.clamp(Atmosphere.night * 1.7f, 0f, 1f);
        if (day <= 0.01f) {
            return;
        }
        double dx = X - Atmosphere.camera.x, dy = Y - Atmosphere.camera.y, dz = Z - Atmosphere.camera.z;
        double flat = Math.hypot(dx, dz);
        double dist = Math.sqrt(flat * flat + dy * dy);
        // Under 1 block of ground distance, the division for behind below would blow up.
        if (dist > 300 || flat < 1) {
            return;
        }
        // the sun's direction in the ground plane gives the bow a stable axis
        float sx = Atmosphere.sunDir.x, sz = Atmosphere.sunDir.z;
        float sl = (float) Math.hypot(sx, sz);
        // A sun near straight up or down has no usable ground direction.
        if (sl < 0.05f) {
            return;
        }
        sx /= sl;
        sz /= sl;
        // This is the cosine between the direction to the bow and the direction away from the sun:
        // 1 when the sun is straight behind the viewer.
        float behind = (float) (-(dx * sx + dz * sz) / flat);
        // Fully visible within 170 blocks, gone by 300, which matches the cut above.
        float seen = Atmosphere.smoothstep(0.1f, 0.55f, behind) * day
                * (1f - Atmosphere.smoothstep(170, 300, (float) dist));
        if (seen <= 0.01f) {
            return;
        }
        // the quad stands upright, spanning across the sun's direction
        float px = -sz * RADIUS, pz = sx * RADIUS;
        // Coordinates relative to the camera.
        float cx = (float) dx, cy = (float) dy, cz = (float) dz;
        // The distance from the camera to the quad's plane, whose normal is the sun direction. It
        // is 0 within 1.5 blocks and full from 7.
        float off = (float) Math.abs(dx * sx + dz * sz);
        // fade out as the camera nears the bow's plane
        float clear = Atmosphere.smoothstep(1.5f, 7f, off);
        FxDraws.quad(true, cx - px, cy, cz - pz, cx + px, cy, cz + pz,
                cx + px, cy + RADIUS, cz + pz, cx - px, cy + RADIUS, cz - pz,
                -1, 0, 1, 1, 1,
                1, 1, 0.4f * seen * clear, FxDraws.RAINBOW, 0);
    }
}
