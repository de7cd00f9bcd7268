// Stand-in for the attachment registry: creates attachment types by id; host side saves/loads them with a target, copies them on death and syncs them.
package net.fabricmc.fabric.api.attachment.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {}

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> init) {
        AttachmentType<A> type = new AttachmentType<>(id);
        init.accept(new Builder<>(type));
        if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
        return type;
    }

    public static final class Builder<A> {
        private final AttachmentType<A> type;

        Builder(AttachmentType<A> type) { this.type = type; }

        public Builder<A> persistent(Codec<A> codec) { type.codec = codec; return this; }

        public Builder<A> copyOnDeath() { type.copyOnDeath = true; return this; }

        /**
         * The supplier is ignored in this stub, whereas Fabric API keeps it as the type's default
         * initializer.
         */
        public Builder<A> initializer(Supplier<A> initializer) { return this; }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            type.syncCodec = codec;
            type.syncPredicate = predicate;
            return this;
        }
    }

    /** Host side: the persistent attachments of a target, each through its codec, keyed by id. */
    public static JsonObject save(AttachmentTarget target) {
        JsonObject out = new JsonObject();
        for (AttachmentType<?> type : TYPES.values()) write(out, target, type);
        return out;
    }

    private static <A> void write(JsonObject out, AttachmentTarget target, AttachmentType<A> type) {
        A value = type.values.get(target);
        if (type.codec != null && value != null) out.add(type.id.toString(), type.codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
    }

    /** Host side: reads back what save wrote; ids not registered are skipped. */
    public static void load(AttachmentTarget target, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            AttachmentType<?> type = TYPES.get(Identifier.parse(e.getKey()));
            if (type != null && type.codec != null) read(target, type, e.getValue());
        }
    }

    private static <A> void read(AttachmentTarget target, AttachmentType<A> type, JsonElement json) {
        target.setAttached(type, type.codec.parse(JsonOps.INSTANCE, json).getOrThrow());
    }

    /** Host side: a respawned player keeps the values of types marked copyOnDeath. */
    public static void copyOnDeath(AttachmentTarget from, AttachmentTarget to) {
        for (AttachmentType<?> type : TYPES.values()) if (type.copyOnDeath) copy(from, to, type);
    }

    private static <A> void copy(AttachmentTarget from, AttachmentTarget to, AttachmentType<A> type) {
        A value = type.values.get(from);
        if (value != null) to.setAttached(type, value);
    }

    /** Host side: a client connecting as the player is sent the player's synced values again. */
    public static void resync(ServerPlayer player) {
        for (AttachmentType<?> type : TYPES.values()) resync(player, type);
    }

    private static <A> void resync(ServerPlayer player, AttachmentType<A> type) {
        A value = type.values.get(player);
        if (value != null) sync(player, type, value);
    }

    /** A value set on a server player goes through the sync codec to the clients the predicate picks. */
    static <A> void sync(AttachmentTarget target, AttachmentType<A> type, A value) {
        // Values are only synced for server player targets here, while Fabric API also syncs
        // attachments on other targets.
        if (type.syncCodec == null || !(target instanceof ServerPlayer owner)) return;
        for (ServerPlayer p : owner.level().getServer().getPlayerList().getPlayers()) {
            if (!type.syncPredicate.test(target, p)) continue;
            Object read = null;
            if (value != null) {
                @SuppressWarnings("unchecked")
                var codec = (StreamCodec<RegistryFriendlyByteBuf, A>) type.syncCodec;
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
                codec.encode(buf, value);
                read = codec.decode(buf);
            }
            AttachmentType.SYNCED.add(new AttachmentType.Synced(p, type, read));
        }
    }
}
