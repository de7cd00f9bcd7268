package lorlatra.world.gen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared generation toolkit: island fill, rock palettes, volume primitives,
 * walkways, water, plants and garnish.
 */
public final class Kit {
    private Kit() {}

    // ---------------------------------------------------------------------
    // Hill - surface height offset per column.
    // ---------------------------------------------------------------------
    @FunctionalInterface public interface Hill {
        /** Offset added to the deck surface at r = 0 (centre) .. 1 (rim). */
        double at(int x, int z, double r, Noise n);
    }

    // ---------------------------------------------------------------------
    // Rock - the material language. (x,y,z) -> block id.
    // ---------------------------------------------------------------------
    @FunctionalInterface public interface Rock {
        byte at(int x, int y, int z, Noise n);
    }

    // ---------------------------------------------------------------------
    // Cell consumer - a visited voxel plus its normalised squared distance.
    // ---------------------------------------------------------------------
    @FunctionalInterface public interface Cell {
        /**
         * d is 0 at the centre and 1 on the shell.
         */
        void at(int x, int y, int z, double d);
    }

    // =====================================================================
    // Island
    // =====================================================================

    public static final class Spec {
        /** Stamp centre in world space. */
        public int cx, cz;
        /** Surface y at the very centre. */
        public int top;
        /** Horizontal radii of the deck. */
        public double rx, rz;
        /** Underside thickness at the island centre; thins to {@link #rim} at the edge. */
        public double depth;
        /** Thickness law exponent. */
        public double k = 0.8;
        /** Length of the noise spikes hanging under the island; 0 disables them. */
        public double spike = 16;
        /** Radial warp amplitude of the irregular edge. */
        public double edge = 0.20;
        /** Frequency of that warp. */
        public double edgeF = 0.05;

        /** Minimum thickness at the very rim. */
        public double rim = 3;
        /** Underside terrace step in blocks. */
        public double step = 2;
        /** How much the outer flank is cragged; 0 keeps it smooth. */
        public double crag = 1.0;

        public Hill hill;
        public Rock rock;
        /** Topping material and depth. AIR means the {@link #rock} top is the surface. */
        public byte soilTop = Pal.AIR;
        public byte soilSub = Pal.LOAM;
        public int soilDepth = 3;
        public int seed;

        /**
         * hill stays null here, which gives a flat deck. rock must be set before fillIsland, which
         * calls it for every non-soil cell.
         */
        public Spec(int cx, int cz, int top, double rx, double rz,
                    double depth, int seed) {
            this.cx = cx; this.cz = cz; this.top = top;
            this.rx = rx; this.rz = rz; this.depth = depth;
            this.seed = seed;
        }

        public Spec soil(byte top, byte sub, int depth) {
            this.soilTop = top; this.soilSub = sub; this.soilDepth = depth; return this;
        }

        /** Rasterisation reach, widened for the edge warp. */
        public int reach() {
            // Example: rx 20, rz 14 and edge 0.2 give ceil(20 * 1.34) + 2 = 29 blocks from the
            // centre.
            return (int) Math.ceil(Math.max(rx, rz) * (1 + edge * 1.7)) + 2;
        }
    }

    /** Handle returned by {@link #fillIsland} for the feature passes. */
    public static final class Isl {
        public Spec o;
        public Noise n;
        /**
         * These are parallel arrays, valid for indices 0 to cols - 1. colR is the warped radius
         * and is always below 1.
         */
        public int[] colX, colZ, colTop, colBot;
        public float[] colR;
        /**
         * peak is the highest recorded topY and is never below Spec.top.
         */
        public int cols, peak;
    }

    // =====================================================================
    // Rock palettes
    // =====================================================================

    private static final byte[] BANDS_MEADOW = {Pal.OCHRE, Pal.OCHRE, Pal.RUST, Pal.OCHRE, Pal.RUST, Pal.RUST,
            Pal.OCHRE};
    public static final byte[] BANDS_TERRACE = {Pal.CREAM, Pal.OCHRE, Pal.OCHRE, Pal.RUST, Pal.OCHRE, Pal.CREAM,
            Pal.CREAM, Pal.RUST, Pal.RUST, Pal.OCHRE, Pal.SLATE, Pal.OCHRE, Pal.RUST, Pal.CREAM, Pal.OCHRE, Pal.RUST,
            Pal.RUST};

    /** Modulo that is never negative. */
    private static int mod(int a, int m) { return (a % m + m) % m; }

    /** Coloured bands just below the surface, then stone with slate seams. */
    public static Rock rockMeadow(int top) {
        return (x, y, z, n) -> {
            double d = top - y + n.n3(x * 0.06, y * 0.08, z * 0.06) * 2.2;
            // d is the noisy depth below the surface. floor(d - 2) is clamped, so the first band
            // covers everything above depth 3 and the last covers depth 8 to 9.
            if (d < 9) return BANDS_MEADOW[(int) Noise.clamp(Math.floor(d - 2), 0, BANDS_MEADOW.length - 1)];
            double yy = y + n.n3(x * 0.03, 0.5, z * 0.03) * 4;
            // Below depth 9, one layer in nine is slate, and mod keeps that regular through
            // negative y.
            return mod((int) Math.floor(yy), 9) == 0 ? Pal.SLATE : Pal.STONE;
        };
    }

