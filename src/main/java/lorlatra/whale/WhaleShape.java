package lorlatra.whale;

import lorlatra.world.gen.Noise;

import java.util.Arrays;

/**
 * The whale's voxel form: a body grid lying along x (OY is the rig plane, OZ the spine line), with a
 * shell-type grid, a per-cell rotation order, a top deck height map and a separate fin part.
 */
public final class WhaleShape {
    public static final byte NONE = 0, BACK1 = 1, BACK2 = 2, BACK3 = 3, FLANK1 = 4, FLANK2 = 5,
            BELLY = 6, PLEAT = 7, GLOW = 8, EYE = 9, EYE_WHITE = 10, MOSS = 11, TURF = 12,
            BARNACLE = 13, MOUTH = 14, UNDER = 15, EDGE = 16, GLOW2 = 17, PETAL_PINK = 18,
            PETAL_GOLD = 19, SADDLE_WOOD = 20, SADDLE_CLOTH = 21, SCAR = 22, KNOB = 23;

    public static final int LEN = 124;                // shell extent along the spine
    /** Radius multiplier applied to the girth curve and the spine height. */
    public static final double GIRTH_SCALE = 1.2;
    public static final int SX = 140, SY = 56, SZ = 62;
    public static final int OX = 70, OY = 26, OZ = 31;
    public static final double TAIL_X = -64;          // spine x of the tail tip (shell spine spans -64..60)
    public static final float ROOT_X = 8f, ROOT_Z = 0f;   // tail root on the spine
    public static final float BEND_X = -14f;          // deckAt reports no deck below this x

    /** Girth profile (radius) over normalised spine t in [0,1]. */
    private static final double[][] GIRTH = {
            {0, 1.2}, {0.06, 1.8}, {0.15, 3.2}, {0.3, 7.0}, {0.45, 11.0}, {0.6, 13.0},
            {0.75, 13.0}, {0.88, 11.5}, {0.95, 8.5}, {0.985, 5.0}, {1, 0.6}
    };

    public final byte[] body = new byte[SX * SY * SZ];       // index(x,y,z) -> shell type
    public final byte[] rotOrder = new byte[SX * SY * SZ];   // rotation order per cell, 0..255
    /** Top deck height: per (x,z), y-offset of the highest shell cell, or NO_DECK where missing. */
    public final float[] deck = new float[SX * SZ];
    public static final float NO_DECK = -999f;

    public final Part fin;                  // the fin, built as its own part

