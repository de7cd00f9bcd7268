/*
 * A network payload from client to server carrying the rider's position, rotation and speed for
 * the whale, identified by the "ride" id. The record fields are the whole message, and CODEC
 * writes and reads them in the same fixed order.
 */
package lorlatra.net;

import lorlatra.Lorlatra;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The rider's steering of the freed whale: its position, orientation and speed, sent from the client. */
public record RidePayload(double x, double y, double z, float yaw, float pitch, float roll, float speed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RidePayload> TYPE = new CustomPacketPayload.Type<>(Lorlatra.id("ride"));
    /**
     * Write order must match the reader below: x, y, z, yaw, pitch, roll, speed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RidePayload> CODEC = StreamCodec.of(
            (b, p) -> {
                // The position goes as three 8-byte doubles, and the three angles and speed as
                // 4-byte floats, 40 bytes in all.
                b.writeDouble(p.x);
                b.writeDouble(p.y);
                b.writeDouble(p.z);
                b.writeFloat(p.yaw);
                b.writeFloat(p.pitch);
                b.writeFloat(p.roll);
                b.writeFloat(p.speed);
            },
            b -> new RidePayload(b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat()));

    @Override
    public CustomPacketPayload.Type<RidePayload> type() { return TYPE; }
}