    /** Repeating horizontal strata from {@code bands}, warped by {@code wob}. */
    public static Rock rockStrata(byte[] bands, double wob) {
        return (x, y, z, n) -> {
            double yy = y + n.n3(x * 0.025, 0.5, z * 0.025) * wob + n.n3(x * 0.11, y * 0.07, z * 0.11) * 0.7;
            // Bands repeat every bands.length blocks. wob sets how far the layers bow, and the
            // second term adds local jitter.
            return bands[mod((int) Math.floor(yy), bands.length)];
        };
    }

    /** Basalt with slate seams. */
    public static Rock rockDark() {
        return (x, y, z, n) -> {
            double yy = y + n.n3(x * 0.03, 0.5, z * 0.03) * 5;
            // Two layers of every eleven are slate.
            return mod((int) Math.floor(yy), 11) < 2 ? Pal.SLATE : Pal.BASALT;
        };
    }

    /** Stone with thin slate and cream seams. */
    public static Rock rockGrey() {
        return (x, y, z, n) -> {
            double yy = y + n.n3(x * 0.03, 0.5, z * 0.03) * 4;
            int m = mod((int) Math.floor(yy), 13);
            // Of every thirteen layers, one is slate, one cream and eleven stone.
            return m == 0 ? Pal.SLATE : m == 6 ? Pal.CREAM : Pal.STONE;
        };
    }

    /** Alternating cream and stone layers with an ochre seam between. */
    public static Rock rockPale() {
        return (x, y, z, n) -> {
            double yy = y + n.n3(x * 0.03, 0.5, z * 0.03) * 3;
            int m = mod((int) Math.floor(yy), 10);
            // Of every ten layers, five are cream, one ochre and four stone.
            return m < 5 ? Pal.CREAM : m == 5 ? Pal.OCHRE : Pal.STONE;
        };
    }

    /**
     * Fill an irregular island: deck at {@code top + hill.at}, underside
     * thinning towards the rim, cragged outer flank. Returns the interior
     * columns for the feature passes.
     */
    public static Isl fillIsland(Vol v, Spec o) {
        Noise n = new Noise(o.seed);
        final int reach = o.reach();
        Isl isl = new Isl();
        isl.o = o; isl.n = n;
        // There is one slot per column of the square scan, so cols can never overflow the arrays.
        int cap = (2 * reach + 1) * (2 * reach + 1);
        isl.colX = new int[cap]; isl.colZ = new int[cap];
        isl.colTop = new int[cap]; isl.colBot = new int[cap];
        isl.colR = new float[cap];
        // Starting at top means peak is never below the centre height, even if hill lowers every
        // column.
        isl.peak = o.top;

        boolean hasSoil = o.soilTop != Pal.AIR;
        for (int z = o.cz - reach; z <= o.cz + reach; z++) {
          for (int x = o.cx - reach; x <= o.cx + reach; x++) {
            double r0 = Math.hypot((x - o.cx) / o.rx, (z - o.cz) / o.rz);
            // Warp so the edge is ragged.
            double warp = 1.0 + o.edge * 1.6 * n.fbm2(x * o.edgeF, z * o.edgeF, 3);
            double r = r0 / warp;
            // Columns with r from 1.0 up to 1.13 form the halo. Their warped radius is still
            // tested against the crag limit below.
            if (r >= 1.13) continue; // beyond the outer halo
            // Columns just outside the edge still get a thin halo under the deck.
            boolean inside = r < 1.0;
            // Capping at 0.999 keeps 1 - rr positive for Math.pow. It also gives halo columns the
            // same height and thickness as the rim.
            double rr = Math.min(r, 0.999);
            int topY = (int) Math.round(o.top + (o.hill != null ? o.hill.at(x, z, rr, n) : 0));

            // Underside thickness: thickest at the centre, thinning to the rim.
            double dn = n.fbm2(x * 0.07 + 31.4, z * 0.07 - 17.2, 3);
            // Example: rim 3, depth 20 and k 0.8 at the centre with dn 0 give 3 + 17 * 1 * 0.85 =
            // 17.45. Near rr 0.999 the power term is close to zero, so the thickness sits near
            // rim.
            double th = o.rim + (o.depth - o.rim) * Math.pow(1 - rr, o.k) * (0.85 + 0.5 * dn);
            double sp = n.n2(x * 0.19 + 7.7, z * 0.19 - 3.3);
            // Spike length grows with how far sp exceeds 0.36 and is cut by up to 45% at the rim.
            // A spike of 0 adds nothing.
            if (sp > 0.36) th += (sp - 0.36) * o.spike * (1 - rr * 0.45);
            // Terrace to the step, never thinner than the rim.
            th = Math.max(o.rim, Math.round(th / o.step) * o.step
                    + (Noise.hash01(x >> 1, z >> 1, 3, o.seed) < 0.3 ? 1 : 0));
            // Keeps the underside at least one layer above the volume floor.
            int botY = Math.max(v.y0 + 1, (int) Math.round(o.top - th));

            // With soil on, a column gets one extra layer where hash01 is below 0.4. Without soil,
            // sd is 0.
            int sd = hasSoil ? o.soilDepth + (Noise.hash01(x, z, 5, o.seed) < 0.4 ? 1 : 0) : 0;
            // Cliff mask: near the rim, noise carves the flank into crags.
            boolean rimBand = r > 0.74 && o.crag > 0;
            // Halo columns start two blocks below their underside.
            for (int y = botY - (inside ? 0 : 2); y <= topY; y++) {
                int d = topY - y; // distance below surface
                if (rimBand) {
                    // The halo outside the edge skips its top two layers.
                    if (!inside && d < 2) continue;
                    double wob = n.n3(x * 0.12, y * 0.15, z * 0.12) * 0.10
                            + n.n3(x * 0.29, y * 0.31, z * 0.29) * 0.045;
                    // The top two layers get limit 1.2, so every interior column keeps its
                    // surface. Deeper layers get a limit near 1 shifted by the noise. Low wob
                    // carves into interior columns, and high wob lets rock spill into the halo.
                    double lim = 1 + (d < 2 ? 0.2 : (wob - 0.025) * o.crag);
                    if (r >= lim) continue;
                }
                byte id;
                // Halo columns never get soil, so the outer flank shows rock.
                if (hasSoil && d < sd && inside) {
                    id = d == 0 ? o.soilTop : o.soilSub;
                } else {
                    id = o.rock.at(x, y, z, n);
                }
                v.set(x, y, z, id);
            }
            // Only interior columns are recorded for the feature passes.
            if (inside) {
              int i = isl.cols++;
              isl.colX[i] = x; isl.colZ[i] = z; isl.colTop[i] = topY;
              isl.colBot[i] = botY; isl.colR[i] = (float) r;
              if (topY > isl.peak) isl.peak = topY;
            }
          }
        }
        return isl;
    }

