package lorlatra.whale;

/**
 * Quell's tentacle rig: four arms and one neck, each a two-segment constant-curvature
 * (piecewise-arc) chain. A segment with curvature {@code k1} spans {@code len*split},
 * then {@code k2} takes the rest.
 *
 * <p>Reaching is solved, not faked: {@link #solve} finds the (phi0, curvature) whose arc
 * tip lands closest to a requested point in the arm plane.
 */
public final class QuellRig {

    /**
     * Attack codes compared against WhaleState.attack. With NONE, arm() and neck() keep the idle
     * pose.
     */
    public static final byte NONE = 0, SLAM = 1, SWEEP = 2, BITE = 3, BEAM = 4, SUMMON = 5,
            BRACE = 6, STAGGER = 7, DEATH = 8, WAKE = 9;

    // ---- Geometry (block coordinates) ----
    public static final int   ARMS = 4;
    public static final float ROOT_X = 8f, ROOT_Z = 0f, ROOT_Y = 15f;
    public static final float ARM_LEN = 20f;
    public static final float ARM_SPLIT = 0.55f;
    public static final float ARM_CURL = 1.6f;                             // base->tip curvature taper
    public static final float ARM_RING = 3.6f;                             // shoulder spread around the root
    public static final float ARM_BASE = 0.5f;
    public static final float NECK_LEN = 11f, NECK_BASE = 2f;
    /**
     * Radians, one per arm index 0..3. armRoot and idleArm index this array directly, so an index
     * of ARMS or more throws.
     */
    private static final float[] ARM_YAW = {0.95f, -0.95f, 2.25f, -2.25f};  // diagonals

    /** Keep-out radius for world obstacles around the rig. */
    public static final float KEEP_OUT = 5.6f;

    private QuellRig() {}

    // ---- Timing (ticks) ----
    // Telegraph -> commit -> active -> settle.
    public static final int SLAM_WINDUP = 26, SLAM_STRIKE = 4, SLAM_STUCK = 84, SLAM_RECOVER = 18;
    public static final int SWEEP_WINDUP = 26, SWEEP_SWING = 22, SWEEP_RECOVER = 16;
    public static final int BITE_WINDUP = 24, BITE_STRIKE = 5, BITE_STUCK = 96, BITE_RECOVER = 22;
    public static final int BEAM_LOWER = 26, BEAM_CHARGE = 36, BEAM_FIRE = 52, BEAM_DAZE = 90,
            BEAM_RECOVER = 22;

    // ---- Head ----
    public static final float BEAM_HEAD_DIST = 8.5f;
    public static final int EYE_RING = 16;
    public static final int EYE_GREAT = 32;

    /** One arc: root position, yaw, base heading, two curvatures, length and split.
     *  {@link Arc#set} stamps the free parameters; {@link Arc#blend} moves them toward a target. */
    public static final class Arc {
        public double rx, ry, rz;
        public float yaw, phi0, k1, k2, len, split;

        Arc set(float yaw, float phi0, float k1, float k2) {
            this.yaw = yaw;
            this.phi0 = phi0;
            this.k1 = k1;
            this.k2 = k2;
            return this;
        }

        /**
         * t=0 keeps the current values and t=1 lands on the target. Yaw goes through lerpAngle so
         * it turns the short way round. Root, len and split are left untouched.
         */
        void blend(float yaw, float phi0, float k1, float k2, float t) {
            this.yaw = WhalePose.lerpAngle(this.yaw, yaw, t);
            this.phi0 += (phi0 - this.phi0) * t;
            this.k1 += (k1 - this.k1) * t;
            this.k2 += (k2 - this.k2) * t;
        }
    }

    /**
     * Smoothstep with the input clamped to [0,1], so times before or after a window hold the end
     * values. For example, u=0.25 gives 0.15625 and u=0.5 gives 0.5.
     */
    private static float smooth(double u) {
        double t = u < 0 ? 0 : u > 1 ? 1 : u;
        return (float) (t * t * (3 - 2 * t));
    }

    // ---- Constant-curvature forward kinematics ----

