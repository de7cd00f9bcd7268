/*
 * Keeps up to 6000 particles in parallel static arrays, where index i in every array describes the
 * same particle and only indices 0 to count-1 are live. add writes one particle, and burst calls
 * add n times with randomised direction, speed, lifetime, size and shade. Once per game tick, tick
 * ages each particle, removes expired ones and integrates gravity, drag and sway, first saving the
 * old position into xo, yo and zo. Each frame, draw blends those two positions by partialTick
 * relative to the camera and sends one or two sprites per particle to FxDraws according to its
 * kind. All state is static and shared.
 */
package lorlatra.client.render;

import java.util.Random;

/**
 * Pooled particles, interpolated between ticks and drawn as sprites through
 * FxDraws. Each gets its look from color, alpha, size and motion. Kinds: LIGHT,
 * SOLID, TWINKLE, PETAL, FLASH.
 *
 * The pool is struct-of-arrays; expired particles are swap-removed.
 */
public final class Flecks {
    /**
     * Hard cap; add silently ignores particles once it is reached.
     */
    private static final int MAX = 6000;
    /**
     * Current position, with the xo, yo and zo arrays holding the position from the previous tick
     * for interpolation.
     */
    private static final double[] x = new double[MAX], y = new double[MAX], z = new double[MAX];
    private static final double[] xo = new double[MAX], yo = new double[MAX], zo = new double[MAX];
    private static final float[] vx = new float[MAX], vy = new float[MAX], vz = new float[MAX];
    private static final float[] gravity = new float[MAX], drag = new float[MAX];
    private static final float[] size = new float[MAX];
    private static final float[] r = new float[MAX], g = new float[MAX], b = new float[MAX];
    private static final float[] alpha = new float[MAX];
    private static final float[] sway = new float[MAX];
    /**
     * life is the lifetime in ticks and age counts up from 0 to it.
     */
    private static final int[] life = new int[MAX], age = new int[MAX];
    private static final byte[] kind = new byte[MAX];
    private static int count = 0;

    /**
     * Fixed seed 7, so the random sequence is the same at each start.
     */
    public static final Random RANDOM = new Random(7L);

    public static int count() {
        return count;
    }

    public static final byte LIGHT = 0, SOLID = 1, TWINKLE = 2, PETAL = 3, FLASH = 4;

    private Flecks() {}

    /**
     * Only resets the count; stale array contents are overwritten by later add calls.
     */
    public static void clear() {
        count = 0;
    }

    public static void add(final byte k, final double px, final double py, final double pz,
            final float mx, final float my, final float mz, final int lifetime, final float half,
            final float cr, final float cg, final float cb, final float a, final float grav, final float dragPerTick) {
        if (count >= MAX) return;
        final int i = count++;
        kind[i] = k;
        // Setting the previous position equal to the current one stops a new particle from
        // streaking in from an old slot's position on its first frame.
        xo[i] = x[i] = px; yo[i] = y[i] = py; zo[i] = z[i] = pz;
        vx[i] = mx; vy[i] = my; vz[i] = mz;
        life[i] = lifetime; age[i] = 0;
        size[i] = half;
        r[i] = cr; g[i] = cg; b[i] = cb;
        alpha[i] = a;
        gravity[i] = grav; drag[i] = dragPerTick;
        // Random phase in [0, 6.28) that desynchronises sway, twinkle and turning.
        sway[i] = RANDOM.nextFloat() * 6.28f;
    }

    /** Radial burst around a point: a shell biased upward, scattering outward
     * with per-particle speed, size and shade. */
    public static void burst(final byte k, final double px, final double py, final double pz,
            final int n, final float speed, final float up, final int lifetime, final float half,
            final float cr, final float cg, final float cb, final float grav) {
        // An n of zero or less adds nothing.
        for (int i = 0; i < n; i++) {
            final float a = RANDOM.nextFloat() * 6.2832f;
            // Elevation from slightly below horizontal to steeply upward.
            final float e = RANDOM.nextFloat() * 1.3f - 0.25f;
            // Speed ranges from 35% to 100% of the given speed.
            final float s = speed * (0.35f + RANDOM.nextFloat() * 0.65f);
            final float cosE = (float) Math.cos(e);
            // Shade scale from 0.75 to 1.25, with each channel capped at 1; for example, 0.9 × 1.2
            // = 1.08 becomes 1.
            final float vtone = 0.75f + RANDOM.nextFloat() * 0.5f;
            // Horizontal velocity is scaled by cos(e), and up is added to the vertical part.
            // Lifetime 40 yields 20 + nextInt(21), which is 20 to 40. A lifetime below -1 makes
            // the nextInt bound non-positive, so it throws. Drag is fixed at 0.96 per tick.
            add(k, px, py, pz,
                    (float) Math.cos(a) * cosE * s,
                    (float) Math.sin(e) * s + up,
                    (float) Math.sin(a) * cosE * s,
                    lifetime / 2 + RANDOM.nextInt(lifetime / 2 + 1),
                    half * (0.6f + RANDOM.nextFloat() * 0.8f),
                    Math.min(1f, cr * vtone), Math.min(1f, cg * vtone), Math.min(1f, cb * vtone),
                    1.0f, grav, 0.96f);
        }
    }

