// Stand-in for an attachment type: its id, codec, copy-on-death flag, initializer and sync; holds each target's value.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AttachmentType<A> {
    /** Values synced to players' clients, already through the stream codec; the client applies the ones for its player. */
    public static final Queue<Synced> SYNCED = new ArrayDeque<>();

    public record Synced(ServerPlayer player, AttachmentType<?> type, Object value) {}

    final Identifier id;
    Codec<A> codec;
    boolean copyOnDeath;
    StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    AttachmentSyncPredicate syncPredicate;
    /**
     * Values are kept here on the type, weakly keyed by target, whereas Fabric API stores them on
     * the target itself.
     */
    final Map<AttachmentTarget, A> values = new WeakHashMap<>();

    AttachmentType(Identifier id) {
        this.id = id;
    }
}
