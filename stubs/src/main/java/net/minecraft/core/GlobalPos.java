// Stand-in for the host's global position: a dimension key and a block position, with codecs.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record GlobalPos(ResourceKey<net.minecraft.world.level.Level> dimension, BlockPos pos) {
    /** Stored as {"dimension": "ns:path", "pos": [x, y, z]}. */
    public static final Codec<GlobalPos> CODEC = Codec.of(g -> {
        // Encoding here always builds JSON and decoding throws on bad input; the game's codec
        // works with any format and returns an error result instead.
        JsonObject o = new JsonObject();
        o.addProperty("dimension", g.dimension().identifier().toString());
        o.add("pos", BlockPos.CODEC.encode(g.pos()).getOrThrow());
        return o;
    }, j -> new GlobalPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(j.getAsJsonObject().get("dimension").getAsString())),
            BlockPos.CODEC.decode(j.getAsJsonObject().get("pos")).getOrThrow()));
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.of((buf, g) -> {
        new FriendlyByteBuf(buf).writeUtf(g.dimension().identifier().toString());
        BlockPos.STREAM_CODEC.encode(buf, g.pos());
    }, buf -> new GlobalPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(new FriendlyByteBuf(buf).readUtf())),
            BlockPos.STREAM_CODEC.decode(buf)));

    public static GlobalPos of(ResourceKey<net.minecraft.world.level.Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.immutable()); }
}
