/*
 * Helpers shared by the whale tests, all driven through the host's Start: they empty and reset
 * Lorlatra, place named players (Dev being the host's own client player), set Dev's held keys, and
 * tick either the server alone or server and client together. The whale's pose and state come from
 * the level's WhaleDirector, so deck positions follow wherever the whale is at the current game
 * time. Tests call fresh() first, then place players, and take mark() before an action so that
 * sent() counts only the payloads traced after it.
 */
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
import net.minecraft.world.entity.player.Input;

/** The whale tests' moves: players in Lorlatra and over the deck, Dev's keys, ticks, payloads since a mark. */
final class Whales {
    private Whales() {}

    /**
     * Joined players by name; the map is static, so each name joins once and is reused by later
     * calls and later tests. Dev is never stored here.
     */
    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();

    static Start s() { return Start.get(); }
    static ServerLevel level() { return s().lorlatra(); }
    static WhaleDirector director() { return WhaleDirector.get(level()); }
    static WhaleState state() { return director().state; }
    /**
     * Prefixes the whale subcommand, e.g. cmd("free") runs "lorlatra whale free".
     */
    static String cmd(String word) { return s().command("lorlatra whale " + word); }

    /** Lorlatra emptied of players, its whale (started by a tick) reset to the ruled loop, no roll or dive cued. */
    static void fresh() {
        // Sends every player in Lorlatra to the overworld's shared spawn, offset by 0.5 so they
        // stand at the block's centre.
        BlockPos spawn = s().server.overworld().getSharedSpawnPos();
        for (ServerPlayer p : level().players())
            p.teleportTo(s().server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), 0, 0, false);
        // One tick before the reset, so the whale has been started before the command acts on it.
        tick(1);
        cmd("reset");
        // Cleared after the reset so that no roll or dive is waiting to start.
        state().rollT0 = state().diveT0 = WhaleState.NEVER;
    }

    /** The named player (joined on first use) at x y z in Lorlatra, at full health; Dev's client holds no keys. */
    static ServerPlayer at(String name, double x, double y, double z) {
        // Dev is the host's player and is never joined; any other name joins on its first use.
        ServerPlayer p = name.equals("Dev") ? s().player : PLAYERS.computeIfAbsent(name, n -> s().join(n));
        p.teleportTo(level(), x, y, z, Set.of(), 0, 0, false);
        // Restores full health so damage from an earlier test does not carry over.
        p.setHealth(p.getMaxHealth());
        // Only Dev has a client here, so only its keys are cleared, which stops keys held by an
        // earlier test from moving it.
        if (p == s().player) keys(Input.EMPTY);
        return p;
    }

    /** On the dais, off any deck. */
    static ServerPlayer atDais(String name) { return at(name, -358.5, 227, -159.5); }

    /** Dev put by the server at local (lx, lz), the given height above the deck; its client takes the place. */
    static ServerPlayer overDeck(double lx, double lz, double above) {
        // Takes the whale's pose at the current game time and maps the local deck point into world
        // coordinates with it.
        WhalePose now = state().pose(level().getGameTime(), new WhalePose());
        // The height is the deck's surface at (lx, lz) plus above, so above = 0 puts Dev on the
        // deck.
        double[] w = now.toWorld(lx, WhaleShape.get().deckAt(lx, lz) + above, lz, new double[3]);
        return at("Dev", w[0], w[1], w[2]);
    }

    /** The keys Dev's client holds. */
    static void keys(Input keys) { s().client.player.input.keyPresses = keys; }

    /** n server ticks, with no client. */
    static void tick(int n) {
        // The client is not ticked, so Dev's client neither moves nor sends input during these
        // ticks.
        for (int i = 0; i < n; i++) s().server.tickServer();
    }

    /** n ticks of the server and the client, which moves Dev. */
    static void play(int n) { s().tick(n); }

    /** The named player seated on the level's freed whale, so counted aboard by any director ticked with the level. */
    static ServerPlayer crew(String name) {
        cmd("free");
        // One tick lets the free command take effect before the seat is read from the director.
        tick(1);
        ServerPlayer p = atDais(name);
        p.startRiding(director().fight.seat());
        return p;
    }

    /** n ticks of the level with a director of the test's own ticked alongside. */
    static void run(WhaleDirector d, int n) {
        for (int i = 0; i < n; i++) {
            // The level ticks first, so the test's director then runs at the game time the level
            // has just reached.
            s().server.tickServer();
            d.fight.tick(level(), level().getGameTime());
        }
    }

    /**
     * The number of payload lines traced so far; sent() skips that many.
     */
    static int mark() { return Trace.lines("payload").size(); }

    /** How many payloads sent to the player since the mark hold the text. */
    static long sent(int mark, String to, String text) {
        List<String> l = Trace.lines("payload");
        // Only server-to-client lines count, and the spaces around the name keep "Dev" from
        // matching a longer name; e.g. mark 10 with 14 lines checks only the last 4.
        return l.subList(mark, l.size()).stream().filter(x -> x.startsWith("S->C ") && x.contains(" to " + to + " ") && x.contains(text)).count();
    }
}
