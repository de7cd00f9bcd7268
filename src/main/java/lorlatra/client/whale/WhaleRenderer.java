package lorlatra.client.whale;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.FxDraws;
import lorlatra.client.render.VoxelDraws;
import lorlatra.client.render.VoxelModel;
import lorlatra.whale.QuellRig;
import lorlatra.whale.QuellShape;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleShape;
import lorlatra.whale.WhaleState;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Frame coordinator for the whale: submits the voxel models, the fin-tip ribbons and the
 *  Quell, all camera-relative. */
public final class WhaleRenderer {

    private static VoxelModel body, fin, head, neck, arm, growth, saddle;
    private static final WhalePose POSE = new WhalePose();
    private static final Matrix4f BODY = new Matrix4f();
    private static float finFold; // eased toward the state's fin fold
    private static boolean drawn; // the whale was submitted this frame

    private WhaleRenderer() {}

    private static boolean lit(int m) { return m == WhaleShape.GLOW || m == WhaleShape.GLOW2 || m >= 32; }

    private static VoxelModel of(String name, WhaleShape.Part p, VoxelModel.Extra rot) {
        return new VoxelModel(name, p.sx, p.sy, p.sz, p.ox, p.oy, p.oz, p::get, rot, WhaleRenderer::lit);
    }

    private static void build() {
        WhaleShape sh = WhaleShape.get();
        // Sizes are 140 by 56 by 62 with the origin at half of each. rotOrder is laid out X
        // fastest, then Z (62 deep), then Y, and read as an unsigned byte.
        body = new VoxelModel("Lorlatra whale body", WhaleShape.SX, WhaleShape.SY,
            WhaleShape.SZ, WhaleShape.OX, WhaleShape.OY, WhaleShape.OZ,
            sh::get, (x, y, z) -> sh.rotOrder[x + z * WhaleShape.SX + y * WhaleShape.SX * WhaleShape.SZ] & 0xFF,
            WhaleRenderer::lit);
        fin = of("Lorlatra whale fin", sh.fin, (x, y, z) -> 150);
        QuellShape q = QuellShape.get();
        head = of("Lorlatra Quell head", q.head, q::headExtra);
        neck = of("Lorlatra Quell neck", q.neck, (x, y, z) -> 0);
        arm = of("Lorlatra Quell arm", q.arm, q::armExtra);
        growth = of("Lorlatra Quell mound", q.growth, (x, y, z) -> 0);
        saddle = of("Lorlatra saddle", q.saddle, (x, y, z) -> 0);
    }

    // ---- fin-tip ribbons ---------------------------------------------------------------
    // Each fin tip's world position is sampled into a history, which is bridged into a
    // ribbon at render time.

    private static final int TRAIL = 44;
    private static final double[][][] trail = new double[2][TRAIL][3];
    private static final double[][] tipNow = new double[2][3];
    private static int trailLen, trailClock;
    private static boolean tipsKnown;

    /** Records the fin-tip trail while the whale is ridden; resets it otherwise. */
    public static void tick() {
        // tipsKnown is set only by prepare(), so nothing is recorded until a frame has placed the
        // fin tips. Any non-ridden tick drops the whole trail.
        boolean ridden = ClientWhale.present() && ClientWhale.state().motion == WhaleState.RIDDEN && tipsKnown;
        if (!ridden) {
            trailLen = 0;
            tipsKnown = false;
            return;
        }
        // Sampling every other tick, the 44 slots span about 88 ticks.
        if ((trailClock++ & 1) != 0) return; // sample every other tick
        for (int w = 0; w < 2; w++) {
            // Shifts the history back one slot, so index 0 is always the newest sample and the
            // oldest falls off the end.
            for (int i = TRAIL - 1; i > 0; i--) System.arraycopy(trail[w][i - 1], 0, trail[w][i], 0, 3);
            System.arraycopy(tipNow[w], 0, trail[w][0], 0, 3);
        }
        trailLen = Math.min(TRAIL, trailLen + 1);
    }

