/*
 * Carries a one-shot visual or audio effect from server to client. An int kind picks the effect,
 * and three floats and a string carry its arguments. The two short constructors fill the arguments
 * they don't take with zeros and an empty string. ENet sends a HINT carrying only text when the
 * horn is blown outside Lorlatra.
 */
package lorlatra.net;

import lorlatra.Lorlatra;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One-shot client effect sent from the server, selected by {@code kind}. */
public record FxPayload(int kind, float a, float b, float c, String text) implements CustomPacketPayload {
    public static final int SHAKE = 0;
    public static final int HINT = 1;
    public static final int CUTSCENE = 2;
    public static final int CLOUD_CATCH = 3;
    public static final int IMPACT = 4;
    public static final int SAY = 5;
    public static final int TOAST = 6;
    public static final int BURST = 7;
    public static final int MUSIC = 8;

    public static final CustomPacketPayload.Type<FxPayload> TYPE = new CustomPacketPayload.Type<>(Lorlatra.id("fx"));
    /**
     * The writer and reader use the same order: a var-int kind, three floats, then a UTF string.
     * Changing the order on one side only would misread every packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FxPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeVarInt(p.kind);
                b.writeFloat(p.a);
                b.writeFloat(p.b);
                b.writeFloat(p.c);
                b.writeUtf(p.text);
            },
            b -> new FxPayload(b.readVarInt(), b.readFloat(), b.readFloat(), b.readFloat(), b.readUtf()));

    public FxPayload(int kind, float a) { this(kind, a, 0, 0, ""); }

    public FxPayload(int kind, String text) { this(kind, 0, 0, 0, text); }

    @Override
    public CustomPacketPayload.Type<FxPayload> type() { return TYPE; }
}