    /** Advance one tick. windX/windZ push petals and twinkles sideways. */
    public static void tick(final float windX, final float windZ) {
        for (int i = 0; i < count; i++) {
            age[i]++;
            // A life of 1 expires on its first tick, before it ever moves.
            if (age[i] >= life[i]) {
                // Swap-remove.
                final int last = --count;
                kind[i] = kind[last];
                x[i] = x[last]; y[i] = y[last]; z[i] = z[last];
                xo[i] = xo[last]; yo[i] = yo[last]; zo[i] = zo[last];
                vx[i] = vx[last]; vy[i] = vy[last]; vz[i] = vz[last];
                gravity[i] = gravity[last]; drag[i] = drag[last];
                size[i] = size[last];
                r[i] = r[last]; g[i] = g[last]; b[i] = b[last];
                alpha[i] = alpha[last];
                sway[i] = sway[last]; life[i] = life[last]; age[i] = age[last];
                // Re-visits slot i, which now holds the former last particle, so that particle
                // still ticks this round.
                i--;
                continue;
            }
            // Saves the previous position before moving, which gives draw its interpolation pair.
            xo[i] = x[i]; yo[i] = y[i]; zo[i] = z[i];
            // Gravity is applied before drag, so drag also damps the velocity gravity just added.
            vy[i] -= gravity[i];
            vx[i] *= drag[i]; vy[i] *= drag[i]; vz[i] *= drag[i];
            float sx = 0f, sz = 0f;
            // Petals and twinkles dance on the breeze — a per-particle phase
            // keeps the field from moving as one sheet.
            if (kind[i] == PETAL || kind[i] == TWINKLE) {
                // The sway and wind offsets move only the position and are never stored in
                // velocity, so wind does not build up speed over time.
                final float t = age[i] * 0.11f + sway[i];
                sx = (float) Math.sin(t) * 0.02f + windX;
                sz = (float) Math.cos(t * 0.8f) * 0.02f + windZ;
            }
            x[i] += vx[i] + sx;
            y[i] += vy[i];
            z[i] += vz[i] + sz;
        }
    }

    public static void draw(final float partialTick) {
        // Subtracting the camera while still in double keeps precision before the values are cast
        // to float.
        final double cx = Atmosphere.camera.x, cy = Atmosphere.camera.y, cz = Atmosphere.camera.z;
        for (int i = 0; i < count; i++) {
            final float px = (float) (xo[i] + (x[i] - xo[i]) * partialTick - cx);
            final float py = (float) (yo[i] + (y[i] - yo[i]) * partialTick - cy);
            final float pz = (float) (zo[i] + (z[i] - zo[i]) * partialTick - cz);
            // Life fraction; for example, age 10, partialTick 0.5 and life 50 give 0.21.
            final float t = (age[i] + partialTick) / life[i];
            // Fade in fast, hold, fade out the tail.
            final float fade = t < 0.12f ? t / 0.12f : t > 0.7f ? (1f - t) / 0.3f : 1f;
            final float a = alpha[i] * fade;
            final float s = size[i];
            // LIGHT and any unknown kind fall through to the default plain sprite. SOLID and PETAL
            // pass true as the first argument, and the others pass false.
            switch (kind[i]) {
                case SOLID -> FxDraws.sprite(true, px, py, pz, s, r[i], g[i], b[i], a, FxDraws.PLAIN, 0f);
                case TWINKLE -> {
                    // Per-particle phase keeps the flicker out of sync.
                    final float tw = 0.45f + 0.55f * (float) Math.sin(age[i] * 0.23f + sway[i] * 3f);
                    FxDraws.sprite(false, px, py, pz, s, r[i], g[i], b[i], a * Math.max(0f, tw), FxDraws.PLAIN, 0f);
                    // A faint wider haze around the point.
                    FxDraws.sprite(false, px, py, pz, s * 3.5f, r[i], g[i], b[i], a * Math.max(0f, tw) * 0.35f, FxDraws.GLOW, 0f);
                }
                case PETAL -> {
                    // Scaling with |sin| makes the flake seem to turn; edge-on it
                    // shrinks to a sliver.
                    final float turn = 0.35f + 0.65f * Math.abs((float) Math.sin(age[i] * 0.21f + sway[i]));
                    FxDraws.sprite(true, px, py, pz, s * turn, r[i], g[i], b[i], a, FxDraws.PLAIN, 0f);
                }
                case FLASH -> FxDraws.sprite(false, px, py, pz, s, r[i], g[i], b[i], a, FxDraws.GLOW, 0f);
                default -> FxDraws.sprite(false, px, py, pz, s, r[i], g[i], b[i], a, FxDraws.PLAIN, 0f);
            }
        }
    }
}
