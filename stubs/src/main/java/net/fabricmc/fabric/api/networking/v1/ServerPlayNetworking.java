// Stand-in for server play networking: send() encodes and decodes through the clientbound codec and queues the payload for the in-process client; receive() does the same for client-sent payloads and calls the server receiver.
package net.fabricmc.fabric.api.networking.v1;

import host.Trace;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** Payloads sent to players, already decoded on the receiving side; the client drains the ones for its player each client tick. */
    public static final Queue<Sent> CLIENTBOUND = new ArrayDeque<>();
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public record Sent(ServerPlayer player, CustomPacketPayload payload) {}

    public record Context(ServerPlayer player) {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload read = PayloadTypeRegistry.clientboundPlay().transfer(payload);
        Trace.log("payload", "S->C " + payload.type().id() + " to " + player.getName().getString() + " " + read);
        CLIENTBOUND.add(new Sent(player, read));
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Host side: a payload the client of {@code player} sent; crosses through the serverbound codec to the registered receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        // The receiver runs at once here, on the sender's thread and inside its send call, while
        // Fabric API hands the payload over later, on the server thread.
        CustomPacketPayload read = PayloadTypeRegistry.serverboundPlay().transfer(payload);
        Trace.log("payload", "C->S " + payload.type().id() + " from " + player.getName().getString() + " " + read);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(read, new Context(player));
    }
}