    private static void ribbons(WhaleState st) {
        // Speed 0.12 gives 0 and 0.62 gives full strength, scaled by 0.72 to 1 with night.
        // Example: rspeed 0.37 at night 1 gives 0.5.
        float str = Mth.clamp((st.rspeed - 0.12f) / 0.50f, 0f, 1f) * (0.72f + 0.28f * Atmosphere.night);
        if (trailLen < 3 || str <= 0.01f) return;
        double cx = Atmosphere.camera.x, cy = Atmosphere.camera.y, cz = Atmosphere.camera.z;
        // Point 0 is the live tip from this frame and points 1 to n-1 are the recorded history.
        int n = trailLen + 1;
        Vector3f[] p = new Vector3f[n], side = new Vector3f[n];
        for (int w = 0; w < 2; w++) {
            p[0] = new Vector3f((float) (tipNow[w][0] - cx), (float) (tipNow[w][1] - cy),
                (float) (tipNow[w][2] - cz));
            for (int i = 0; i < trailLen; i++)
                p[i + 1] = new Vector3f((float) (trail[w][i][0] - cx), (float) (trail[w][i][1] - cy),
                    (float) (trail[w][i][2] - cz));
            Vector3f prev = null;
            for (int i = 0; i < n; i++) {
                // The tangent spans points two apart, clamped at both ends, which smooths sample
                // jitter.
                Vector3f along = new Vector3f(p[Math.max(0, i - 2)]).sub(p[Math.min(n - 1, i + 2)]);
                // Points are camera-relative, so crossing the view vector with the tangent makes
                // the ribbon face the camera.
                Vector3f s = new Vector3f(p[i]).cross(along);
                // When the cross product degenerates, carry the previous side over; otherwise
                // keep the side pointing the same way as the previous one.
                if (s.lengthSquared() < 1e-4f * p[i].lengthSquared() * along.lengthSquared() + 1e-9f)
                    s = prev != null ? new Vector3f(prev) : new Vector3f(0, 1, 0);
                else {
                    s.normalize();
                    if (prev != null && s.dot(prev) < 0) s.negate();
                }
                side[i] = prev = s;
            }
            for (int i = 0; i + 1 < n; i++) {
                // Dividing by 45, one more than TRAIL, keeps u above zero on the last segment: 1 -
                // 44/45 is about 0.022.
                float u0 = 1f - i / 45f, u1 = 1f - (i + 1) / 45f;
                // The half-width runs from 1.47 at the live tip down toward 0.22 at the tail.
                float h0 = 0.22f + 1.25f * u0, h1 = 0.22f + 1.25f * u1;
                // Fully hidden within 12 blocks, fully shown beyond 38.
                float fade = Mth.clamp((p[i].length() - 12f) / 26f, 0f, 1f); // fade out near the camera
                float a = 0.66f * u0 * u0 * str * fade;
                if (a < 0.004f) continue;
                Vector3f sA = side[i], sB = side[i + 1];
                FxDraws.quad(false,
                    p[i].x - sA.x * h0, p[i].y - sA.y * h0, p[i].z - sA.z * h0,
                    p[i + 1].x - sB.x * h1, p[i + 1].y - sB.y * h1, p[i + 1].z - sB.z * h1,
                    p[i + 1].x + sB.x * h1, p[i + 1].y + sB.y * h1, p[i + 1].z + sB.z * h1,
                    p[i].x + sA.x * h0, p[i].y + sA.y * h0, p[i].z + sA.z * h0,
                    0, -1, 1f, 1f, 0.62f, 0.95f, 1f, a, FxDraws.RIBBON, 0f);
            }
        }
    }

    public static Matrix4f bodyMatrix(WhalePose pose, Matrix4f into) {
        return into.translation((float) (pose.x - Atmosphere.camera.x),
            (float) (pose.y - Atmosphere.camera.y),
            (float) (pose.z - Atmosphere.camera.z))
            .rotateY(-pose.yaw).rotateZ(pose.pitch).rotateX(pose.roll);
    }