    // =====================================================================
    // Volume primitives
    // =====================================================================

    /** Visit every cell of an ellipsoid; (cx,cy,cz) and radii are world coordinates. */
    public static void sphere(double cx, double cy, double cz,
                              double rx, double ry, double rz, Cell fn) {
        for (int y = (int) Math.floor(cy - ry); y <= Math.ceil(cy + ry); y++)
          for (int z = (int) Math.floor(cz - rz); z <= Math.ceil(cz + rz); z++)
            for (int x = (int) Math.floor(cx - rx); x <= Math.ceil(cx + rx); x++) {
                double d = sq((x - cx) / rx) + sq((y - cy) / ry) + sq((z - cz) / rz);
                if (d <= 1) fn.at(x, y, z, d);
            }
    }

    private static double sq(double v) { return v * v; }

    /** Fill an axis-aligned box; corners may be given in any order. */
    public static void box(Vol v, int x0, int y0, int z0, int x1, int y1, int z1, byte id) {
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
          for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                v.set(x, y, z, id);
    }

    // =====================================================================
    // Walkway - a path of plates with support below and head room above.
    // =====================================================================

    public static final class Way {
        public double width = 2;
        public int head = 3, support = 10;
        public byte mat = Pal.STONE, under = Pal.STONE;
        /** Optional material for the support column; overrides {@link #under}. */
        public Rock underFn;
        /** arc-length [from,to] spans left unbuilt */
        public double[][] gaps = new double[0][];
        /** When true, existing solid deck wins; underfoot support still builds. */
        public boolean keepFloor;

        public Way width(double w) { width = w; return this; }
        public Way head(int h) { head = h; return this; }
        public Way support(int s) { support = s; return this; }
        /**
         * Sets both the plate and the support material.
         */
        public Way mat(byte m) { mat = m; under = m; return this; }
        public Way mat(byte m, byte u) { mat = m; under = u; return this; }
        public Way gaps(double[]... g) { gaps = g; return this; }
    }

