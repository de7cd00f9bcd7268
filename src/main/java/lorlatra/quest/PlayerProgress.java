/*
 * Holds one player's quest progress as an immutable record: a stage number, bit flags, an optional
 * gate position with its yaw, and an optional safe position. Each with-method returns a copy with
 * one part changed, and Progress.update stores that copy back as the attachment. CODEC handles
 * saving, and STREAM_CODEC handles syncing to the owning player.
 */
package lorlatra.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player quest progress: a stage, a set of flag bits, the gate position
 * and yaw, and a safe position.
 */
public record PlayerProgress(
        int stage,
        int flags,
        Optional<GlobalPos> gate,
        float gateYaw,
        Optional<BlockPos> safe
) {
    public static final PlayerProgress EMPTY = new PlayerProgress(0, 0, Optional.empty(), 0f, Optional.empty());

    /**
     * Each flag is a distinct power of two, so all of them fit in one int. FLAG_INTRO_SEEN at 256
     * is bit 8.
     */
    public static final int FLAG_MOUTHPIECE = 1;
    public static final int FLAG_COIL = 2;
    public static final int FLAG_BELL = 4;
    public static final int FLAG_SEEN_WHALE = 8;
    public static final int FLAG_WON = 16;
    public static final int FLAG_RODE = 32;
    public static final int FLAG_ARRIVED = 64;
    public static final int FLAG_ENDING_SEEN = 128;
    public static final int FLAG_INTRO_SEEN = 256;

    /**
     * Missing fields decode to their defaults. Saved data holding only "stage" loads with flags 0,
     * gate_yaw 0 and both positions empty.
     */
    public static final Codec<PlayerProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("stage", 0).forGetter(PlayerProgress::stage),
            Codec.INT.optionalFieldOf("flags", 0).forGetter(PlayerProgress::flags),
            GlobalPos.CODEC.optionalFieldOf("gate").forGetter(PlayerProgress::gate),
            Codec.FLOAT.optionalFieldOf("gate_yaw", 0f).forGetter(PlayerProgress::gateYaw),
            BlockPos.CODEC.optionalFieldOf("safe").forGetter(PlayerProgress::safe)
    ).apply(i, PlayerProgress::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerProgress> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlayerProgress::stage,
            ByteBufCodecs.VAR_INT, PlayerProgress::flags,
            ByteBufCodecs.optional(GlobalPos.STREAM_CODEC), PlayerProgress::gate,
            ByteBufCodecs.FLOAT, PlayerProgress::gateYaw,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), PlayerProgress::safe,
            PlayerProgress::new
    );

    /**
     * This is a nonzero test. A combined mask such as FLAG_COIL | FLAG_BELL returns true if either
     * bit is set, not only when both are.
     */
    public boolean has(int flag) { return (flags & flag) != 0; }

    public PlayerProgress withFlag(int flag) { return new PlayerProgress(stage, flags | flag, gate, gateYaw, safe); }

    /**
     * Clears only the given bits. For example, flags 13 (1|4|8) without FLAG_BELL gives 13 & ~4 =
     * 9.
     */
    public PlayerProgress withoutFlag(int flag) { return new PlayerProgress(stage, flags & ~flag, gate, gateYaw, safe); }

    public PlayerProgress withStage(int newStage) { return new PlayerProgress(newStage, flags, gate, gateYaw, safe); }

    public PlayerProgress withGate(GlobalPos pos, float yaw) {
        return new PlayerProgress(stage, flags, Optional.of(pos), yaw, safe);
    }

    public PlayerProgress withSafe(BlockPos pos) {
        return new PlayerProgress(stage, flags, gate, gateYaw, Optional.of(pos));
    }
}