    /** The body matrix as built during this frame's prepare(). */
    public static Matrix4f frameBody() { return BODY; }

    public static boolean drawn() { return drawn; }

    /** Submits the whale's voxel models for this frame, plus the ribbons and the Quell. */
    public static void prepare(org.joml.Matrix4f viewRot, float partialTick, float dt) {
        drawn = false;
        if (!ClientWhale.present()) return;
        if (body == null) build();
        WhaleState st = ClientWhale.state();
        double t = ClientWhale.renderTime(partialTick);
        ClientWhale.pose(t, POSE);
        double dx = POSE.x - Atmosphere.camera.x, dy = POSE.y - Atmosphere.camera.y,
            dz = POSE.z - Atmosphere.camera.z;
        // Culls beyond 2600 blocks, compared squared. drawn stays false and tick() then resets the
        // trail.
        if (dx * dx + dy * dy + dz * dz > 2600.0 * 2600.0) return;

        drawn = true;
        float swim = st.rot(t);
        // The body beat advances 0.085 radians per tick.
        float beat = (float) (t * 0.085);
        float amp = st.motion == WhaleState.RIDDEN ? 3f + st.rspeed * 3f
            : st.motion == WhaleState.HOLD ? 2.2f : 4.6f;
        float glow = 0.15f + 0.85f * Atmosphere.night; // glow follows night

        Matrix4f m = bodyMatrix(POSE, BODY);
        VoxelDraws.add(body, m, viewRot, 0, beat, amp, swim, glow, 0, 0, 0, 1, 1, 1, 0,
            -14f, 54f, 1.5f);

        // Fins: the left fin mirrors Z by scale after translating to the root, so the mirror
        // happens at the hinge.
        finFold += (st.finFold - finFold) * Math.min(1f, dt * 1.5f);
        float loaf = Mth.sin(beat * 0.5f);
        float wingPitch = Mth.lerp(finFold, 0.55f + 0.2f * loaf, 1.30f);
        float wingYaw = Mth.lerp(finFold, -0.42f, -1.0f);
        // Runs twice: side 1, then side -1.
        for (int side = 1; side >= -1; side -= 2) {
            Matrix4f fm = new Matrix4f(m).translate(WhaleShape.finRootX(), WhaleShape.finRootY(),
                WhaleShape.finRootZ() * side);
            if (side < 0) fm.scale(1, 1, -1);
            fm.rotateY(wingYaw).rotateX(wingPitch);
            VoxelDraws.add(fin, fm, viewRot, 1, beat * 0.5f + (side < 0 ? 0.3f : 0f),
                2.4f * (1f - 0.7f * finFold), swim, glow, 0, 0, 0, 1, 1, 1, 0, 0, 44f, 0);
            // Trail emitter: the fin tip in world space.
            Vector3f tip = fm.transformPosition(-17f, 0.5f, 43f, new Vector3f());
            // The side 1 fin feeds slot 0 and the mirrored fin feeds slot 1.
            double[] out = tipNow[side > 0 ? 0 : 1];
            // The tip is stored in world space, so the history stays valid as the camera moves.
            out[0] = tip.x + Atmosphere.camera.x;
            out[1] = tip.y + Atmosphere.camera.y;
            out[2] = tip.z + Atmosphere.camera.z;
        }
        tipsKnown = true;
        if (st.motion == WhaleState.RIDDEN) ribbons(st);
        quell(st, t, m, viewRot);
    }

    /**
     * Clamped smoothstep: 0 below 0, 1 above 1, and 0.5 at 0.5.
     */
    private static float smooth(double x) {
        double c = x < 0 ? 0 : x > 1 ? 1 : x;
        return (float) (c * c * (3 - 2 * c));
    }

