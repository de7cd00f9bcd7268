package lorlatra.client.whale;

import lorlatra.client.fx.RideControl;
import lorlatra.net.WhaleSyncPayload;
import lorlatra.registry.EWorld;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Interpolation front-end for the Lorlatra whale's streamed {@link WhaleState}. */
public final class ClientWhale {

    private static WhaleState state;
    private static final WhalePose TICK_POSE     = new WhalePose();
    private static final WhalePose LAST_TICK_POSE = new WhalePose();
    /** Game tick the two tick poses above were computed for. */
    private static long poseTick = Long.MIN_VALUE;

    private ClientWhale() {}

    /** Adopts a freshly streamed state. While the player steers a ridden whale, the locally
     *  predicted ride fields are carried over in place of the streamed ones. */
    public static void onSync(WhaleSyncPayload p) {
        WhaleState incoming = p.state();
        WhaleState prev = state;
        // Both the held and the incoming state must be in motion 3. Otherwise the streamed ride
        // fields win, including on the first sync after a dismount.
        if (prev != null && RideControl.steering()
                && incoming.motion == WhaleState.RIDDEN && prev.motion == WhaleState.RIDDEN) {
            incoming.rx = prev.rx; incoming.ry = prev.ry; incoming.rz = prev.rz;
            incoming.ryaw = prev.ryaw; incoming.rpitch = prev.rpitch; incoming.rroll = prev.rroll;
            incoming.rspeed = prev.rspeed;
            incoming.prx = prev.prx; incoming.pry = prev.pry; incoming.prz = prev.prz;
            incoming.pryaw = prev.pryaw; incoming.prpitch = prev.prpitch; incoming.prroll = prev.prroll;
            incoming.rT = prev.rT;
        }
        state = incoming;
        // Long.MIN_VALUE is a sentinel, so the next tickPose() or lastTickPose() rebuilds both
        // poses from the new state.
        poseTick = Long.MIN_VALUE; // recompute on next read
    }

    public static void refresh() { poseTick = Long.MIN_VALUE; }

    public static void clear() {
        state = null;
        poseTick = Long.MIN_VALUE;
    }

    public static WhaleState state() { return state; }
    public static boolean present() {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        return state != null && level != null && EWorld.isLorlatra(level);
    }

    /** Client game time, or 0 when no level is loaded. */
    public static long now() {
        ClientLevel l = net.minecraft.client.Minecraft.getInstance().level;
        return l == null ? 0 : l.getGameTime();
    }

    /** Render time, one tick behind client time. */
    public static double renderTime(float partialTick) { return now() - 1 + partialTick; }

    /**
     * State must be non-null. Callers check present() first.
     */
    public static WhalePose pose(double t, WhalePose out) { return state.pose(t, out); }

    public static WhalePose tickPose() { refreshTick(); return TICK_POSE; }
    public static WhalePose lastTickPose() { refreshTick(); return LAST_TICK_POSE; }

    /**
     * Poses are computed at most once per game tick. At time 100, LAST_TICK_POSE is pose(100) and
     * TICK_POSE is pose(101). With no state, both keep their previous values.
     */
    private static void refreshTick() {
        long now = now();
        if (now != poseTick && state != null) {
            poseTick = now;
            state.pose(now + 1, TICK_POSE);
            state.pose(now, LAST_TICK_POSE);
        }
    }
}
