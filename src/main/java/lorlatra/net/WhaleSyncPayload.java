/*
 * Sends a snapshot of the whale state to the client, stamped with the server game time. ENet
 * builds it from a copy of the director's state when a player joins or changes level.
 */
package lorlatra.net;

import lorlatra.Lorlatra;
import lorlatra.whale.WhaleState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The whale state together with the server game time it was taken at. */
public record WhaleSyncPayload(WhaleState state, long serverTime) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WhaleSyncPayload> TYPE = new CustomPacketPayload.Type<>(Lorlatra.id("whale"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WhaleSyncPayload> CODEC = StreamCodec.of(
            (b, p) -> { p.state.write(b); b.writeLong(p.serverTime); },
            b -> new WhaleSyncPayload(WhaleState.read(b), b.readLong()));

    @Override
    public CustomPacketPayload.Type<WhaleSyncPayload> type() { return TYPE; }
}