    /** The Quell: mound, four arms, neck and head. */
    private static void quell(WhaleState st, double t, Matrix4f m, org.joml.Matrix4f viewRot) {
        // Fully dissolved at story stage 2; attack 8 dissolves it over time.
        float dis = 0f;
        if (st.story == WhaleState.STORY_FREED) dis = 1f;
        else if (st.attack == QuellRig.DEATH) {
            // Attack 8 starts dissolving 84 ticks in and is complete at 120.
            dis = smooth((t - st.attackT0 - 84.0) / 36.0);
        }
        if (dis >= 1f) return;
        // The hit flash decays linearly from 1 to 0 over 7 ticks after hurtT0.
        float hit = (float) Math.max(0, 1f - (t - st.hurtT0) / 7.0);
        if (t < st.hurtT0) hit = 0;
        boolean sleeping = st.story == WhaleState.STORY_RULED;
        float veins = sleeping ? 0.00f : 0.35f;
        // Awake unless asleep, early in attack 9, or late in attack 8.
        boolean guarded = !sleeping
            && !(st.attack == QuellRig.WAKE && t - st.attackT0 < 52.0)
            && !(st.attack == QuellRig.DEATH && t - st.attackT0 > 66.0);

        VoxelDraws.addRigid(growth, m, viewRot, veins, hit * 0.4f, dis, st.eyes, guarded);
        QuellRig.Arc arc = new QuellRig.Arc();
        float flail = (float) (t * 0.11);
        for (int i = 0; i < QuellRig.ARMS; i++) {
            QuellRig.arm(st, t, i, arc);
            Matrix4f am = new Matrix4f(m).translate((float) arc.rx, (float) arc.ry, (float) arc.rz)
                .rotateY(-arc.yaw);
            // Only attacks 1 and 2 single out an arm, the one indexed by st.arm.
            boolean striking = (st.attack == QuellRig.SLAM || st.attack == QuellRig.SWEEP) && st.arm == i;
            double au = t - st.attackT0;
            // The striking arm pulses as a warning during the first 30 ticks of its attack.
            float warn = (striking && au >= 0 && au < 30) ? 1.2f + 0.8f * (float) Math.sin(t * 1.4) : 0f;
            VoxelDraws.addLimb(arm, am, viewRot, flail + i * 1.9f, sleeping ? 0.05f : 0.32f,
                veins + warn, hit, dis, i * 2.3f, arc.phi0, arc.k1, arc.k2, QuellRig.ARM_LEN, QuellRig.ARM_SPLIT,
                (st.eyes & (1 << i)) != 0);
        }
        // Neck along its arc, then the head at the arc's end, tipped by the neck's tip angle.
        float[] tip = new float[1];
        QuellRig.neck(st, t, arc, tip);
        Matrix4f nm = new Matrix4f(m).translate((float) arc.rx, (float) arc.ry, (float) arc.rz).rotateY(-arc.yaw);
        VoxelDraws.addLimb(neck, nm, viewRot, flail, 0f, veins, hit, dis, 0f, arc.phi0, arc.k1, arc.k2,
            QuellRig.NECK_LEN, 1f, false);
        double[] j = new double[3];
        // NECK_LEN matches the length given to the neck limb above, so the head sits at the neck's
        // end.
        QuellRig.point(arc, QuellRig.NECK_LEN, 0f, j);
        Matrix4f hm = new Matrix4f(m).translate((float) j[0], (float) j[1], (float) j[2]).rotateY(-arc.yaw)
            .rotateZ(tip[0]);
        // The mouth glows from tick 26 up to tick 114 of attack 4.
        boolean chargingMouth = st.attack == QuellRig.BEAM && t - st.attackT0 >= 26 && t - st.attackT0 < 114;
        VoxelDraws.addRigid(head, hm, viewRot, veins + (chargingMouth ? 0.9f : 0f), hit, dis, st.eyes,
            guarded);
    }

    public static void close() {
        if (body != null) {
            // All models are built together in build(), so body alone marks them as built. Setting
            // it to null makes the next prepare() rebuild them.
            for (VoxelModel v : new VoxelModel[] { body, fin, head, neck, arm, growth, saddle }) v.close();
            body = null;
        }
    }
}