    /**
     * Lay the walking way along {@code pts} ([x,y,z] nodes, y may vary). Steps
     * are clamped to one block, plates are one block thick, the space under
     * the plate is filled down to terrain for at most {@code support} blocks,
     * and {@code head} rows above the plate are cleared. Returns the arc-length.
     */
    public static double walkway(Vol v, double[][] pts, Way o, Noise n) {
        // Example: width 2 gives rad 1.25 and ri 2, a 5x5 candidate square per sample.
        double rad = o.width / 2 + 0.25;
        int ri = (int) Math.ceil(rad);
        double dist = 0;
        long lastKey = Long.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        for (int s = 0; s < pts.length - 1; s++) {
            double x0 = pts[s][0], y0 = pts[s][1], z0 = pts[s][2];
            double x1 = pts[s + 1][0], y1 = pts[s + 1][1], z1 = pts[s + 1][2];
            double len = Math.hypot(x1 - x0, z1 - z0);
            // Takes four samples per block of horizontal length, so a purely vertical segment
            // still gets two samples.
            int steps = Math.max(1, (int) Math.ceil(len * 4));
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double x = x0 + (x1 - x0) * t, z = z0 + (z1 - z0) * t;
                // Arc-length counts horizontal distance only, so gap spans and the returned length
                // ignore climbs.
                double d = dist + len * t;
                int fy = (int) Math.round(y0 + (y1 - y0) * t);
                // Samples in the same column share one height; moving to a new
                // column changes the height by at most one block.
                long key = ((long) Math.floor(x) << 32) ^ ((long) Math.floor(z) & 0xFFFF_FFFFL);
                if (key != lastKey) {
                    if (lastY != Integer.MIN_VALUE)
                        fy = Math.max(lastY - 1, Math.min(lastY + 1, fy));
                    lastKey = key; lastY = fy;
                } else fy = lastY;
                boolean inGap = false;
                // Gap ends are inclusive. The height clamp above still runs for skipped samples,
                // so the walkway resumes at a matching height.
                for (double[] g : o.gaps)
                    if (d >= g[0] && d <= g[1]) { inGap = true; }
                if (inGap) continue;
                for (int dz = -ri; dz <= ri; dz++)
                  for (int dx = -ri; dx <= ri; dx++) {
                    int ix = (int) Math.floor(x) + dx, iz = (int) Math.floor(z) + dz;
                    // round plate around the sample point
                    if (Math.hypot(ix + 0.5 - x, iz + 0.5 - z) > rad) continue;
                    if (!o.keepFloor || !v.isCube(ix, fy - 1, iz))
                        v.set(ix, fy - 1, iz, o.mat);
                    // Support runs from two below the walking level for support blocks. It stops
                    // at the first cube, so existing ground is never replaced.
                    for (int k = 2; k <= o.support + 1; k++) {
                        if (v.isCube(ix, fy - k, iz)) break;
                        v.set(ix, fy - k, iz, o.underFn != null ? o.underFn.at(ix, fy - k, iz, n) : o.under);
                    }
                    // Head room covers rows fy to fy + head - 1 and is cleared after the plate.
                    for (int k = 0; k < o.head; k++) v.set(ix, fy + k, iz, Pal.AIR);
                }
            }
            dist += len;
        }
        return dist;
    }

    // =====================================================================
    // Water and fall
    // =====================================================================

    /**
     * A tapering ledge of ground from (fromX,fromZ) to (toX,toZ) with its top
     * at {@code y-1}; the space above it is cleared.
     */
    public static void tongue(Vol v, Isl isl, double fromX, double fromZ,
                              double toX, double toZ, int y, double width,
                              double depth, byte top) {
        double len = Math.hypot(toX - fromX, toZ - fromZ);
        int steps = (int) Math.ceil(len * 3);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = fromX + (toX - fromX) * t, z = fromZ + (toZ - fromZ) * t;
            // Over its length the ledge narrows to 65% of width, and its depth falls to 45% of
            // depth plus 1.5 blocks.
            double rad = width * (1 - t * .35), dep = depth * (1 - t * .55) + 1.5;
            int rc = (int) Math.ceil(rad);
            for (int dz = -rc; dz <= rc; dz++) for (int dx = -rc; dx <= rc; dx++) {
                double q = Math.hypot(dx, dz) / rad;
                if (q > 1) continue;
                int ix = (int) Math.round(x + dx), iz = (int) Math.round(z + dz);
                // The ledge is deepest on the centre line, and at its edge (q 1) the depth falls
                // to a fifth.
                int bot = (int) Math.round(y - 1 - dep * (1 - q * q * .8));
                // Only non-cube cells are filled: the top layer gets top, the next two get LOAM,
                // and deeper cells get the island rock.
                for (int yy = bot; yy <= y - 1; yy++) if (!v.isCube(ix, yy, iz))
                    v.set(ix, yy, iz, yy == y - 1 ? top : (yy >= y - 3 ? Pal.LOAM : isl.o.rock.at(ix, yy, iz, isl.n)));
                // The three rows above the ledge are always cleared, and the fourth only if it is
                // not a cube.
                for (int k = 0; k < 4; k++) if (!Pal.isCube(v.get(ix, y + k, iz)) || k < 3) v.set(ix, y + k, iz, Pal.AIR);
            }
        }
    }

    /** Dig a pond basin and fill it to {@code y}. Rim banks are added by sealWater(). */
    public static void pond(Vol v, int cx, int cz, int y, int rad,
                            double depth, byte bank, byte bed) {
        for (int dz = -rad - 1; dz <= rad + 1; dz++)
          for (int dx = -rad - 1; dx <= rad + 1; dx++) {
            double q = Math.hypot(dx, dz) / rad;
            if (q > 1) continue;
            int x = cx + dx, z = cz + dz;
            // Depth is at least 1. Example: depth 4 at q 0.5 gives 3 water layers with the bed
            // under them.
            int d = Math.max(1, (int) Math.round(depth * (1 - q * q)));
            for (int k = 0; k < d; k++) v.set(x, y - k, z, Pal.WATER);
            v.set(x, y - d, z, bed);
            for (int k = 1; k <= 4; k++) v.set(x, y + k, z, Pal.AIR);
          }
        // close any open sides and floors around the pond
        sealWater(v, cx - rad - 2, y - (int) depth - 1, cz - rad - 2, cx + rad + 2, y, cz + rad + 2, bank);
    }

    private static final int[][] N4 = {{1,0},{-1,0},{0,1},{0,-1}};

    /**
     * Close every water cell in the box: an open floor becomes GRAVEL, an open
     * side becomes {@code bank} where air is above it and LOAM otherwise.
     */
    public static void sealWater(Vol v, int x0, int y0, int z0, int x1, int y1, int z1, byte bank) {
        for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            if (v.get(x, y, z) != Pal.WATER) continue;
            // Any non-cube, non-water block under water becomes gravel.
            if (!v.isCube(x, y - 1, z) && v.get(x, y - 1, z) != Pal.WATER)
                v.set(x, y - 1, z, Pal.GRAVEL);
            for (int[] d : N4) {
                byte b = v.get(x + d[0], y, z + d[1]);
                if (b == Pal.WATER || Pal.isCube(b)) continue;
                // A side is only replaced when it is neither water nor a cube. The material
                // depends on the block above it at that moment.
                v.set(x + d[0], y, z + d[1], v.get(x + d[0], y + 1, z + d[1]) == Pal.AIR ? bank : Pal.LOAM);
            }
        }
    }

    /** Dig a creek between two points. Returns the placed cells. */
    public static List<int[]> stream(Vol v, double ax, double az, double bx, double bz,
                                     int y, byte bank, boolean openEnd) {
        double len = Math.hypot(bx - ax, bz - az);
        int steps = (int) Math.ceil(len * 3);
        // This is the unit vector perpendicular to the stream in the xz plane.
        double px = -(bz - az) / len, pz = (bx - ax) / len;
        List<int[]> cells = new ArrayList<>();
        List<double[]> ts = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps, x = ax + (bx - ax) * t, z = az + (bz - az) * t;
            // Half-block offsets either side of the centre line make the channel about two cells
            // wide.
            for (double off : new double[]{-0.5, 0.5}) {
                int ix = (int) Math.floor(x + px * off), iz = (int) Math.floor(z + pz * off);
                // skip cells that are already water
                if (v.get(ix, y, iz) == Pal.WATER) continue;
                // the last few steps are dug only over solid ground
                if (v.isCube(ix, y - 1, iz) || i <= steps - 4) {
                    v.set(ix, y, iz, Pal.WATER); v.set(ix, y - 1, iz, Pal.GRAVEL);
                    for (int k = 1; k <= 4; k++) v.set(ix, y + k, iz, Pal.AIR);
                    // ts runs parallel to cells and holds each cell's t.
                    cells.add(new int[]{ix, iz}); ts.add(new double[]{t});
                }
            }
        }
        // Banks along the sides; with openEnd the far end stays open ahead.
        for (int c = 0; c < cells.size(); c++) {
            int ix = cells.get(c)[0], iz = cells.get(c)[1];
            double t = ts.get(c)[0];
            for (int[] d : N4) {
                byte b = v.get(ix + d[0], y, iz + d[1]);
                if (b == Pal.WATER || Pal.isCube(b)) continue;
                // Projects the neighbour's unit offset onto the unit stream direction, giving -1
                // to 1. Above 0.5 means that side points within 60 degrees of downstream.
                double ahead = (d[0] * (bx - ax) + d[1] * (bz - az)) / len;
                if (openEnd && t > 0.9 && ahead > 0.5) continue;
                v.set(ix + d[0], y, iz + d[1], bank);
            }
        }
        return cells;
    }

    /**
     * A waterfall {@code w} blocks wide: flowing water at {@code yTop} where
     * open, falling water below it down to {@code yBottom} until something
     * blocks it. Drops that no block stops, down to {@code yBottom} or the
     * volume's edge, are recorded in {@code v.falls}.
     */
    public static void fall(Vol v, int x, int z, int yTop, int yBottom, int dx, int dz, int w) {
        for (int i = 0; i < w; i++) {
            // The width runs along x when dx is 0 and along z when dz is 0.
            int fx = x + (dx == 0 ? i : 0), fz = z + (dz == 0 ? i : 0);
            if (v.isOpen(fx, yTop, fz)) v.set(fx, yTop, fz, Pal.WATER_FLOW);
            int y = yTop - 1;
            // The drop also stops where the column leaves the volume.
            for (; y >= yBottom && v.in(fx, y, fz); y--) {
                byte b = v.get(fx, y, fz);
                // Setting y to Integer.MIN_VALUE marks the drop as blocked, so it is not recorded.
                if (Pal.isCube(b) || b == Pal.WATER) { y = Integer.MIN_VALUE; break; }
                v.set(fx, y, fz, Pal.WATER_FALL);
            }
            if (y != Integer.MIN_VALUE)
                v.falls.add(new int[]{fx, fz, y, yBottom});
            // Mark the top of the fall.
            v.mark(fx, yTop, fz, "fall_top");
        }
    }

    // =====================================================================
    // Plants
    // =====================================================================

    public static void leafBlob(Vol v, double cx, double cy, double cz,
                                double rx, double ry, double rz, byte id, Noise.Rng rnd) {
        sphere(cx, cy, cz, rx, ry, rz, (x, y, z, d) -> {
            // The skip threshold is redrawn for each cell, so outer cells drop out at random.
            // There is one draw per visited cell, so any change in size or call order changes what
            // later draws from rnd return.
            if (d > 1 - rnd.next() * 0.32) return; // ragged shell
            if (v.isAir(x, y, z)) v.set(x, y, z, id);
        });
    }

    public static void treeRound(Vol v, int x, int y, int z, Noise.Rng rnd,
                                 byte leaf, double scale) {
        // At scale 1 the trunk is about 4 to 7 blocks, and the canopy centre sits one block above
        // its top.
        int h = (int) Math.round((4 + rnd.next() * 3) * scale);
        for (int i = 1; i <= h; i++) v.set(x, y + i, z, Pal.LOG);
        double r = (2.6 + rnd.next() * 0.9) * scale;
        leafBlob(v, x, y + h + 1, z, r + 0.4, r * 0.8, r + 0.4, leaf, rnd);
        for (int k = 0; k < 2; k++) { // two side lobes
            // 6.283 is about 2π, so this draws a random angle over a full turn.
            double a = rnd.next() * 6.283, d = r * 0.7;
            leafBlob(v, x + Math.cos(a) * d, y + h + rnd.next() * 1.5, z + Math.sin(a) * d,
                    r * 0.75, r * 0.6, r * 0.75, leaf, rnd);
        }
    }

    /** The showpiece tree: 2x2 trunk, five splayed arms, a large canopy. */
    public static void treeHero(Vol v, int x, int y, int z, Noise.Rng rnd, byte leaf) {
        for (int i = 1; i <= 7; i++)
            for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++)
                v.set(x + dx, y + i, z + dz, Pal.LOG);
        // Places one log beside each face of the 2x2 trunk at its first level.
        int[][] feet = {{-1, 0}, {2, 1}, {0, -1}, {1, 2}};
        for (int[] f : feet) v.set(x + f[0], y + 1, z + f[1], Pal.LOG);
        double[][] arms = {{1, .3}, {-.8, .7}, {.1, -1}, {-.6, -.6}, {.7, .9}};
        for (double[] a : arms) {
            // Each arm starts at the trunk centre at y + 6. Each step moves 0.9 along the arm's
            // direction and climbs 0.75, and i < len gives ceil(len), 4 to 7 steps.
            double px = x + .5, py = y + 6, pz = z + .5;
            double len = 4 + rnd.next() * 3;
            for (int i = 0; i < len; i++) {
                px += a[0] * .9; pz += a[1] * .9; py += .75;
                v.set((int) Math.round(px), (int) Math.round(py), (int) Math.round(pz), Pal.LOG);
            }
            leafBlob(v, px, py + 1.0, pz, 4.2 + rnd.next(), 2.8, 4.2 + rnd.next(), leaf, rnd);
        }
        leafBlob(v, x + .5, y + 12, z + .5, 5.0, 3.4, 5.0, leaf, rnd);
    }

    public static void treePine(Vol v, int x, int y, int z, Noise.Rng rnd, byte leaf) {
        int h = 5 + rnd.nextInt(4);
        int lx = rnd.next() < 0.5 ? 1 : -1, lz = rnd.next() < 0.5 ? 1 : -1;
        int px = x, pz = z;
        for (int i = 1; i <= h; i++) {
            // From level 3, every third level shifts the trunk one block in x and, half the time,
            // one in z.
            if (i > 2 && i % 3 == 0) { px += lx; if (rnd.next() < 0.5) pz += lz; }
            v.set(px, y + i, pz, Pal.LOG);
            // Branch layers sit on odd levels from 3 and on the top level, offset towards the
            // lean. Their radius shrinks by 0.08 per level.
            if (i >= 3 && (i % 2 == 1 || i == h)) {
                int ox = px + lx * (1 + rnd.nextInt(2)), oz = pz + lz * rnd.nextInt(2);
                double r = 2.2 + rnd.next() * 1.4 - i * 0.08;
                sphere(ox, y + i, oz, r, 0.9, r, (ax, ay, az, d) -> {
                    if (d < 1 - rnd.next() * 0.25 && v.isAir(ax, ay, az)) v.set(ax, ay, az, leaf);
                });
            }
        }
        // The tip puff is filled solid, unlike the ragged branch layers.
        sphere(px, y + h + 1, pz, 1.6, 1.1, 1.6, (ax, ay, az, d) -> {
            if (v.isAir(ax, ay, az)) v.set(ax, ay, az, leaf);
        });
    }

    /** Bare trunk with a few short branches. */
    public static void treeDead(Vol v, int x, int y, int z, Noise.Rng rnd) {
        int h = 4 + rnd.nextInt(4);
        for (int i = 1; i <= h; i++) v.set(x, y + i, z, Pal.LOG);
        for (int k = 0; k < 3; k++) {
            double a = rnd.next() * 6.283, px = x, pz = z;
            // The three branches start one, two and three blocks below the trunk top.
            int py = y + h - 1 - k;
            int ln = 2 + rnd.nextInt(2);
            for (int i = 0; i < ln; i++) {
                px += Math.cos(a); pz += Math.sin(a);
                py += rnd.next() < 0.6 ? 1 : 0;
                // LOG_X is used when the branch runs mostly along x (|cos| above 0.7), and LOG_Z
                // otherwise.
                v.set((int) Math.round(px), py, (int) Math.round(pz),
                        Math.abs(Math.cos(a)) > 0.7 ? Pal.LOG_X : Pal.LOG_Z);
            }
        }
    }

    // =====================================================================
    // Cover and hanging growth
    // =====================================================================

    /**
     * Roots and vines hanging from the island's underside; vines only near
     * the edge of green islands.
     */
    public static void hang(Vol v, Isl isl, Noise.Rng rnd, double pRoot, double pVine, boolean green) {
        for (int i = 0; i < isl.cols; i++) {
            int x = isl.colX[i], z = isl.colZ[i];
            double r = isl.colR[i];
            // Only where the stored bottom is solid with air below it.
            int y = isl.colBot[i];
            if (!v.isCube(x, y, z) || !v.isAir(x, y - 1, z)) continue;
            // Vines grow only on green islands beyond r 0.72, and every other strand is a root.
            boolean vine = r > 0.72 && green;
            if (rnd.next() > (vine ? pVine : pRoot)) continue;
            // lengths biased towards short
            int len = vine ? 2 + (int) (rnd.next() * rnd.next() * 9)
                           : 2 + (int) (rnd.next() * rnd.next() * 12);
            int placed = 0;
            for (int k = 1; k <= len; k++) {
                if (!v.isAir(x, y - k, z)) break;
                v.set(x, y - k, z, vine ? Pal.VINE : Pal.ROOT);
                placed = k;
            }
            // End the strand with a tip block.
            if (placed > 0) v.set(x, y - placed, z, vine ? Pal.VINE_TIP : Pal.ROOT_TIP);
        }
    }

    /**
     * Flowers, grass and ferns on the surface of every interior column,
     * chosen by the ground block.
     */
    public static void plantCover(Vol v, Isl isl, Noise.Rng rnd, double grass) {
        Noise n = isl.n; // plant noise reuses the island's fields
        for (int i = 0; i < isl.cols; i++) {
            int x = isl.colX[i], z = isl.colZ[i];
            // Topmost solid block within the island's height range.
            int y = v.topSolid(x, z, isl.peak + 12, isl.o.top - 6);
            // A negative y means no solid block was found in that range. A blocked cell above the
            // ground also skips the column.
            if (y < 0 || !v.isAir(x, y + 1, z)) continue;
            byte g = v.get(x, y, z);
            double f1 = n.fbm2(x * 0.11 + 3.0, z * 0.11 + 9.0, 2);
            double f2 = n.fbm2(x * 0.09 - 21.0, z * 0.09 + 4.0, 2);
            double f3 = n.fbm2(x * 0.13 + 50.0, z * 0.13 - 33.0, 2);
            // One draw per column is shared by every branch, so the tests compete in order. On
            // turf, a red flower takes u < 0.5 wherever f1 > 0.22 before any other choice is
            // tried.
            double u = rnd.next();
            if (g == Pal.TURF) {
                // Flower patches from separate noise fields, one pick per spot.
                if (f1 > 0.22 && u < 0.5) v.set(x, y + 1, z, Pal.FLOWER_RED);
                else if (f2 > 0.25 && u < 0.45) v.set(x, y + 1, z, Pal.FLOWER_WHITE);
                else if (f3 > 0.28 && u < 0.5) v.set(x, y + 1, z, Pal.FLOWER_YELLOW);
                else if (f1 < -0.3 && u < 0.4) v.set(x, y + 1, z, Pal.FLOWER_BLUE);
                else if (u < grass) v.set(x, y + 1, z, Pal.GRASS);
            } else if (g == Pal.MOSSBED || g == Pal.MOSSY) {
                if (u < 0.30) v.set(x, y + 1, z, Pal.FERN);
                else if (u < 0.42) v.set(x, y + 1, z, Pal.GRASS);
                else if (f1 < -0.25 && u < 0.55) v.set(x, y + 1, z, Pal.FLOWER_BLUE);
            } else if (g == Pal.DRY_TURF) {
                if (u < 0.34) v.set(x, y + 1, z, Pal.DRY_TUFT);
                else if (f2 > 0.30 && u < 0.45) v.set(x, y + 1, z, Pal.FLOWER_YELLOW);
            }
        }
    }

    /**
     * Final clean-up: covered turf turns back to loam (mossbed to stone),
     * exposed loam gets {@code turf}, and stray soft blocks that do not stand
     * on soil are cleared. Vines, roots, glowcaps and crystal clusters stay.
     */
    public static void tidy(Vol v, byte turf) {
        for (int y = v.y0; y <= v.y1(); y++)
            for (int z = v.z0; z <= v.z1(); z++)
                for (int x = v.x0; x <= v.x1(); x++) {
                    byte id = v.raw(x, y, z);
                    // Covered ground is tested first, so buried turf reverts even when turf is
                    // AIR.
                    if ((id == Pal.TURF || id == Pal.DRY_TURF || id == Pal.MOSSBED) && v.isCube(x, y + 1, z)) {
                        v.set(x, y, z, id == Pal.MOSSBED ? Pal.STONE : Pal.LOAM);
                    } else if (turf != Pal.AIR && id == Pal.LOAM
                            && !v.isCube(x, y + 1, z) && v.get(x, y + 1, z) != Pal.WATER) {
                        v.set(x, y, z, turf); // exposed loam gets the turf
                    } else if (Pal.isSoft(id) && id != Pal.VINE && id != Pal.VINE_TIP
                            && id != Pal.ROOT && id != Pal.ROOT_TIP
                            && id != Pal.GLOWCAP && !isSoil(v.get(x, y - 1, z))
                            && !isClusterish(id)) {
                        v.set(x, y, z, Pal.AIR);
                    }
                }
    }

    /** True for any crystal cluster block, in either colour and facing. */
    private static boolean isClusterish(byte id) {
        // Checks both colours for all six facings. It is last in tidy's condition, so it runs only
        // for remaining candidates.
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
            if (id == Pal.cluster(false, d) || id == Pal.cluster(true, d)) return true;
        return false;
    }

    /** Ground blocks that plants may stand on. */
    public static boolean isSoil(byte id) {
        return id == Pal.TURF || id == Pal.DRY_TURF || id == Pal.LOAM
                || id == Pal.MOSSBED || id == Pal.MOSSY;
    }

    // =====================================================================
    // Garnish
    // =====================================================================

    /** Lantern on a fence post. */
    public static void lanternPost(Vol v, int x, int z, int h, int yHint) {
        int y = v.topSolid(x, z, yHint, v.y0);
        if (y < 0) return;
        // The fence fills y + 1 to y + h - 1 and the lantern sits at y + h. An h of 1 puts the
        // lantern straight on the ground.
        for (int i = 1; i < h; i++) v.set(x, y + i, z, Pal.FENCE);
        v.set(x, y + h, z, Pal.LANTERN);
    }

    /** A rounded rock sitting on the local surface. */
    public static void boulder(Vol v, int x, int z, double rx, double ry, Noise.Rng rnd,
                               byte main, byte alt, int yHint) {
        int y = v.topSolid(x, z, yHint, v.y0);
        if (y < 0) return;
        // A centre 0.6 above the ground block sinks the lower part into the terrain, but only
        // non-cube cells are filled. The z radius is 0.8 to 1.2 times rx.
        sphere(x, y + 0.6, z, rx, ry, rx * (0.8 + rnd.next() * 0.4), (ax, ay, az, d) -> {
            if (!v.isCube(ax, ay, az)) v.set(ax, ay, az, rnd.next() < 0.3 ? alt : main);
        });
    }

    /** Random marble block, mostly bricks. */
    public static byte marbleMix(Noise.Rng rnd) {
        double u = rnd.next();
        // Roughly 62% bricks, 18% cracked, 13% mossy and 7% plain.
        return u < 0.62 ? Pal.MARBLE_BRICK : u < 0.80 ? Pal.MARBLE_CRACKED
                : u < 0.93 ? Pal.MARBLE_MOSSY : Pal.MARBLE;
    }

    /** Classical column: chiseled base, pillar shaft, optional gilded cap. */
    public static void column(Vol v, int x, int y, int z, int h, boolean whole) {
        v.set(x, y, z, Pal.CHISELED);
        for (int i = 1; i < h; i++) v.set(x, y + i, z, Pal.PILLAR);
        // With whole, the column is h + 1 blocks tall.
        if (whole) v.set(x, y + h, z, Pal.GILDED);
    }

    /** Scatter marble over soil or stone in a disc, thinning towards the edge. */
    public static void pave(Vol v, int cx, int cz, double rad, Noise.Rng rnd,
                            int yHint, double cover) {
        int rc = (int) Math.ceil(rad);
        for (int dz = -rc; dz <= rc; dz++)
            for (int dx = -rc; dx <= rc; dx++) {
                double q = Math.hypot(dx, dz) / rad;
                // The keep chance is cover * 1.15 at the centre and cover * 0.65 at the rim.
                if (q > 1 || rnd.next() > cover * (1.15 - q * .5)) continue;
                int x = cx + dx, z = cz + dz;
                int y = v.topSolid(x, z, yHint, v.y0);
                if (y < 0) continue;
                byte g = v.get(x, y, z);
                if (isSoil(g) || g == Pal.STONE) {
                    // Here 70% is plain marble and the rest comes from marbleMix, so about 72% of
                    // paved cells end up plain.
                    v.set(x, y, z, rnd.next() < .7 ? Pal.MARBLE : marbleMix(rnd));
                    if (Pal.isSoft(v.get(x, y + 1, z))) v.set(x, y + 1, z, Pal.AIR);
                }
            }
    }

    // =====================================================================
    // Crystals
    // =====================================================================

    /** Crystal clusters in open cells under a roof, attached to a neighbouring rock face. */
    public static void crystals(Vol v, int x0, int y0, int z0, int x1, int y1, int z1,
                                Noise.Rng rnd, double chance, Noise n) {
        net.minecraft.core.Direction[] dirs = net.minecraft.core.Direction.values();
        for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            if (!v.isAir(x, y, z)) continue;
            double w = n.n3(x * .16, y * .16, z * .16);
            // Where w is zero or below, the chance is chance * 0.35, and it grows by 2.6 times w
            // above that.
            if (rnd.next() > chance * (.35 + Math.max(0, w) * 2.6)) continue;
            boolean roof = false;
            // A cube within 13 blocks above counts as a roof.
            for (int k = 1; k < 14; k++) if (v.isCube(x, y + k, z)) { roof = true; break; }
            if (!roof) continue;
            // From a random start all six directions are tried in turn. e is the facing, and the
            // supporting rock sits on the opposite side.
            net.minecraft.core.Direction d = dirs[rnd.nextInt(6)];
            for (int t = 0; t < 6; t++) {
                var e = dirs[(d.ordinal() + t) % 6];
                byte b = v.get(x - e.getStepX(), y - e.getStepY(), z - e.getStepZ());
                if (b == Pal.BASALT || b == Pal.GEODE || b == Pal.SLATE || b == Pal.STONE) {
                    // A separate noise field picks the colour, so clusters form colour patches.
                    boolean violet = n.n3(x * .07 + 40, y * .07, z * .07) > 0.05;
                    v.set(x, y, z, Pal.cluster(violet, e));
                    break;
                }
            }
        }
    }
}
