package lorlatra.whale;

import host.Start;
import host.Trace;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** The whale tests' moves: players in Lorlatra and on the deck, server ticks, payloads since a mark. */
final class Whales {
    private Whales() {}

    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();

    static Start s() { return Start.get(); }
    static ServerLevel level() { return s().lorlatra(); }
    static WhaleDirector director() { return WhaleDirector.get(level()); }
    static WhaleState state() { return director().state; }
    static String cmd(String word) { return s().command("lorlatra whale " + word); }

    /** Lorlatra emptied of players, its whale (started by a tick) reset to the ruled loop, no roll or dive cued. */
    static void fresh() {
        BlockPos spawn = s().server.overworld().getSharedSpawnPos();
        for (ServerPlayer p : level().players())
            p.teleportTo(s().server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), 0, 0, false);
        tick(1);
        cmd("reset");
        state().rollT0 = state().diveT0 = WhaleState.NEVER;
    }

    /** The named player (joined on first use) at x y z in Lorlatra, at full health and not sneaking. */
    static ServerPlayer at(String name, double x, double y, double z) {
        ServerPlayer p = name.equals("Dev") ? s().player : PLAYERS.computeIfAbsent(name, n -> s().join(n));
        p.teleportTo(level(), x, y, z, Set.of(), 0, 0, false);
        p.setHealth(p.getMaxHealth());
        p.setShiftKeyDown(false);
        return p;
    }

    /** On the dais, off any deck. */
    static ServerPlayer atDais(String name) { return at(name, -358.5, 227, -159.5); }

    /** The named player standing on the deck at local (lx, lz). */
    static ServerPlayer onDeck(String name, double lx, double lz) {
        WhalePose now = state().pose(level().getGameTime(), new WhalePose());
        double[] w = now.toWorld(lx, WhaleShape.get().deckAt(lx, lz), lz, new double[3]);
        ServerPlayer p = at(name, w[0], w[1], w[2]);
        p.setOnGround(true);
        return p;
    }

    /** n server ticks. The standing players' clients keep them on their feet: the server gives players
     *  no deck colliders (their client moves them), so their fall is stopped here as the client's would be. */
    static void tick(int n, ServerPlayer... standing) {
        for (int i = 0; i < n; i++) {
            for (ServerPlayer p : standing) p.setDeltaMovement(Vec3.ZERO);
            s().server.tickServer();
        }
    }

    /** n ticks of the level with a director of the test's own ticked alongside, the crew counted aboard it. */
    static void run(WhaleDirector d, int n, ServerPlayer... crew) {
        for (int i = 0; i < n; i++) {
            s().server.tickServer();
            for (ServerPlayer p : crew) ((WhaleDeck.Rider) p).lorlatra$setOnDeck(true);
            d.fight.tick(level(), level().getGameTime());
        }
    }

    static int mark() { return Trace.lines("payload").size(); }

    /** How many payloads sent to the player since the mark hold the text. */
    static long sent(int mark, String to, String text) {
        List<String> l = Trace.lines("payload");
        return l.subList(mark, l.size()).stream().filter(x -> x.startsWith("S->C ") && x.contains(" to " + to + " ") && x.contains(text)).count();
    }
}
