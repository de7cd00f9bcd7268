package lorlatra.client.fx;

import lorlatra.client.whale.ClientWhale;
import lorlatra.whale.WhalePose;

/**
 Scripted whale cinematics: keyframed shots over whale time, eased, with the
 camera's position anchored to the whale. The whale's motion is runtime; the
 framing is data.

 Each shot: {t0, t1, camera from xyz, camera to xyz, look-at from xyz,
 look-at to xyz, fov}, lerped over its span.
 */
public final class Cutscene {

    public static final int WAKE = 1;
    public static final int DEATH = 2;
    public static final int ENDING = 3;

    /**
     * Each row holds: times 0-1, camera from 2-4, camera to 5-7, look-at from 8-10, look-at to
     * 11-13, fov 14. Rows must be in time order and must abut, because frame() takes the first row
     * still running and start() takes the last end as the length. Points are in the whale's own
     * frame.
     */
    private static final float[][] WAKE_SHOTS = {
            {0, 44, 23, 16.6f, 12, 20.5f, 17, 10.5f, 15, 23, 0f, 15f, 24f, 0f, 0.90f},
            {44, 88, 28, 24.5f, 3.5f, 26, 29, 2.5f, 16, 24.5f, 0f, 12.5f, 32f, 0f, 0.72f},
            {88, 130, 31, 18.5f, -15, 35, 20, -18, 9, 27, 0f, 9f, 28f, 0f, 1f}
    };

    private static final float[][] DEATH_SHOTS = {
            {0, 70, 27, 20.5f, 13, 24, 22, 11, 9, 29, 0f, 9f, 28f, 0f, 0.92f},
            {70, 124, 31, 23f, -15, 34, 21, -17, 10, 27, 0f, 12f, 22f, 0f, 0.80f},
            {124, 190, -16, 40, 30, -24, 50, 38, 10, 14, 0f, 12f, 12f, 0f, 1.0f}
    };

    private static final float[][] ENDING_SHOTS = {
            {0, 90, 74, 6, -96, 42, 11, -102, 5, 6, 0, 8, 6, 0f, 0.85f},
            {90, 170, 30, -34, 22, 8, -37, 26, 22, 0, 0, 14, 0, 0f, 1.0f},
            {170, 270, -96, 44, 10, -168, 78, 16, 20, 10, 0, 30, 8, 0f, 0.90f}
    };

    private static int id;
    private static long start;
    private static float[][] shots;
    private static int length;

    // live outputs
    public static double camX, camY, camZ;
    public static float camYaw, camPitch;
    public static float fov = 1f;

    private Cutscene() {
    }

    public static void start(int which) {
        id = which;
        start = ClientWhale.now();
        // Any id other than WAKE or DEATH plays the ending shots.
        shots = which == WAKE ? WAKE_SHOTS : which == DEATH ? DEATH_SHOTS : ENDING_SHOTS;
        length = (int) shots[shots.length - 1][1];
        if (which == ENDING) {
            MusicDirector.ending();
        }
    }

    public static void stop() {
        id = 0;
    }

    /**
     The playing cutscene's id, or 0 when none is playing.
     */
    public static int id() {
        return active() ? id : 0;
    }

    public static boolean active() {
        // The camera is anchored to the whale, so the cutscene ends whenever the whale is absent.
        if (id == 0 || !ClientWhale.present()) {
            return false;
        }
        // Time counts in whale ticks, so the shots stay in step with the whale's motion. A
        // negative t counts as not playing.
        long t = ClientWhale.now() - start;
        return t >= 0 && t < length;
    }

    public static float time(float pt) {
        // This runs one tick behind, plus the partial tick, so frames interpolate between the last
        // two ticks. With start 100, now 105 and pt 0.5, it gives 4.5.
        return ClientWhale.now() - 1L - start + pt;
    }

    public static int length() {
        return length;
    }

    /**
     Cinematic bar progress: fades in over the first 10 ticks, out over the
     last 12, so the letterbox breathes instead of snapping.
     */
    public static float bars(float pt) {
        if (!active()) {
            return 0f;
        }
        float t = time(pt);
        // For example, with length 130: at t=5 this is 0.5, at t=124 it is 0.5, and in between it
        // is 1.
        return Math.max(0f, Math.min(1f, Math.min(t / 10f, (length - t) / 12f)));
    }

    /**
     Places the cutscene camera for this frame; false when none is playing.
     */
    public static boolean frame(float pt) {
        if (!active()) {
            return false;
        }
        // On the first tick time() can be -1+pt, so it is clamped to the shot start.
        float t = Math.max(0, time(pt));

        // The last shot is the default, so a t past every end holds that shot's final frame, with
        // u clamped to 1.
        float[] s = shots[shots.length - 1];
        for (float[] shot : shots) {
            if (t < shot[1]) {
                s = shot;
                break;
            }
        }
        float u = (t - s[0]) / (s[1] - s[0]);
        u = Math.max(0f, Math.min(1f, u));
        // eased: mostly smoothstep, partly linear
        float e = u * u * (3f - 2f * u) * 0.7f + u * 0.3f;

        float posX = s[2] + (s[5] - s[2]) * e;
        float posY = s[3] + (s[6] - s[3]) * e;
        float posZ = s[4] + (s[7] - s[4]) * e;
        float tgtX = s[8] + (s[11] - s[8]) * e;
        float tgtY = s[9] + (s[12] - s[9]) * e;
        float tgtZ = s[10] + (s[13] - s[10]) * e;

        WhalePose pose = ClientWhale.pose(ClientWhale.renderTime(pt), new WhalePose());
        double[] c = pose.toWorld(posX, posY, posZ, new double[3]);
        double[] l = pose.toWorld(tgtX, tgtY, tgtZ, new double[3]);

        double dx = l[0] - c[0], dy = l[1] - c[1], dz = l[2] - c[2];
        camX = c[0];
        camY = c[1];
        camZ = c[2];
        // Minecraft yaw: 0 looks toward +z, 90 looks toward -x. Pitch is positive looking down,
        // hence the minus sign.
        camYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        camPitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));

        // The fov is taken from the shot as is, not eased.
        fov = s[14];
        return true;
    }
}
