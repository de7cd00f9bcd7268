// Stand-in for the game's DamageType: a kind of damage with its message id (data-driven, read through CODEC).
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public record DamageType(String msgId, float exhaustion) {
    /** {"message_id": ..., "exhaustion": ...}; other fields are not used here. */
    public static final Codec<DamageType> CODEC = Codec.of(t -> {
        JsonObject o = new JsonObject();
        o.addProperty("message_id", t.msgId());
        o.addProperty("exhaustion", t.exhaustion());
        return o;
    }, j -> new DamageType(j.getAsJsonObject().get("message_id").getAsString(), j.getAsJsonObject().get("exhaustion").getAsFloat()));
}