    /** Append one arc segment (length s, heading phi0, curvature k) to (h, v). */
    private static float segment(float phi0, float k, float s, float[] out) {
        // Below this threshold the closed form would divide by an almost-zero k, so the segment is
        // treated as a straight line.
        if (Math.abs(k) < 1.0e-4f) {
            out[0] += s * (float) Math.sin(phi0);
            out[1] += s * (float) Math.cos(phi0);
            return phi0;
        }
        // Heading 0 points straight up (v), and a positive heading leans toward +h. These are the
        // integrals of (sin, cos) of phi0+k*t over the length. The end heading is returned so the
        // next segment continues tangent to this one.
        float phi = phi0 + k * s;
        out[0] += (float) ((Math.cos(phi0) - Math.cos(phi)) / k);
        out[1] += (float) ((Math.sin(phi) - Math.sin(phi0)) / k);
        return phi;
    }

    /** Point at arc length {@code s} in the arm plane, offset {@code off} off the rod
     *  perpendicular to the heading (off=0 walks the centerline). Returns the heading at that point. */
    public static float point(Arc a, float s, float off, double[] out) {
        float[] hv = {0, 0};
        float l1 = a.len * a.split;
        float phi;
        // Past the split, the second segment starts from the first segment's end heading.
        if (s <= l1) {
            phi = segment(a.phi0, a.k1, s, hv);
        } else {
            phi = segment(a.phi0, a.k1, l1, hv);
            phi = segment(phi, a.k2, s - l1, hv);
        }
        // (cos phi, -sin phi) is the unit normal to the tangent (sin phi, cos phi).
        double h = hv[0] + off * Math.cos(phi);
        double v = hv[1] - off * Math.sin(phi);
        out[0] = a.rx + Math.cos(a.yaw) * h;
        out[1] = a.ry + v;
        out[2] = a.rz + Math.sin(a.yaw) * h;
        return phi;
    }

    /**
     * Solve (phi0, k1) so the arc lands its tip at horizontal {@code d} forward and
     * {@code h} above the root, with k2=k1*curl. Scans curvature, binary-searches heading each,
     * keeps the best; an unreachable request gets as close as the geometry allows.
     * Out: {@code out[0]=phi0, out[1]=k1}.
     */
    public static void solve(float len, float split, float curl, float d, float h, float[] out) {
        // Root at the origin and yaw 0, so results are in arm-plane coordinates relative to the
        // root.
        Arc a = new Arc();
        a.len = len; a.split = split;
        double[] p = new double[3];
        float bestErr = Float.MAX_VALUE;
        for (float k = 0.03f; k <= 0.26f; k += 0.004f) {
            float lo = -0.9f, hi = 1.5f;
            // Eighteen halvings narrow the [-0.9, 1.5] heading range to about 9e-6 rad. This
            // assumes the tip drops as phi0 grows, so a tip above h pushes the heading up.
            for (int i = 0; i < 18; i++) {
                float mid = (lo + hi) * 0.5f;
                a.set(0, mid, k, k * curl);
                point(a, len, 0, p);
                if (p[1] > h) lo = mid; else hi = mid;
            }
            float phi = (lo + hi) * 0.5f;
            a.set(0, phi, k, k * curl);
            point(a, len, 0, p);
            // A miss in height counts double a horizontal miss.
            float err = (float) (Math.abs(p[0] - d) + Math.abs(p[1] - h) * 2.0);
            if (err < bestErr) { bestErr = err; out[0] = phi; out[1] = k; }
        }
    }

    // ---- Root geometry ----

    /** Arm root in block coordinates. */
    public static void armRoot(int i, double[] out) {
        // Each shoulder sits ARM_RING out along its arm's yaw. Arm 0 (yaw 0.95) lands near
        // x=10.09, z=2.93, y=15.5.
        out[0] = ROOT_X + Math.cos(ARM_YAW[i]) * ARM_RING;
        out[1] = ROOT_Y + 0.5;
        out[2] = ROOT_Z + Math.sin(ARM_YAW[i]) * ARM_RING;
    }

    /** The neutral arm: a half-curl around its diagonal yaw with organic, out-of-phase idle
     *  life so four limbs never move in unison. {@code lively} scales the idle writhe. */
    private static void idleArm(int i, double time, float lively, Arc out) {
        // Each term has its own rate and a per-arm phase, so the arms drift out of step. With
        // lively=0 this is the fixed base pose, where the tip curls harder (0.085) than the base
        // (0.055).
        float t = (float) time;
        out.set(
                ARM_YAW[i] + 0.24f * lively * (float) Math.sin(t * 0.031f + i * 1.7f),
                0.30f + 0.12f * lively * (float) Math.sin(t * 0.043f + i * 2.1f),
                0.055f + 0.028f * lively * (float) Math.sin(t * 0.037f + i * 0.9f),
                0.085f + 0.05f * lively * (float) Math.sin(t * 0.052f + i * 1.3f));
    }

