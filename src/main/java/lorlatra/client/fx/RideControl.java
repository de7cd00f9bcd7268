/*
 * Each client tick, decides whether the local player is steering the ridden whale and, if so,
 * flies it from their input. On entering steering it saves the camera mode, switches to third
 * person behind and shows a key hint; on leaving it restores the saved mode. While steering, keys
 * and look angles go to WhaleFlight.step with the whale state and a block collision test, and the
 * state's position, angles and speed are then sent to the server. It also spawns cloud spray when
 * skimming low and wind streaks at speed. The riding, before and ticks fields carry over between
 * calls.
 */
package lorlatra.client.fx;

import lorlatra.client.hud.Hud;
import lorlatra.client.render.Flecks;
import lorlatra.client.render.SkyPass;
import lorlatra.client.whale.ClientWhale;
import lorlatra.net.RidePayload;
import lorlatra.whale.WhaleFlight;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleState;
import lorlatra.world.LorlatraLayout;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.state.BlockState;

/** Local control of the whale's position: only while mounted, only on the ride beat. */
public final class RideControl {
    private RideControl() {}

    /**
     * True between entering and leaving steering, so the setup and the camera restore each run
     * once per transition.
     */
    private static boolean riding;
    /**
     * Captured on entry, so leaving restores whatever view the player had chosen.
     */
    private static CameraType before = CameraType.FIRST_PERSON;
    /** Ticks since steering began. */
    private static int ticks;

    /**
     * Reports the flag as of the last tick, not a fresh check.
     */
    public static boolean steering() { return riding; }

    /** Whether the position is inside a solid block. Chunk absence counts as free. */
    private static boolean solid(ClientLevel level, double x, double y, double z) {
        // Coordinates are floored to a block. An unloaded chunk reports free, so terrain not yet
        // received never blocks the whale. Any non-air state, fluids included, counts as solid.
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.hasChunkAt(pos)) return false;
        BlockState state = level.getBlockState(pos);
        return !state.isAir();
    }

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Every condition must hold. A pause also ends steering: the camera is restored, and
        // unpausing re-runs the entry setup, resetting ticks and showing the hint again.
        boolean now = player != null && mc.level != null
                && CameraControl.ridingWhale() && ClientWhale.present()
                && ClientWhale.state().motion == WhaleState.RIDDEN
                && !mc.isPaused();
        if (!now) {
            if (riding) {
                riding = false;
                mc.options.setCameraType(before);
            }
            return;
        }
        WhaleState s = ClientWhale.state();
        if (!riding) {
            riding = true;
            ticks = 0;
            // Read before switching, otherwise the restore would return to third person.
            before = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            Hud.hint(Component.translatable("hint.lorlatra.ride",
                    mc.options.keyUp.getTranslatedKeyMessage(),
                    mc.options.keySprint.getTranslatedKeyMessage(),
                    mc.options.keyShift.getTranslatedKeyMessage()));
        }
        ticks++;

        // forward/back from the movement keys; heading and pitch follow the camera
        Input keys = player.input.keyPresses;
        // Forward wins when both keys are held.
        float forward = keys.forward() ? 1f : keys.backward() ? -1f : 0f;
        float lookYaw = (player.getYRot() + 90f) * Mth.DEG_TO_RAD;
        // The sign is flipped so looking up, which is a negative XRot, gives a positive pitch.
        float lookPitch = -player.getXRot() * Mth.DEG_TO_RAD;
        if (Cutscene.active()) { // during a cutscene: straight ahead at full forward
            forward = 1f; lookYaw = s.ryaw; lookPitch = 0.04f;
        }
        ClientLevel level = mc.level;
        // Sprint or jump both set the boost flag. The collider lambda captures this tick's level.
        WhaleFlight.step(s, ClientWhale.now(), forward, lookYaw, lookPitch,
                keys.sprint() || keys.jump(), (x, y, z) -> solid(level, x, y, z));
        ClientWhale.refresh(); // display pose immediately, no tick lag

        // Sent on every steering tick.
        ClientPlayNetworking.send(new RidePayload(s.rx, s.ry, s.rz, s.ryaw, s.rpitch, s.rroll, s.rspeed));

        // cloud spray kicked up from the cloud tops when the whale skims low over them,
        // stronger the lower and faster it flies
        WhalePose low = ClientWhale.tickPose();
        // This is the tick pose's height more than 17 above the cloud top. For example, 37 above
        // gives 20.
        float downDive = (float) (low.y - 17.0 - LorlatraLayout.CLOUD_TOP);
        if (downDive < 30f && s.rspeed > 0.15f) {
            // With downDive 15 and rspeed 0.5: (1-0.5)*7*min(1,0.8) = 2.8, so n = 3. Below the
            // cloud top downDive is negative and strength exceeds 7.
            float strength = (1f - downDive / 30f) * 7f * Math.min(1f, s.rspeed * 1.6f);
            int n = 1 + (int) strength;
            for (int i = 0; i < n; i++) {
                // Points are sampled in the pose's local frame, 8 to 78 out on the negative first
                // axis and ±17 sideways, then dropped onto the cloud surface of that column.
                double[] w = low.toWorld(-8 - Flecks.RANDOM.nextFloat() * 70,
                        0, (Flecks.RANDOM.nextFloat() - 0.5) * 34, new double[3]);
                double top = SkyPass.cloudTopAt(w[0], w[2], LorlatraLayout.CLOUD_TOP);
                double[] v = low.dirToWorld(s.rspeed * 0.22, 0, (Flecks.RANDOM.nextFloat() - 0.5) * 0.16, new double[3]);
                Flecks.add(Flecks.SOLID, w[0], top + Flecks.RANDOM.nextFloat() * 2.5, w[2],
                        (float) v[0], 0.06f + Flecks.RANDOM.nextFloat() * 0.13f, (float) v[2],
                        44 + Flecks.RANDOM.nextInt(40), 0.45f + Flecks.RANDOM.nextFloat() * 0.9f,
                        1f, 0.96f, 0.92f, 0.42f, 0.0018f, 0.985f);
            }
        }
        // wind streaks along the flanks once you actually have way on
        if (s.rspeed > 0.55f) {
            WhalePose pose = ClientWhale.tickPose();
            // At rspeed 0.8 this gives 2.7, so 2 streaks. Just past 0.55 it gives 0, so streaks
            // first appear at rspeed 0.612 or more.
            int n = (int) ((s.rspeed - 0.5f) * 9f);
            for (int i = 0; i < n; i++) {
                // The side offset is 18 to 44 on a randomly chosen flank.
                double side = (Flecks.RANDOM.nextBoolean() ? 1 : -1) * (18 + Flecks.RANDOM.nextFloat() * 26);
                double[] w = pose.toWorld(70 + Flecks.RANDOM.nextFloat() * 40,
                        -14 + Flecks.RANDOM.nextFloat() * 44, side, new double[3]);
                // Velocity runs along the local first axis, opposite in sign to the speed, at half
                // its magnitude.
                double[] v = pose.dirToWorld(-s.rspeed * 0.5, 0, 0, new double[3]);
                Flecks.add(Flecks.LIGHT, w[0], w[1], w[2], (float) v[0], (float) v[1], (float) v[2],
                        26 + Flecks.RANDOM.nextInt(14), 0.11f, 1f, 0.96f, 0.86f, 0.55f, 0f, 1f);
            }
        }
    }
}
