package lorlatra.whale;

/**
 * The whale's rigid transform: world position + yaw (turn) + pitch (climb/dive) + roll (bank). Mutable so one
 * instance can be reused. Convention: yaw about +Y, pitch about local +Z, roll about local +X.
 */
public final class WhalePose
{
    public double x, y, z;
    public float yaw, pitch, roll; // radians

    /** Plain copy of {@code o}. */
    public WhalePose set(WhalePose o)
    {
        this.x = o.x; this.y = o.y; this.z = o.z; this.yaw = o.yaw; this.pitch = o.pitch; this.roll = o.roll;
        return this;
    }

    public WhalePose set(double x, double y, double z, float yaw, float pitch, float roll)
    {
        this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; this.roll = roll;
        return this;
    }

    /** Local→world point. {@code out} may be scratch reused across calls. */
    public double[] toWorld(double lx, double ly, double lz, double[] out)
    {
        // Rotations apply as roll, then pitch, then yaw. toLocal undoes them in reverse order.
        double cr = Math.cos(roll), sr = Math.sin(roll);
        double ry = ly * cr - lz * sr, rz = ly * sr + lz * cr;
        double cp = Math.cos(pitch), sp = Math.sin(pitch);
        // Positive pitch lifts local +X, matching WhaleFlight climbing with positive rpitch.
        double rx = lx * cp - ry * sp, ry2 = lx * sp + ry * cp;
        double cy = Math.cos(yaw), sy = Math.sin(yaw);
        // Local +X maps to (cos yaw, sin yaw) in XZ, the heading WhaleFlight moves along.
        out[0] = x + rx * cy - rz * sy;
        out[1] = y + ry2;
        out[2] = z + rx * sy + rz * cy;
        return out;
    }

    /** World→local point (inverse of {@link #toWorld}): inverse yaw, pitch, then roll. */
    public double[] toLocal(double wx, double wy, double wz, double[] out)
    {
        double dx = wx - x, dy = wy - y, dz = wz - z;
        double cy = Math.cos(yaw), sy = Math.sin(yaw);
        // Each inverse uses the transposed rotation, which is the same angle negated.
        double rx = dx * cy + dz * sy, rz = -dx * sy + dz * cy;
        double cp = Math.cos(pitch), sp = Math.sin(pitch);
        double lx = rx * cp + dy * sp, ly = -rx * sp + dy * cp;
        double cr = Math.cos(roll), sr = Math.sin(roll);
        // roll inverse is the transpose: x' = x; y' = ly*cr + rz*sr; z' = -ly*sr + rz*cr
        out[0] = lx; out[1] = ly * cr + rz * sr; out[2] = -ly * sr + rz * cr;
        return out;
    }

    /** Local→world direction (rotation only). */
    public double[] dirToWorld(double lx, double ly, double lz, double[] out)
    {
        // The position is restored afterwards, so the pose is unchanged once the call returns.
        double px = x, py = y, pz = z; // rotate against a zero pivot and restore after
        x = 0; y = 0; z = 0;
        toWorld(lx, ly, lz, out);
        x = px; y = py; z = pz;
        return out;
    }

    /**
     * Brings an angle into [-π, π] by whole turns, so 4 becomes about -2.283. It loops once per
     * turn, so the cost grows with the input's size.
     */
    public static float wrap(float a)
    {
        while (a > Math.PI) a -= 2 * (float) Math.PI;
        while (a < -Math.PI) a += 2 * (float) Math.PI;
        return a;
    }

    public static float lerpAngle(float a, float b, float t)
    {
        // Goes the short way round: from 3 toward -3 it moves +0.283 through π rather than -6.
        return a + wrap(b - a) * t;
    }

    public WhalePose lerp(WhalePose a, WhalePose b, float t)
    {
        this.x = a.x + (b.x - a.x) * t; this.y = a.y + (b.y - a.y) * t; this.z = a.z + (b.z - a.z) * t;
        this.yaw = lerpAngle(a.yaw, b.yaw, t);
        // Pitch and roll interpolate without wrapping, unlike yaw.
        this.pitch = a.pitch + (b.pitch - a.pitch) * t;
        this.roll = a.roll + (b.roll - a.roll) * t;
        return this;
    }
}
