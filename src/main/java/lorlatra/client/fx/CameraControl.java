package lorlatra.client.fx;

import lorlatra.client.render.PostFx;
import lorlatra.client.whale.ClientWhale;
import lorlatra.entity.WhaleSeatEntity;
import lorlatra.registry.EWorld;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhalePose;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Owns the camera: cutscene placement, the whale chase camera, shake and punch,
 * the FOV scale, and the rush and mist post effects.
 */
public final class CameraControl {
    private CameraControl() {}

    /**
     * Camera accessors used by apply, which reads the camera's current position and angles and
     * then writes new ones.
     */
    public interface Access {
        void lorlatra$place(double x, double y, double z);
        void lorlatra$turn(float yaw, float pitch, float roll);
        void lorlatra$detach(boolean detached);
        double lorlatra$x();
        double lorlatra$y();
        double lorlatra$z();
        float lorlatra$yaw();
        float lorlatra$pitch();
    }

    private static float trauma;
    public static float fovScale = 1f;
    private static float fovSmooth = 1f;
    private static float punch;
    private static float fallSmooth;
    private static long lastNanos;
    private static float seconds;

    /**
     * Trauma is capped at 1.3, but the shake uses min(1, trauma), so anything above 1 only holds
     * the full shake for longer before it starts to fade.
     */
    public static void shake(float amount) { trauma = Math.min(1.3f, trauma + amount); }
    /**
     * Punches don't add up: a new punch only counts if it is stronger than what is left of the
     * last one.
     */
    public static void punch(float amount) { punch = Math.max(punch, amount); }

    /** Called on the client tick to decay the trauma and the punch. */
    public static void tick() {
        // Each tick trauma is scaled and then reduced by a fixed step, so it reaches zero in a
        // finite number of ticks. For example, 1.0 becomes 0.868 after one tick.
        trauma = Math.max(0f, trauma * 0.88f - 0.012f);
        punch *= 0.72f;
    }

    /** A player is falling when off the ground, not flying, riding, gliding or swimming, and not on the whale's deck. */
    public static boolean falling(LocalPlayer p) {
        return !p.onGround() && !p.getAbilities().flying && !p.isPassenger()
                && !p.isFallFlying() && !p.isInWater() && !WhaleDeck.isOn(p);
    }

