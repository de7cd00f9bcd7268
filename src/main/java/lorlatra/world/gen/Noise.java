/*
 * Provides seeded gradient noise and hash helpers for world generation. The constructor shuffles
 * 0..255 with the mulberry32 Rng and then repeats the result into a 512-entry table. n3 looks up
 * corner gradients in that table and blends them with a quintic fade, and fbm2 and fbm3 sum
 * several n3 octaves. hashInt, hash01 and the Rng are independent of the table, so the same seed
 * always gives the same values.
 */
package lorlatra.world.gen;

/** Seeded 3D gradient noise (Perlin, ~[-1,1]) + fBm + small hash/RNG helpers. Deterministic per seed. */
public final class Noise {
    /**
     * Holding the permutation twice means sums such as p[X] + Y + 1, which reach 511 at most, can
     * index the table without wrapping.
     */
    private final int[] p = new int[512];

    public Noise(int seed) {
        Rng rnd = new Rng(seed);
        int[] q = new int[256];
        for (int i = 0; i < 256; i++) q[i] = i;
        for (int i = 255; i > 0; i--) { // Fisher–Yates
            // j falls in 0..i, which is the range a Fisher–Yates shuffle needs for an unbiased
            // permutation.
            int j = (int) (rnd.next() * (i + 1));
            int t = q[i]; q[i] = q[j]; q[j] = t;
        }
        for (int i = 0; i < 512; i++) p[i] = q[i & 255];
    }

    /** Deterministic PRNG (mulberry32) so every world derives identically from the seed. */
    public static final class Rng {
        private int state;
        public Rng(int seed) { this.state = seed; }
        public double next() {
            // The state moves forward by a fixed odd constant on every call, and the rest of the
            // line mixes that counter into the output.
            int s = state += 0x6d2b79f5;
            int t = (s ^ (s >>> 15)) * (1 | s);
            t = (t + (t ^ (t >>> 7)) * (61 | t)) ^ t;
            // Reading t as an unsigned 32-bit value and dividing by 2^32 gives a result in [0,1).
            return ((t ^ (t >>> 14)) & 0xffffffffL) / 4294967296.0;
        }
        /**
         * For a positive n the result lies in 0..n-1, because next() never reaches 1.
         */
        public int nextInt(int n) { return (int) (next() * n); }
        public double range(double a, double b) { return a + (b - a) * next(); }
        public boolean chance(double c) { return next() < c; }
    }

    /** Deterministic integer hash of (x, y, z, seed). */
    public static int hashInt(int x, int y, int z, int s) {
        // The multiplications are meant to overflow, and the xor-shift rounds that follow spread
        // every input bit across the result.
        int h = x * 374761393 + y * 668265263 + z * 1274126177 + s * 1911520717;
        h = (h ^ (h >>> 13)) * 1274126177;
        h = (h ^ (h >>> 16)) * -2048144777;
        return h ^ (h >>> 15);
    }

    /** hashInt mapped to a unit double in [0,1). */
    public static double hash01(int x, int y, int z, int s) {
        return (hashInt(x, y, z, s) & 0xffffffffL) / 4294967296.0;
    }

    /**
     * 6t^5 - 15t^4 + 10t^3 has zero first and second derivatives at 0 and 1, so cells join
     * smoothly.
     */
    private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    private static double grad3(int hash, double x, double y, double z) {
        // The low four bits choose one of twelve cube-edge gradients, and hashes 12 to 15 repeat
        // four of them.
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return (((h & 1) == 0) ? u : -u) + (((h & 2) == 0) ? v : -v);
    }

    /** 3D Perlin noise. */
    public double n3(double x, double y, double z) {
        int[] p = this.p;
        // Masking with 255 makes the lattice repeat every 256 units along each axis.
        int X = (int) Math.floor(x) & 255, Y = (int) Math.floor(y) & 255, Z = (int) Math.floor(z) & 255;
        x -= Math.floor(x); y -= Math.floor(y); z -= Math.floor(z);
        double u = fade(x), v = fade(y), w = fade(z);
        int A = p[X] + Y, AA = p[A] + Z, AB = p[A + 1] + Z, B = p[X + 1] + Y, BA = p[B] + Z, BB = p[B + 1] + Z;
        return lerp(lerp(lerp(grad3(p[AA], x, y, z), grad3(p[BA], x - 1, y, z), u),
                         lerp(grad3(p[AB], x, y - 1, z), grad3(p[BB], x - 1, y - 1, z), u), v),
                    lerp(lerp(grad3(p[AA + 1], x, y, z - 1), grad3(p[BA + 1], x - 1, y, z - 1), u),
                         lerp(grad3(p[AB + 1], x, y - 1, z - 1), grad3(p[BB + 1], x - 1, y - 1, z - 1), u), v), w);
    }

    /** 2D noise (z fixed). */
    public double n2(double x, double z) { return n3(x, z, 0.371); }

    /** Fractal Brownian motion (2D). Returns ~[-1,1]. */
    public double fbm2(double x, double z, int oct) {
        // The sum is divided by the total weight, so with oct 3 the weights 1, 0.5 and 0.25 give n
        // 1.75; an oct of 0 gives 0/0, which is NaN.
        double a = 1, f = 1, s = 0, n = 0;
        // Each octave doubles the frequency, halves the weight, and samples a z slice 7.13 further
        // on, so the octaves do not line up.
        for (int i = 0; i < oct; i++) { s += a * n3(x * f, z * f, 0.371 + i * 7.13); n += a; a *= 0.5; f *= 2; }
        return s / n;
    }

    /** fBm (3D). Returns ~[-1,1]. */
    public double fbm3(double x, double y, double z, int oct) {
        double a = 1, f = 1, s = 0, n = 0;
        // Here the offset of 3.7 per octave is applied to y instead.
        for (int i = 0; i < oct; i++) { s += a * n3(x * f, y * f + i * 3.7, z * f); n += a; a *= 0.5; f *= 2; }
        return s / n;
    }

    public static double clamp(double v, double a, double b) { return v < a ? a : (v > b ? b : v); }
    /**
     * The input is clamped to [0,1] between a and b and then shaped with 3t^2 - 2t^3.
     */
    public static double smoothstep(double a, double b, double x) { double t = clamp((x - a) / (b - a), 0, 1); return t * t * (3 - 2 * t); }
}
