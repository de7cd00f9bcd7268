// Stand-in for the server's player list: joins (saved attachments read back, JOIN fired), leaves (saved, DISCONNECT fired), respawn (copy-on-death attachments kept) and saving players' attachments to <world>/playerdata/<name>.json.
package net.minecraft.server.players;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    private Path file(ServerPlayer player) {
        // Named by scoreboard name with a .json suffix in this stub, while the game keeps each
        // player's data as an NBT .dat file named by UUID.
        return server.getWorldPath().resolve("playerdata").resolve(player.getScoreboardName() + ".json");
    }

    /** The player joins in its level: its saved attachments are read back, then JOIN fires. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addNewPlayer(player);
        Path f = file(player);
        try {
            if (Files.exists(f)) AttachmentRegistry.load(player, JsonParser.parseString(Files.readString(f)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.connection = new ServerGamePacketListenerImpl(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, p -> ServerPlayNetworking.send(player, p), server);
    }

    /** The player leaves: saved, DISCONNECT fires, then it is taken out of its level. */
    public void remove(ServerPlayer player) {
        save(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.level().removePlayerImmediately(player);
    }

    /** A dead player comes back as a new player in the overworld; attachments marked copyOnDeath come with it. */
    public ServerPlayer respawn(ServerPlayer old) {
        // This stub always uses the overworld's shared spawn, while the game uses the player's own
        // respawn point and dimension when one is set.
        ServerLevel to = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, to, old.getScoreboardName());
        fresh.setUUID(old.getUUID());
        fresh.connection = new ServerGamePacketListenerImpl(fresh);
        players.set(players.indexOf(old), fresh);
        old.level().removePlayerImmediately(old);
        AttachmentRegistry.copyOnDeath(old, fresh);
        fresh.snapTo(to.getSharedSpawnPos().getX() + 0.5, to.getSharedSpawnPos().getY(), to.getSharedSpawnPos().getZ() + 0.5, 0, 0);
        to.addNewPlayer(fresh);
        return fresh;
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    private void save(ServerPlayer player) {
        JsonObject data = AttachmentRegistry.save(player);
        Path f = file(player);
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, data.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
