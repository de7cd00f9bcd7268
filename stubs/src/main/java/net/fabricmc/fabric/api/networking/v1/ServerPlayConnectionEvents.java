// Stand-in for the play connection events: JOIN when MinecraftServer places a player, DISCONNECT when it removes one.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> (h, s, m) -> { for (Join l : ls) l.onPlayReady(h, s, m); });
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, m) -> { for (Disconnect l : ls) l.onPlayDisconnect(h, m); });

    private ServerPlayConnectionEvents() {}

    public interface Join { void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server); }

    public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }
}