    /** Whether the local player sits in a whale seat. */
    public static boolean ridingWhale() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getVehicle() instanceof WhaleSeatEntity;
    }

    /**
     * A blend of two sines weighted 0.6 and 0.4, so the result stays within [-1, 1] and doesn't
     * repeat with a single obvious period.
     */
    private static float wave(float t, float a, float b) {
        return Mth.sin(t * a) * 0.6f + Mth.sin(t * b + 1.7f) * 0.4f;
    }

    /**
     * Places and turns the camera for this frame and updates the FOV scale and
     * post effect targets. Trauma wobbles both the look and the position.
     */
    public static void apply(Access cam, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        long now = System.nanoTime();
        // The first frame assumes about 60 fps. A gap of more than 0.1 s is capped so that a stall
        // can't make the smoothing jump.
        float dt = lastNanos == 0L ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        seconds += dt;

        float wantFov = 1f;
        float wantRush = 0f;
        float wantMist = 0f;
        float roll = 0f;
        // With no player or level, everything is reset at once rather than eased back.
        if (p == null || mc.level == null) {
            fovScale = 1f;
            PostFx.rush = 0f;
            PostFx.mist = 0f;
            return;
        }
        // The camera effects below only apply in the Lorlatra dimension.
        boolean isLorlatra = EWorld.isLorlatra(mc.level);

        if (isLorlatra && Cutscene.frame(partialTick)) {
            cam.lorlatra$place(Cutscene.camX, Cutscene.camY, Cutscene.camZ);
            cam.lorlatra$turn(Cutscene.camYaw, Cutscene.camPitch, 0f);
            cam.lorlatra$detach(true);
            wantFov = Cutscene.fov;
            // Setting the smoothed value directly keeps the cutscene FOV exact instead of easing
            // toward it.
            fovSmooth = wantFov;
        } else if (isLorlatra && ridingWhale() && ClientWhale.present()) {
            WhalePose pose = ClientWhale.pose(
                    ClientWhale.renderTime(partialTick), new WhalePose());
            float speed = ClientWhale.state().rspeed;
            if (!mc.options.getCameraType().isFirstPerson()) {
                // Third-person chase camera orbiting a point on the whale.
                double[] stern = pose.toWorld(4, 16, 0, new double[3]);
                float yaw = cam.lorlatra$yaw() * Mth.DEG_TO_RAD;
                float pitch = cam.lorlatra$pitch() * Mth.DEG_TO_RAD;
                // The unit look vector from yaw and pitch. The camera sits "back" blocks behind
                // the stern point along that vector, raised by 5.
                double fx = -Math.sin(yaw) * Math.cos(pitch);
                double fy = -Math.sin(pitch);
                double fz =  Math.cos(yaw) * Math.cos(pitch);
                // The camera pulls back with speed: at speed 1 it sits 81 blocks away.
                double back = 72.0 + speed * 9.0;
                cam.lorlatra$place(stern[0] - fx * back,
                        stern[1] - fy * back + 5.0,
                        stern[2] - fz * back);
                cam.lorlatra$detach(true);
            }
            // The camera leans with the whale in first and third person alike.
            roll = pose.roll * 0.55f;
            // FOV widens above speed 0.5. At speed 1.5 it is 0.9 + 0.3 = 1.2.
            wantFov = 0.9f + Math.max(0f, speed - 0.5f) * 0.3f;
            // Rush starts at speed 0.85 and reaches its 0.22 cap at about speed 1.34.
            wantRush = Math.max(0f, Math.min(0.22f, (speed - 0.85f) * 0.45f));
            double[] bow = pose.dirToWorld(1.0, 0.0, 0.0, new double[3]);
            PostFx.rushX = (float) bow[0];
            PostFx.rushY = (float) bow[1];
            PostFx.rushZ = (float) bow[2];
        } else if (isLorlatra) {
            double vy = p.getDeltaMovement().y;
            boolean falling = falling(p);
            if (falling && vy < -0.9) {
                // Widen the view during a fast fall.
                wantFov = 1f + (float) Math.min(0.30, (-vy - 0.9) * 0.14);
            }
            if (falling && vy < -0.7) {
                // Rush ramps linearly from 0 at vy = -0.7 to 1 at vy = -1.7.
                wantRush = (float) Math.min(1.0, (-vy - 0.7) / 1.0);
                // Rush lines point straight down while falling.
                PostFx.rushX = 0f;
                PostFx.rushY = -1f;
                PostFx.rushZ = 0f;
            }
            // Mist thickens near the lower void, more so while falling.
            float over = (float) (cam.lorlatra$y() - 26.0);
            // near is 1 up to 2 blocks above y 26 and falls to 0 at 52 blocks above it.
            float near = 1f - Math.max(0f, Math.min(1f, (over - 2f) / 50f));
            // Eases toward 1 while falling and toward 0 otherwise, at a rate of 3 per second, so
            // the mist doesn't snap when a fall starts or ends.
            fallSmooth += ((falling ? 1f : 0f) - fallSmooth) * Math.min(1f, dt * 3f);
            // A smoothstep of near, scaled from 0.16 when standing to 0.9 when fully falling.
            wantMist = near * near * (3f - 2f * near) * (0.16f + 0.74f * fallSmooth);
        }
        // The rush rises faster than it fades.
        PostFx.rush += (wantRush - PostFx.rush)
                * Math.min(1f, dt * (wantRush > PostFx.rush ? 5f : 2.5f));
        PostFx.mist += (wantMist - PostFx.mist) * Math.min(1f, dt * 4f);

        fovSmooth += (wantFov - fovSmooth) * Math.min(1f, dt * 4f);
        // A punch briefly narrows the view.
        fovScale = fovSmooth * (1f - punch * 0.06f);

        // Skipped when there is no meaningful trauma and no roll, so the camera is left exactly as
        // placed.
        if (trauma > 0.005f || roll != 0f) {
            // Squaring softens small shakes: a trauma of 0.5 gives only 0.25 of the full
            // amplitude.
            float s = Math.min(1f, trauma) * Math.min(1f, trauma);
            float t = seconds;
            cam.lorlatra$turn(
                    cam.lorlatra$yaw() + s * 1.7f * wave(t, 43f, 71f),
                    cam.lorlatra$pitch() + s * 1.5f * wave(t + 9f, 51f, 67f),
                    (float) Math.toDegrees(roll) * 0.35f + s * 2.2f * wave(t + 4f, 37f, 59f));
            // Only x and y are shaken; z stays as placed.
            cam.lorlatra$place(
                    cam.lorlatra$x() + s * 0.10 * wave(t + 2f, 61f, 47f),
                    cam.lorlatra$y() + s * 0.13 * wave(t + 6f, 53f, 79f),
                    cam.lorlatra$z());
        }
    }
}
