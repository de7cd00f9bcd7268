// Stand-in for client play networking: receivers for server payloads (called by the client on its tick) and send() to the server through the serverbound codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public record Context(Minecraft client, LocalPlayer player) {}

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the server as the local player; dropped while not in a world. */
    public static void send(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Without a server player, the payload is silently dropped here, whereas Fabric API's send
        // throws when the client is not connected.
        if (mc != null && mc.serverPlayer() != null) ServerPlayNetworking.receive(mc.serverPlayer(), payload);
    }

    /** Host side: hands a payload from the server to its receiver, if one is registered. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload, Minecraft mc) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(mc, mc.player));
    }
}
