// Stand-in for the codec library's map codec: encodes a value as fields of a gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Unlike DataFixerUpper's MapCodec, which works through any DynamicOps, this stub reads and
     * writes gson JsonObject fields only.
     */
    public abstract DataResult<Void> encode(A value, JsonObject into);
    public abstract DataResult<A> decode(JsonObject from);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public DataResult<Void> encode(S value, JsonObject into) { return self.encode(from.apply(value), into); }
            public DataResult<S> decode(JsonObject obj) { return self.decode(obj).map(to); }
        };
    }

    /** The same fields as a codec of a whole JsonObject. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public DataResult<JsonElement> encode(A value) { JsonObject o = new JsonObject(); return self.encode(value, o).map(v -> o); }
            public DataResult<A> decode(JsonElement json) {
                return json != null && json.isJsonObject() ? self.decode(json.getAsJsonObject()) : DataResult.error("Not an object: " + json);
            }
        };
    }
}
