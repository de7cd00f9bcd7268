package lorlatra.whale;

/**
 * Look-steered whale flight. The body turns toward the look yaw, climbs or dives
 * with the look pitch, and eases its speed toward a throttle-dependent target.
 * Terrain is tested through a {@link Probe}: obstacles ahead force a climb, and an
 * imminent one also bleeds speed and turns toward the more open side. A soft floor
 * and ceiling keep the altitude within a band.
 *
 * <p>Operates on the {@code r*} fields of {@link WhaleState}; the previous values
 * are kept in the {@code pr*} fields.
 */
public final class WhaleFlight
{
    // Speeds (blocks/tick).
    public static final float CRUISE = 0.5f;
    public static final float FAST = 0.95f;
    public static final float SLOW = 0.16f;
    public static final float SURGE = 1.4f;

    // Tuning.
    public static final float TURN = 0.021f;  // max yaw change per tick (rad)
    public static final float MAX_PITCH = 0.42f;  // max climb/dive pitch (rad)

    private WhaleFlight() {}

    private static float clamp(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }

    /**
     * Advances the flight by one tick.
     *
     * @param s          pose in-out
     * @param gameTime   current game time
     * @param forward    throttle (+ forward / - brake)
     * @param lookYaw    yaw to turn toward
     * @param lookPitch  pitch to climb/dive toward, radians
     * @param dash       surge while pushing forward
     * @param probe      terrain test, or null to coast with no steering
     */
    public static void step(WhaleState s, long gameTime, float forward, float lookYaw,
                            float lookPitch, boolean dash, Probe probe)
    {
        // Copied before any update, so the pr* fields hold the start-of-tick values.
        s.prx = s.rx; s.pry = s.ry; s.prz = s.rz;
        s.pryaw = s.ryaw; s.prpitch = s.rpitch; s.prroll = s.rroll;

        // With no probe the target speed is 0 and the whale decays toward a stop. From rest toward
        // CRUISE, the first tick adds 0.5 × 0.03 = 0.015.
        float want = probe == null ? 0f
            : (forward > 0 ? (dash ? SURGE : FAST) : forward < 0 ? SLOW : CRUISE);
        // ramp toward the want (accelerate faster than decelerate)
        s.rspeed += (want - s.rspeed) * (want > s.rspeed ? 0.03f : 0.022f);

        float yaw = s.ryaw;
        // steering target = the look direction
        float dyaw = WhalePose.wrap(lookYaw - yaw);
        // The turn reaches TURN once dyaw is about 0.3 rad. The speed factor is 0.2 at rest and
        // reaches 1 at 0.24 blocks/tick.
        float turn = probe == null ? 0f :
            clamp(dyaw * 0.07f, -TURN, TURN) * Math.min(1f, s.rspeed / 0.3f + 0.2f); // speed-gated authority
        float targetPitch = probe == null ? 0f : clamp(lookPitch * 0.8f, -MAX_PITCH, MAX_PITCH);

        // floor tether: pitch up when within 30 blocks of the floor
        float floor = 56f;
        // In effect this only bites near the floor. At y 60, dives are limited to -0.14. At y 46
        // the target is at least 0.35, and the term is not clamped to MAX_PITCH.
        if (s.ry < floor + 30f) targetPitch = Math.max(targetPitch, (float)((floor - s.ry) * 0.035));
        // ceiling: pitch down once above it
        float ceiling = 286f;
        // Also unclamped: at y 296 the target is at most -0.4, and it keeps falling higher up.
        if (s.ry > ceiling) targetPitch = Math.min(targetPitch, (float)((ceiling - s.ry) * 0.04));

        if (probe != null)
        {
            // Look-ahead grid 78-134 blocks ahead of the body: any hit forces a full climb.
            double cy = Math.cos(yaw), sy = Math.sin(yaw);
            boolean near = false, far = false;
            // 5 distances × 3 heights × 3 lateral offsets make 45 probes a tick. Steps 20 and 34
            // (78 and 92 blocks out) count as near. The height offset scales the pitch by step,
            // not by the full distance.
            for (int step = 20; step <= 76; step += 14)
            {
                for (int dyN = -10; dyN <= 16; dyN += 13)
                for (int side = -12; side <= 12; side += 12)
                {
                    double px = s.rx + cy * (step + 58) - sy * side;
                    double pz = s.rz + sy * (step + 58) + cy * side;
                    if (probe.solid(px, s.ry + dyN + Math.sin(s.rpitch) * step, pz))
                    {
                        if (step <= 34) near = true; else far = true;
                    }
                }
            }
            // Set after the floor and ceiling terms, so an obstacle climb overrides the ceiling.
            if (near || far) targetPitch = MAX_PITCH;
            if (near)
            { // imminent hit: hard climb + bleed speed + steer to the more open side
                // Side probes sit 0.7 rad either side of the heading, at 70, 90 and 110 blocks out
                // and 4 blocks above the body.
                double LB = yaw - 0.7, RB = yaw + 0.7;
                int lf = 0, rf = 0;
                for (int d = 30; d <= 70; d += 20)
                {
                    if (probe.solid(s.rx + Math.cos(LB) * (d + 40), s.ry + 4, s.rz + Math.sin(LB) * (d + 40))) lf++;
                    if (probe.solid(s.rx + Math.cos(RB) * (d + 40), s.ry + 4, s.rz + Math.sin(RB) * (d + 40))) rf++;
                }
                s.rspeed *= 0.975f;
                // Replaces look steering with a full, ungated turn toward the side with fewer
                // hits. A tie turns toward negative yaw.
                turn = lf <= rf ? -TURN : TURN;
            }
        }

        s.ryaw = WhalePose.wrap(yaw + turn);
        s.rpitch += (targetPitch - s.rpitch) * 0.055f;
        // bank into the turn; the body unrolls as it levels
        float targetRoll = clamp(turn / TURN, -1f, 1f) * 0.36f;
        s.rroll += (targetRoll - s.rroll) * 0.07f;

        double cp = Math.cos(s.rpitch);
        // Horizontal motion is scaled by cos(pitch), so the distance moved per tick equals rspeed.
        s.rx += Math.cos(s.ryaw) * cp * s.rspeed;
        s.rz += Math.sin(s.ryaw) * cp * s.rspeed;
        s.ry += Math.sin(s.rpitch) * s.rspeed;
        s.rT = gameTime + 1;
    }

    /** Terrain test in world space: solid at (x,y,z)? */
    @FunctionalInterface
    public interface Probe
    {
        boolean solid(double x, double y, double z);
    }
}
