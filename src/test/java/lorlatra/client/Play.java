/*
 * Helpers shared by the client tests, all working on the one Start instance and its client. The
 * static field shown holds a whale state that tick() resends every tick, and at() clears it so the
 * server's own sync takes over after any move. Trace marks let a test look only at the sound or
 * HUD lines recorded after a point.
 */
package lorlatra.client;

import host.Start;
import host.Trace;
import java.util.List;
import java.util.Set;
import lorlatra.client.fx.MusicDirector;
import lorlatra.net.WhaleSyncPayload;
import lorlatra.whale.WhaleState;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** The client tests' moves: where the player stands, the whale the client is shown, what was recorded since a mark. */
public final class Play {
    private Play() {}

    static Start start() {
        Start s = Start.get();
        // Joins the client to the server player only when it has no server player yet; later calls
        // reuse that join.
        if (mc().serverPlayer() == null) mc().join(s.player);
        return s;
    }

    static Minecraft mc() { return Start.get().client; }

    /** Stands the player at x y z in the level, seated nowhere, and lets the client follow. */
    static void at(ServerLevel level, double x, double y, double z) {
        Start s = start();
        s.player.teleportTo(level, x, y, z, Set.of(), 0, 0, false);
        // Moving drops any forced whale state, so the next ticks show whatever the server sends.
        shown = null;
        // One tick lets the client follow the teleport.
        s.tick(1);
    }

    static void inLorlatra() { at(start().lorlatra(), 0.5, 97, 0.5); }

    static void inOverworld() { at(start().server.overworld(), 0.5, 64, 0.5); }

    /** Outside Lorlatra, lets the music director's clock run past any ending theme still held (1020 ticks). */
    static void noEndingHeld() {
        inOverworld();
        // 1030 director ticks pass the 1020-tick hold with ten ticks to spare.
        for (int i = 0; i < 1030; i++) MusicDirector.tick(mc());
    }

    /** A held whale at x y z, turned by yaw. */
    static WhaleState whaleAt(double x, double y, double z, float yaw) {
        WhaleState w = new WhaleState();
        w.motion = WhaleState.HOLD;
        w.tx = x; w.ty = y; w.tz = z; w.tyaw = yaw;
        return w;
    }

    /** The whale state the client is being shown, or null for the server's own. */
    private static WhaleState shown;

    /** One tick in which the client takes this whale state after whatever the server sent. */
    static void show(WhaleState state) {
        shown = state;
        Start s = start();
        // The server ticks first, so the forced state is sent after any sync from that tick,
        // stamped with the new game time.
        s.server.tickServer();
        ServerPlayNetworking.send(s.player, new WhaleSyncPayload(state, s.lorlatra().getGameTime()));
        // The client then ticks once and takes up the forced state last.
        mc().tick();
    }

    /** n ticks, the client keeping the whale it is shown. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // While a state is forced, every tick goes through show, so the server's own sync
            // never replaces it.
            if (shown != null) show(shown);
            else start().tick(1);
        }
    }

    /**
     * A mark is the number of lines of that kind traced so far.
     */
    static int mark(String kind) { return Trace.lines(kind).size(); }

    static List<String> since(String kind, int mark) {
        List<String> l = Trace.lines(kind);
        // The mark is capped at the list size, so a mark past the end yields an empty list rather
        // than an exception.
        return l.subList(Math.min(mark, l.size()), l.size());
    }

    /** Whether the HUD drew the lang text of the key since the mark. */
    static boolean drew(int mark, String key, Object... args) {
        // The key is resolved through the loaded language with its args filled in, then matched as
        // the start of a traced text line.
        String text = "text \"" + Component.translatable(key, args).getString() + "\"";
        return since("hud", mark).stream().anyMatch(l -> l.startsWith(text));
    }

    /** Whether the last frame's HUD has the lang text of the key. */
    public static boolean shows(String key, Object... args) {
        String text = "text \"" + Component.translatable(key, args).getString() + "\"";
        return mc().lastHud().stream().anyMatch(l -> l.startsWith(text));
    }
}
