// Stand-in for the game server: its levels, player list and commands; each tick ticks every level (then END_LEVEL_TICK) and fires END_SERVER_TICK; saves players, level times and level data to the world folder.
package net.minecraft.server;

import host.Trace;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final Path worldPath;
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldPath, long seed) {
        this.worldPath = worldPath;
        this.seed = seed;
    }

    public Path getWorldPath() { return worldPath; }

    public long getSeed() { return seed; }

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public PlayerList getPlayerList() { return playerList; }

    /** Builds the command tree: fires the registration event once. */
    public void registerCommands() {
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
    }

    /** One server tick: each level, then the server tick event. */
    public void tickServer() {
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        // Only the end-of-tick events fire in this stub. Fabric also fires the start-of-tick
        // events before the server tick and before each level's tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A line typed at the console, run with full permission; returns the replies it recorded. */
    public String runCommand(String line) {
        int before = Trace.lines("reply").size();
        commands.performPrefixedCommand(new CommandSourceStack(this, "Server", 4), line);
        List<String> replies = Trace.lines("reply");
        return String.join("\n", replies.subList(Math.min(before, replies.size()), replies.size()));
    }

    /** Moves a player into another level, then fires the level change event. */
    public void changeLevel(ServerPlayer player, ServerLevel to) {
        ServerLevel from = player.level();
        from.removePlayerImmediately(player);
        player.setLevel(to);
        to.addNewPlayer(player);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(player, from, to);
    }

    /** Stops: every player leaves (saved, DISCONNECT fired), then the levels' data is saved. */
    public void stopServer() {
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        saveEverything();
    }

    /** Saves the players' attachments and every level's game time and dirty saved data. */
    public void saveEverything() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
    }
}