    // ---- Compose one arm: idle life ± the active strike ----
    // Attack inputs: s.arm (primary), s.ax/s.az = target x/z (sweep: start/end yaw),
    // s.aPhi/aKappa = solved strike arc.

    public static Arc arm(WhaleState s, double time, int i, Arc out) {
        double[] root = new double[3];
        armRoot(i, root);
        out.rx = root[0]; out.ry = root[1]; out.rz = root[2];
        out.len = ARM_LEN; out.split = ARM_SPLIT;

        // Story stage 0: slow, nearly still pose.
        if (s.story == WhaleState.STORY_RULED) {
            float t = (float) time;
            out.set(ARM_YAW[i], 0.75f + 0.03f * (float) Math.sin(t * 0.02f + i),
                    0.115f + 0.006f * (float) Math.sin(t * 0.017f + i * 2), 0.26f);
            // Returning here skips every attack, so s.attack has no effect on the arms at stage 0.
            // WAKE blends out of these same base numbers.
            return out;
        }

        idleArm(i, time, 1f, out);

        double u = time - s.attackT0;
        // Outside the window from attackT0 to attackT0+attackDur, the arm stays on its idle arc.
        if (s.attack == NONE || u < 0 || u > s.attackDur) return out;

        switch (s.attack) {
            // Only arm s.arm strikes; the other arms keep idling. Yaw aims from this arm's root to
            // the target (ax, az).
            case SLAM: if (s.arm != i) break;
                float yaw = (float) Math.atan2(s.az - out.rz, s.ax - out.rx);
                // Stuck time is whatever attackDur leaves. With 132 (26+4+84+18), recovery starts
                // at 114, giving 84 stuck ticks from tick 30.
                int recover = s.attackDur - SLAM_RECOVER;
                // The windup divides by 0.7 of its window, so the reared pose is reached at tick
                // 18.2 and held until the strike.
                if (u < SLAM_WINDUP) {
                    // Rear back, arcing up.
                    out.blend(yaw, -0.55f, 0.05f, 0.03f, smooth(u / (SLAM_WINDUP * 0.7)));
                } else if (u < SLAM_WINDUP + SLAM_STRIKE) {
                    // Snap down to the solved impact arc.
                    float k = (float) ((u - SLAM_WINDUP) / SLAM_STRIKE);
                    // The strike restarts from the exact reared pose, so it does not depend on the
                    // idle. The k*k term accelerates into the impact.
                    out.set(yaw, -0.55f, 0.05f, 0.03f);
                    out.blend(yaw, s.aPhi, s.aKappa, s.aKappa * ARM_CURL, k * k);
                } else if (u < recover) {
                    // Stuck: embedded tentacle trembling at the impact point.
                    float tremble = 0.012f * (float) Math.sin(time * 1.9);
                    out.set(yaw, s.aPhi + tremble, s.aKappa, s.aKappa * ARM_CURL);
                } else {
                    // Recover back to the live idle arc (blend, never snap).
                    float k = smooth((u - recover) / SLAM_RECOVER);
                    // The idle is recomputed at the current time, so at u=attackDur the arm meets
                    // the live idle without a jump.
                    Arc idle = new Arc();
                    idleArm(i, time, 1f, idle);
                    out.set(yaw, s.aPhi, s.aKappa, s.aKappa * ARM_CURL);
                    out.blend(idle.yaw, idle.phi0, idle.k1, idle.k2, k);
                }
                break;
            case SWEEP: if (s.arm != i) break;
                // Coil to a wide crescent, then swing from yaw s.ax to s.az.
                if (u < SWEEP_WINDUP) {
                    // In a sweep, ax and az are yaws rather than positions. The coil completes at
                    // tick 19.5.
                    out.blend(s.ax, 1.4f, 0.012f, 0.02f, smooth(u / (SWEEP_WINDUP * 0.75)));
                } else if (u < SWEEP_WINDUP + SWEEP_SWING) {
                    float k = smooth((u - SWEEP_WINDUP) / SWEEP_SWING);
                    out.set(s.ax + WhalePose.wrap(s.az - s.ax) * k, 1.4f, 0.012f, 0.02f);
                } else {
                    float k = smooth((u - SWEEP_WINDUP - SWEEP_SWING) / SWEEP_RECOVER);
                    Arc idle = new Arc();
                    idleArm(i, time, 1f, idle);
                    out.set(s.az, 1.4f, 0.012f, 0.02f);
                    out.blend(idle.yaw, idle.phi0, idle.k1, idle.k2, k);
                }
                break;
            case SUMMON: {
                // Arms lift and bend inward.
                float p = smooth(u / 10.0) * (1f - smooth((u - s.attackDur + 14.0) / 14.0));
                // The envelope rises over the first 10 ticks and falls over the last 14. It
                // reaches 0 exactly at attackDur, so the arm ends on idle.
                out.blend(ARM_YAW[i], -0.12f, 0.02f, -0.03f, p);
                break;
            }
            case BRACE: {
                // Arms curl close and stay curled.
                float p = smooth(u / 14.0) * (1f - smooth((u - s.attackDur + 16.0) / 16.0));
                out.blend(ARM_YAW[i], 1.18f, 0.035f, 0.11f, p);
                break;
            }
            case STAGGER: {
                // High-frequency thrash, wild against the idle they blend out of.
                Arc wild = new Arc();
                idleArm(i, time * 4.5, 2.4f, wild);
                float p = smooth(u / 6.0) * (1f - smooth((u - s.attackDur + 12.0) / 12.0));
                out.blend(wild.yaw, wild.phi0 - 0.20f, wild.k1, wild.k2, p);
                break;
            }
            case DEATH: {
                // Thrash, then all four go limp and outstretched.
                float stagger = smooth(u / 8.0);  // all thrashed together first
                Arc wild = new Arc();
                idleArm(i, time * 5.0, 2.6f, wild);
                // Thrash fades between ticks 60 and 110 while limp rises from 70 to 130. Limp is
                // blended second, so it wins as it nears 1.
                float thrash = stagger * (1f - smooth((u - 60.0) / 50.0));
                out.blend(wild.yaw, wild.phi0 - 0.25f, wild.k1, wild.k2, thrash);
                // Sag to the side, limp.
                float limp = smooth((u - 70.0) / 60.0);
                out.blend(ARM_YAW[i], 1.45f, 0.05f, 0.16f, limp);
                break;
            }
            case WAKE: {
                // Easing out of quiescence: rigid rise, then the live idle takes over.
                float k = 1f - smooth(u / s.attackDur);
                // k starts at 1 on the stage-0 pose and falls to 0 by attackDur, handing the arm
                // over to idle.
                out.blend(ARM_YAW[i], 0.75f, 0.115f, 0.26f, k);
                break;
            }
        }
        return out;
    }

