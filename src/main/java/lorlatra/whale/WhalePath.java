package lorlatra.whale;

/**
 * The loop path: a closed Catmull-Rom spline through fixed waypoints, sampled by
 * arc length so travel along it runs at constant speed. Pure math with no
 * randomness or game state, so server and client produce identical points.
 *
 * <p>An arc-length table is built once; {@link #pointAt} answers each call with a
 * binary search over it plus one spline evaluation.
 */
public final class WhalePath
{
    /** Waypoints in absolute world coordinates. */
    private static final double[][] POINTS = {
        {130, 120, -40}, {95, 108, 110}, {-15, 104, 225}, {-170, 112, 265}, {-320, 128, 230},
        {-440, 150, 115}, {-480, 176, -40}, {-455, 198, -190}, {-335, 196, -305},
        {-170, 176, -345}, {-20, 152, -300}, {95, 132, -190}
    };
    /**
     * The wrapped indexing turns N waypoints into N segments and closes the loop.
     */
    private static final int N = POINTS.length;

    /** Arc-length table resolution: 64 samples per spline segment. */
    private static final int STEPS = 64 * N;
    /**
     * TABLE[i] is the cumulative length up to sample i. TABLE[0] stays 0.
     */
    private static final double[] TABLE = new double[STEPS + 1];

    /** Total loop length in blocks. pointAt() wraps its argument mod this. */
    public static final double LENGTH;

    static
    {
        double[] p = new double[3], q = new double[3];
        raw(0, p);
        // Sums chords, so LENGTH is slightly shorter than the true curve length.
        for (int i = 1; i <= STEPS; i++)
        {
            // At i == STEPS the index equals N, which wraps to waypoint 0, so the last sample
            // closes the loop.
            raw((double) i / STEPS * N, q);
            TABLE[i] = TABLE[i - 1] + Math.sqrt(sq(q[0] - p[0]) + sq(q[1] - p[1]) + sq(q[2] - p[2]));
            p[0] = q[0]; p[1] = q[1]; p[2] = q[2];
        }
        LENGTH = TABLE[STEPS];
    }

    private WhalePath() {}

    private static double sq(double v) { return v * v; }

    private static double cr(double p0, double p1, double p2, double p3, double t)
    {
        double t2 = t * t, t3 = t2 * t;
        // Uniform Catmull-Rom: the curve passes through p1 at t=0 and p2 at t=1.
        return 0.5 * ((2 * p1) + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2 + (-p0 + 3 * p1 - 3 * p2 + p3) * t3);
    }

    /** Raw Catmull-Rom evaluation at continuous index u in [0,N). */
    private static void raw(double u, double[] out)
    {
        int i = (int) Math.floor(u);
        double t = u - i;
        // The double modulo keeps negative indices in range, so i = 0 gives p0 = POINTS[N-1].
        double[] p0 = POINTS[((i - 1) % N + N) % N], p1 = POINTS[(i % N + N) % N], p2 = POINTS[((i + 1) % N + N) % N], p3 = POINTS[((i + 2) % N + N) % N];
        out[0] = cr(p0[0], p1[0], p2[0], p3[0], t); out[1] = cr(p0[1], p1[1], p2[1], p3[1], t); out[2] = cr(p0[2], p1[2], p2[2], p3[2], t);
    }

    /** Point on the loop at {@code dist} blocks of travel (wrapped). Binary search the arc-length table, then one
     *  raw Catmull-Rom evaluation at the interpolated spline index. */
    public static double[] pointAt(double dist, double[] out)
    {
        // Negative distances wrap too: -10 maps to LENGTH - 10.
        dist = ((dist % LENGTH) + LENGTH) % LENGTH;
        int lo = 0, hi = STEPS;
        while (hi - lo > 1)
        {
            int m = (lo + hi) >> 1;
            // Keeps TABLE[lo] <= dist < TABLE[hi], which holds from the start because TABLE[0] is
            // 0 and dist < LENGTH.
            if (TABLE[m] <= dist) lo = m; else hi = m;
        }
        double span = TABLE[hi] - TABLE[lo];
        // The floor on span avoids dividing by zero where two samples coincide.
        double f = (dist - TABLE[lo]) / Math.max(1e-6, span);
        raw((lo + f) / STEPS * N, out);
        return out;
    }

    /**
     * Distance along the loop whose point is horizontally nearest to (x,z),
     * scanned in 6-block steps.
     */
    public static double nearestDist(double x, double z)
    {
        double best = 1e18, bestDist = 0;
        double[] p = new double[3];
        // Strict < keeps the first of equally near points. Results are always multiples of 6.
        for (double d = 0; d < LENGTH; d += 6)
        {
            pointAt(d, p);
            double dist = sq(p[0] - x) + sq(p[2] - z);
            if (dist < best) { best = dist; bestDist = d; }
        }
        return bestDist;
    }

    /** True if some loop point, sampled every 14 blocks, lies within {@code horiz} blocks (XZ) of (x,z) and
     *  within {@code vert} blocks of y. */
    public static boolean near(double x, double y, double z, double horiz, double vert)
    {
        double[] p = new double[3];
        // Only samples every 14 blocks are tested, so a narrow horiz can miss a curve that passes
        // closer between samples.
        for (double d = 0; d < LENGTH; d += 14)
        {
            pointAt(d, p);
            if (Math.abs(p[1] - y) < vert && Math.hypot(p[0] - x, p[2] - z) < horiz) return true;
        }
        return false;
    }
}