    public static final class Part {
        public final int sx, sy, sz; public final float ox, oy, oz; public final byte[] grid;
        Part(int sx, int sy, int sz, float ox, float oy, float oz) {
            this.sx = sx; this.sy = sy; this.sz = sz; this.ox = ox; this.oy = oy; this.oz = oz;
            grid = new byte[sx * sy * sz];
        }
        public byte get(int x, int y, int z) {
            // Cells are laid out x fastest, then z, then y, as in the body grid; out-of-range
            // reads give NONE and out-of-range writes are dropped.
            return x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz ? NONE : grid[x + z * sx + y * sx * sz];
        }
        void set(int x, int y, int z, byte c) {
            if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) return;
            grid[x + z * sx + y * sx * sz] = c;
        }
    }

    private static volatile WhaleShape instance;
    public static WhaleShape get() {
        WhaleShape s = instance;
        // The second read under the lock stops two threads from both building; volatile makes the
        // finished arrays visible to threads that skip the lock.
        if (s == null) { synchronized (WhaleShape.class) { s = instance; if (s == null) { s = new WhaleShape(); instance = s; } } }
        return s;
    }

    public static double girth(double t) {
        for (int i = 0; i < GIRTH.length - 1; i++) {
            double[] a = GIRTH[i], b = GIRTH[i + 1];
            if (t <= b[0]) {
                double f = (t - a[0]) / (b[0] - a[0]);
                f = f * f * (3 - 2 * f);                        // smoothstep between the samples
                return (a[1] + (b[1] - a[1]) * f) * GIRTH_SCALE;
            }
        }
        // Reached only for t above 1; 0.72 is the last sample 0.6 times GIRTH_SCALE. t below 0 is
        // not clamped and extrapolates, so callers skip it.
        return 0.72;
    }
    /** Spine height: a gentle arch, dropping past t = 0.85. */
    public static double centreY(double t) { return (1.4 * Math.sin(Math.PI * t) - Math.max(0, t - 0.85) * 8.0) * GIRTH_SCALE; }

    private static int idx(int x, int y, int z) { return x + z * SX + y * SX * SZ; }
    public byte get(int x, int y, int z) {
        return x < 0 || y < 0 || z < 0 || x >= SX || y >= SY || z >= SZ ? NONE : body[idx(x, y, z)];
    }
    private void set(int x, int y, int z, byte c) {
        if (x < 0 || y < 0 || z < 0 || x >= SX || y >= SY || z >= SZ) return;
        body[idx(x, y, z)] = c;
    }
    private int top(int x, int z) { for (int y = SY - 1; y >= 0; y--) if (get(x, y, z) != NONE) return y; return -1; }

    private WhaleShape() {
        Noise n = new Noise(4411);

        for (int x = 0; x < SX; x++) {
            double mx = (x - OX) + 0.5;
            // Worked numbers: x = 6 gives mx = -63.5 and t ≈ 0.004; x = 129 gives mx = 59.5 and t
            // ≈ 0.996. Columns outside stay empty.
            double t = (mx - TAIL_X) / LEN;
            if (t < 0 || t > 1) continue;
            double g = girth(t), yc = centreY(t);
            // Upper half-height narrows past t = 0.8; lower half-height is deeper over the mid-body.
            double hu = g * (t > 0.80 ? 0.85 - 0.23 * Math.min(1, (t - 0.80) / 0.2) : 0.85);
            double hd = g * (t > 0.5 && t < 0.96 ? 1.05 : 0.92);
            for (int y = 0; y < SY; y++) for (int z = 0; z < SZ; z++) {
                double dy = (y - OY) + 0.5 - yc, dz = (z - OZ) + 0.5;
                double h = dy > 0 ? hu : hd;
                // Cross-section: superellipse with exponent 2.4.
                if (Math.pow(Math.abs(dz) / g, 2.4) + Math.pow(Math.abs(dy) / h, 2.4) > 1) continue;
                double v = dy / h;      // -1 bottom .. +1 crown
                double nn = n.fbm2(mx * 0.07, dz * 0.07 + dy * 0.05, 2);
                byte c;
                if (v > 0.32 + nn * 0.2) c = nn > 0.15 ? BACK3 : nn < -0.15 ? BACK1 : BACK2;
                else if (v > -0.3 + nn * 0.15) c = v > 0.02 ? FLANK1 : FLANK2;
                else {
                    // Belly pleat stripes across z on the underside of the mid-body.
                    boolean seam = t > 0.42 && t < 0.97
                            && (int) Math.floor(Math.abs(dz) * 0.85 + 0.5) % 2 == 0 && v < -0.45;
                    c = seam ? PLEAT : BELLY;
                }
                set(x, y, z, c);
            }
        }

        // Flat fluke plate at the tail tip, with an underside layer and a rim edge.
        for (int x = 0; x < 20; x++) for (int z = 0; z < SZ; z++) {
            double mx = (x - OX) + 0.5, mz = (z - OZ) + 0.5, az = Math.abs(mz);
            if (az > 25.5) continue;
            if (mx > -52 - 0.5 * az + 0.5) continue;
            if (mx < -60 - 0.2 * az) continue;
            // centreY(0.02) is about 0.11, which rounds to 0, so the plate lies at y = OY with its
            // underside at OY - 1.
            int y = OY + (int) Math.round(centreY(0.02));
            set(x, y, z, BACK2);
            if (az < 19) set(x, y - 1, z, UNDER);
            // Written after the other two, so the rim replaces BACK2 but keeps the UNDER below it.
            if (az > 23 || mx > -53 - 0.5 * az) set(x, y, z, EDGE);
        }

        // Glow slits in three staggered rows on both flanks, below the spine line.
        for (int x = 20; x < 128; x++) {
            double mx = (x - OX) + 0.5, t = (mx - TAIL_X) / LEN, g = girth(t), yc = centreY(t);
            for (int row = 0; row < 3; row++) {
                double frac = row == 0 ? 0.18 : row == 1 ? 0.4 : 0.6;
                int place = x + row * 2;                            // stagger -> three diagonal lines
                if (Math.floorMod(place, 5) > 1) continue;          // 2-on/3-off runs
                // The hash is keyed by the run index, so a dropped run loses both its cells; about
                // 18% of runs go.
                if (Math.floorMod(Noise.hashInt(Math.floorDiv(place, 5), row, 3, 9), 100) < 18) continue;
                if (row == 2 && (t < 0.30 || t > 0.86)) continue;   // third row only over the mid-body
                int y = OY + (int) Math.round(yc - frac * g);
                for (int s = -1; s <= 1; s += 2) for (int k = SZ / 2; k >= 0; k--) {
                    // k runs from the outer face inward; z = OZ + 31 equals SZ and reads NONE, so
                    // the first hit is the outermost shell cell on side s.
                    int z = OZ + (s > 0 ? k : -k - 1);
                    if (get(x, y, z) == NONE) continue;
                    set(x, y, z, row == 1 ? GLOW2 : GLOW);
                    break;
                }
            }
        }

        // Sparse glow specks on the lowest cell where it is belly or pleat.
        for (int x = 30; x < 124; x++) for (int z = 0; z < SZ; z++) {
            if (Math.floorMod(Noise.hashInt(x, z, 21, 5), 100) >= 3) continue;
            for (int y = 0; y < SY; y++) {
                byte c = get(x, y, z);
                if (c == NONE) continue;
                if (c == BELLY || c == PLEAT) set(x, y, z, GLOW2);
                // Only the lowest cell of the column is looked at; if it is another type, the
                // column is left alone.
                break;
            }
        }

        // Eyes on both sides of the head.
        for (int s = -1; s <= 1; s += 2) {
            // ex is 113, giving te = 107.5 / 124 ≈ 0.867.
            int ex = OX + (int) Math.round(43.26);
            double te = (ex - OX + 0.5 - TAIL_X) / LEN;
            int ey = OY + (int) Math.round(centreY(te) - 0.1 * girth(te));
            for (int k = SZ / 2; k >= 0; k--) {
                int z = OZ + (s > 0 ? k : -k - 1);
                if (get(ex, ey, z) == NONE) continue;
                set(ex, ey, z, EYE); set(ex + 1, ey, z, EYE);
                set(ex, ey + 1, z, EYE); set(ex + 1, ey + 1, z, EYE_WHITE);
                break;
            }

            // Mouth line along the side of the head.
            for (int x = OX + (int) Math.round(40.16); x < SX; x++) {
                double mx = (x - OX) + 0.5, t = (mx - TAIL_X) / LEN;
                if (t > 0.995 || t < 0) continue;
                // The extra drop grows towards the tail: at t = 0.8 it is 0.1 * 14 * 1.2 ≈ 1.7
                // cells, and past t = 0.9 it is zero.
                int y = OY + (int) Math.round(centreY(t) - 0.34 * girth(t) - Math.max(0, 0.9 - t) * 14.0 * GIRTH_SCALE);
                for (int k = SZ / 2; k >= 0; k--) {
                    int z = OZ + (s > 0 ? k : -k - 1);
                    if (get(x, y, z) == NONE) continue;
                    set(x, y, z, MOUTH); break;
                }
            }
        }

        // Barnacle patches on the top cells of the head end.
        for (int x = LEN - 10; x < SX; x++) for (int z = 0; z < SZ; z++) {
            for (int y = SY - 1; y >= 0; y--) {
                if (get(x, y, z) == NONE) continue;
                if (n.fbm2(x * 0.22 + 60, z * 0.22, 2) > 0.2
                        && Math.floorMod(Noise.hashInt(x, y, z, 77), 100) < 34) set(x, y, z, BARNACLE);
                break;
            }
        }

        // Moss and turf on the back, with scattered petals kept out of a radius-13 circle round ROOT_X.
        for (int x = 30; x < LEN - 10; x++) {
            double mx = (x - OX) + 0.5;
            double t = (mx - TAIL_X) / LEN;
            double g = girth(t);
            for (int z = 0; z < SZ; z++) {
                double mz = (z - OZ) + 0.5;
                if (Math.abs(mz) > g * 0.66) continue;
                int y = top(x, z);
                if (y < 0) continue;
                // The bias adds 0.25 on the centre line and falls to about -0.08 at the 0.66 g
                // edge, so cover thins towards the flanks.
                double f = n.fbm2(x * 0.10 + 20, z * 0.10, 3) + (0.5 - Math.abs(mz) / g) * 0.5;
                if (f < 0.1) continue;
                set(x, y, z, f > 0.34 ? TURF : MOSS);
                int r = Math.floorMod(Noise.hashInt(x, z, 5, 31), 100);
                // Petals replace the moss or turf in the same cell; of the 5% picked, r 0..2 give
                // pink and 3..4 give gold.
                if (f > 0.30 && r < 5 && Math.hypot(mx - ROOT_X, mz) > 13)
                    set(x, y, z, r < 3 ? PETAL_PINK : PETAL_GOLD);
            }
        }

        // Dorsal ridge: a two-wide row of raised columns with uneven heights.
        int dx0 = 36;
        // Each pair is {x offset from dx0, column height}. The base comes from the z = OZ column
        // only, and both cells of the row use it.
        int[][] dorsal = {{0,1},{1,3},{2,5},{3,5},{4,3},{5,2},{6,1}};
        for (int[] d : dorsal) {
            int y = top(dx0 + d[0], OZ);
            for (int k = 1; k <= d[1]; k++) { set(dx0 + d[0], y + k, OZ, BACK1); set(dx0 + d[0], y + k, OZ - 1, BACK1); }
        }
        // Knobs: nine scattered bumps on top of the head end, skipping barnacle cells.
        for (int i = 0; i < 9; i++) {
            int x = LEN - 8 + Math.floorMod(Noise.hashInt(i, 1, 2, 3), 12);
            int z = OZ - 5 + Math.floorMod(Noise.hashInt(i, 4, 5, 6), 10);
            int y = top(x, z);
            // A repeated (x,z) finds the earlier knob as its top and stacks a second one above it.
            if (y > 0 && get(x, y, z) != BARNACLE) set(x, y + 1, z, KNOB);
        }

        // Top deck map from the final top cells; petals are skipped so the deck sits on their bed.
        Arrays.fill(deck, NO_DECK);
        for (int x = 0; x < SX; x++) {
            double mx = (x - OX) + 0.5;
            for (int z = 0; z < SZ; z++) {
                int y = top(x, z);
                if (y < 0) continue;
                byte c = get(x, y, z);
                if (c == PETAL_PINK || c == PETAL_GOLD) y--;
                // The deck is the top face of the cell: a top cell at y = 40 gives 15. Real values
                // lie in -25..30, far above NO_DECK.
                deck[x + z * SX] = (y + 1 - OY);
            }
        }

        // Rotation order per cell: scaled distance from a point above the spine at mx = 8, plus smooth
        // noise and an extra offset for low cells.
        for (int x = 0; x < SX; x++) for (int y = 0; y < SY; y++) for (int z = 0; z < SZ; z++) {
            if (get(x, y, z) == NONE) continue;
            double mx = (x - OX) + 0.5, my = (y - OY) + 0.5, mz = (z - OZ) + 0.5;
            // Height only counts below my = 9, and x distance is weighted by 0.55; a cell at mx =
            // 8, mz = 0, my ≥ 9 gets d = 0.
            double d = Math.sqrt(sq(mx - 8.0) * 0.55 + sq(mz) + sq(Math.max(0, 9 - my)) * 1.4) / 62.0;
            double v = d + n.fbm3(mx * 0.09, my * 0.09, mz * 0.09, 3) * 0.22 + (my < -4 ? 0.22 : 0);
            // The cast keeps 0..255 in a byte, so values from 128 up read back negative; readers
            // need (b & 0xFF) to recover the order.
            rotOrder[idx(x, y, z)] = (byte) Math.round(Noise.clamp(v, 0, 1) * 255);
        }

        this.fin = buildFin();
    }
    private static double sq(double v) { return v * v; }

    /** The fin: a swept blade whose chord tapers from 13 to 4 along its span. */
    private static Part buildFin() {
        int sx = 30, sy = 4, sz = 46;
        Part p = new Part(sx, sy, sz, 20, 2, 0);
        // Only spans 0..43 are filled, so z 44 and 45 stay empty.
        for (int s = 0; s < 44; s++) {
            double f = s / 43.0;
            double chord = 13.0 - 9.0 * Math.pow(f, 1.2);         // wide root, slim tip
            double xc = 20.0 - 0.42 * s;                          // sweepback
            // At s = 0: xc = 20, chord 13, lead = round(26.5) = 27 and trail = 14. At s = 43 the
            // chord is 4 and xc ≈ 1.9.
            int lead = (int) Math.round(xc + chord / 2 + 0.9 * Math.sin(s * 0.95));   // wavy leading edge
            int trail = (int) Math.round(xc - chord / 2);
            for (int x = Math.max(0, trail); x <= Math.min(sx - 1, lead); x++) {
                boolean thick = s < 26 && x > trail && x < lead;
                p.set(x, 2, s, x == lead ? EDGE : (Math.floorMod(Noise.hashInt(x, s, 1, 5), 5) == 0 ? BACK3 : BACK2));
                if (thick) p.set(x, 1, s, x == trail + 1 && s % 5 == 2 ? GLOW2 : UNDER);
                else if (x == trail && s % 6 == 3 && s > 8) p.set(x, 2, s, GLOW2);
                if (x == lead && s % 4 == 1 && s > 3) p.set(x, 3, s, KNOB);        // leading-edge nubs
                // The first 8 spans gain layers at y = 3 and y = 0, so the root is four cells
                // deep.
                if (s < 8 && x > trail + 1 && x < lead - 1) { p.set(x, 3, s, BACK2); p.set(x, 0, s, UNDER); }
            }
        }
        return p;
    }

    /** Top-deck height offset (vs the rig plane) under a local (x,z), or NO_DECK. */
    public float deckAt(double lx, double lz) {
        // Columns below BEND_X report no deck even where the deck map holds a height.
        if (lx < BEND_X) return NO_DECK;
        // Cell x covers local lx from x - OX to x - OX + 1, matching the centred mx used to build
        // it.
        int x = (int) Math.floor(lx + OX), z = (int) Math.floor(lz + OZ);
        if (x < 0 || z < 0 || x >= SX || z >= SZ) return NO_DECK;
        return deck[x + z * SX];
    }

    public static float finRootX() { return ROOT_X + 16; }
    public static float finRootY() {
        // Worked numbers: finRootX = 24, t = 88 / 124 ≈ 0.710 and centreY ≈ 1.33, so the root sits
        // near y = -5.2.
        double t = (finRootX() - TAIL_X) / LEN;
        return (float) (centreY(t) - 6.5);
    }
    public static float finRootZ() { return 13f; }
}