    /** Sample an arm's tip (block coords) at {@code time}. */
    public static double[] armTip(WhaleState s, double time, int i, double[] out) {
        Arc a = arm(s, time, i, new Arc());
        point(a, ARM_LEN - 2.5f, 0, out);  // a stub back from the tip
        return out;
    }

    public static float headYaw(WhaleState s, double time) {
        // A 14-tick ease from hy0 to hy1 starting at hyT0. The clamp holds hy0 before that and hy1
        // after.
        return WhalePose.lerpAngle(s.hy0, s.hy1, smooth((time - s.hyT0) / 14.0));
    }

    public static Arc neck(WhaleState s, double time, Arc out, float[] outPitch) {
        out.rx = ROOT_X; out.ry = ROOT_Y + 2f; out.rz = ROOT_Z;
        // With split 1, the whole neck stays in the first segment.
        out.len = NECK_LEN; out.split = 1f;
        float t = (float) time;
        // Story stage 0: slow, nearly still pose.
        if (s.story == WhaleState.STORY_RULED) {
            out.set(0f, 0.42f + 0.02f * (float) Math.sin(t * 0.03f), 0.085f, 0.085f);
            outPitch[0] = -0.62f + 0.02f * (float) Math.sin(t * 0.03f);
            return out;
        }
        float yaw = headYaw(s, time);
        out.set(yaw, 0.10f + 0.05f * (float) Math.sin(t * 0.05f),
                0.014f + 0.010f * (float) Math.sin(t * 0.033f), 0f);
        float pitch = -0.16f + 0.05f * (float) Math.sin(t * 0.04f);

        double u = time - s.attackT0;
        if (s.attack != NONE && u >= 0 && u <= s.attackDur) {
            switch (s.attack) {
                case BITE: {
                    // Wind up coiled back, then strike forward-down at the target.
                    float aim = (float) Math.atan2(s.az - ROOT_Z, s.ax - ROOT_X);
                    // Aim is taken from the neck root. Recovery starts BITE_RECOVER ticks before
                    // attackDur ends.
                    int recover = s.attackDur - BITE_RECOVER;
                    if (u < BITE_WINDUP) {
                        float k = smooth(u / (BITE_WINDUP * 0.7));
                        out.blend(aim, -0.5f, 0.02f, 0f, k);
                        pitch += (0.42f - pitch) * k;        // head pulled back-up
                    } else if (u < BITE_WINDUP + BITE_STRIKE) {
                        float k = (float) ((u - BITE_WINDUP) / BITE_STRIKE);
                        out.set(aim, -0.5f, 0.02f, 0f);
                        out.blend(aim, s.aPhi, s.aKappa, 0f, k * k);
                        // Pitch runs from 0.42 down to -0.10 over the strike, which matches the
                        // stuck pitch below.
                        pitch = 0.42f + (-0.52f) * k;        // drive down/forward at the target
                    } else if (u < recover) {
                        out.set(aim, s.aPhi + 0.008f * (float) Math.sin(time * 1.7), s.aKappa, 0f);
                        pitch = -0.10f;
                    } else {
                        float k = smooth((u - recover) / BITE_RECOVER);
                        // out still holds the idle neck set above. It is captured before being
                        // overwritten so the blend can return to it.
                        float iphi = out.phi0, ik = out.k1, iyaw = out.yaw;
                        out.set(aim, s.aPhi, s.aKappa, 0f);
                        out.blend(iyaw, iphi, ik, 0f, k);
                        pitch = -0.10f + (pitch + 0.10f) * k;
                    }
                    break;
                }
                case BEAM: {
                    // Phases start at lower 0, fire 62 and daze 114, while recover depends on
                    // attackDur. beamYaw() repeats the fire-phase sweep and must match it.
                    int lower = BEAM_LOWER;
                    int fire = lower + BEAM_CHARGE;
                    int daze = fire + BEAM_FIRE;
                    int recover = s.attackDur - BEAM_RECOVER;
                    // Yaw holds at s.ax, sweeps to s.az while firing, then holds.
                    float aim = u < fire ? s.ax
                            : u < daze ? s.ax + WhalePose.wrap(s.az - s.ax) * (float) ((u - fire) / BEAM_FIRE)
                            : s.az;
                    if (u < lower) {
                        float k = smooth(u / lower);
                        // Lowering ends exactly on the solved arc, so the direct set in the next
                        // phase does not jump.
                        out.blend(aim, s.aPhi, s.aKappa, 0f, k);
                        pitch += (-0.06f - pitch) * k;
                    } else if (u < recover) {
                        float shake = u >= fire && u < daze ? 0.010f * (float) Math.sin(time * 2.3) : 0f;
                        out.set(aim, s.aPhi + shake, s.aKappa, 0f);
                        pitch = u < daze ? -0.06f : -0.22f;
                    } else {
                        float k = smooth((u - recover) / BEAM_RECOVER);
                        float iphi = out.phi0, ik = out.k1, iyaw = out.yaw;
                        out.set(aim, s.aPhi, s.aKappa, 0f);
                        out.blend(iyaw, iphi, ik, 0f, k);
                        pitch = -0.22f + (pitch + 0.22f) * k;
                    }
                    break;
                }
                case SUMMON: {
                    float p = smooth(u / 10.0) * (1f - smooth((u - s.attackDur + 14.0) / 14.0));
                    out.blend(out.yaw, -0.22f, 0.01f, 0f, p);
                    pitch += (0.55f + 0.05f * (float) Math.sin(time * 2.4) - pitch) * p;
                    break;
                }
                case BRACE: {
                    float p = smooth(u / 14.0) * (1f - smooth((u - s.attackDur + 16.0) / 16.0));
                    out.blend(out.yaw, 0.5f, 0.07f, 0f, p);   // head ducked
                    pitch += (-0.45f - pitch) * p;
                    break;
                }
                case STAGGER: {
                    float p = smooth(u / 5.0) * (1f - smooth((u - s.attackDur + 14.0) / 14.0));
                    out.blend(out.yaw + 0.25f * (float) Math.sin(time * 1.3),
                            -0.42f + 0.10f * (float) Math.sin(time * 1.9), 0.03f, 0f, p);
                    pitch += (0.50f + 0.12f * (float) Math.sin(time * 2.6) - pitch) * p;
                    break;
                }
                case DEATH: {
                    // Rears up thrashing, then slumps limp.
                    float up = smooth(u / 8.0) * (1f - smooth((u - 60.0) / 40.0));
                    out.blend(out.yaw + 0.4f * (float) Math.sin(time * 1.1), -0.35f + 0.18f * (float) Math.sin(time * 1.7), 0.03f, 0f, up);
                    pitch += (0.50f - pitch) * up;
                    float limp = smooth((u - 70.0) / 50.0);
                    // Applied after the rear-up, so the slump takes over between ticks 70 and 120.
                    out.blend(out.yaw, 0.62f, 0.10f, 0f, limp);
                    pitch += (-0.80f - pitch) * limp;
                    break;
                }
                case WAKE: {
                    // Reaches the live pose at 0.8 of attackDur rather than at its end.
                    float k = 1f - smooth(u / (s.attackDur * 0.8));
                    out.blend(0f, 0.42f, 0.085f, 0f, k);
                    pitch += (-0.62f - pitch) * k;
                    break;
                }
            }
        }
        out.k2 = out.k1;
        outPitch[0] = pitch;
        return out;
    }

    /** Head-local offset -> world, shared by face() and pupil(). */
    public static double[] headPoint(WhaleState s, double time,
                                     double hx, double hy, double hz, double[] out) {
        float[] hp = new float[1];
        Arc a = neck(s, time, new Arc(), hp);
        double[] root = new double[3];
        point(a, NECK_LEN, 0, root);
        double cp = Math.cos(hp[0]), sp = Math.sin(hp[0]);
        // Pitch rotates the forward/up offset in the vertical plane, where a positive pitch lifts
        // the forward axis. Yaw then turns the result, with hz as the sideways axis.
        double x1 = hx * cp - hy * sp;     // pitch about the horizontal
        double y1 = hx * sp + hy * cp;
        double cy = Math.cos(a.yaw), sy = Math.sin(a.yaw);
        out[0] = root[0] + x1 * cy - hz * sy;
        out[1] = root[1] + y1;
        out[2] = root[2] + x1 * sy + hz * cy;
        return out;
    }

    /** Eyes ride the head. */
    public static double[] face(WhaleState s, double time, double[] out) {
        return headPoint(s, time, 6.2, 6.0, 0, out);
    }

    /** Pupil position on the head. */
    public static double[] pupil(WhaleState s, double time, double[] out) {
        // The pupil sits 0.9 behind the face point along the head's forward axis.
        return headPoint(s, time, 5.3, 6.0, 0, out);
    }

    /** Eye position: indices below ARMS sit near the arm tips, the rest on the face. */
    public static double[] eye(WhaleState s, double time, int index, double[] out) {
        // Indices 0..3 map to arm tips raised by 0.2. Every other index, however large, lands on
        // the face.
        if (index < ARMS) {
            QuellRig.armTip(s, time, index, out);
            out[1] += 0.2;
            return out;
        }
        return face(s, time, out);
    }

    /** Head yaw of the beam while it fires, or NaN when no beam is live. */
    public static float beamYaw(WhaleState s, double time) {
        double u = time - s.attackT0;
        int fire = BEAM_LOWER + BEAM_CHARGE;
        // The window is inclusive, from tick 62 to 114 after attackT0. Callers must test the
        // result with Float.isNaN, since NaN never equals itself.
        if (s.attack != BEAM || u < fire || u > fire + BEAM_FIRE) return Float.NaN;
        return s.ax + WhalePose.wrap(s.az - s.ax) * (float) ((u - fire) / BEAM_FIRE);
    }
}
