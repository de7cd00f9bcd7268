// Stand-in for the codec library's codec: encodes a value to a gson JsonElement and decodes it back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<JsonElement> encode(A value);
    DataResult<A> decode(JsonElement json);

    /**
     * The ops argument is ignored and the result is always a gson tree, unlike the codec library,
     * where encodeStart and parse work through whatever DynamicOps they are given.
     */
    default DataResult<JsonElement> encodeStart(JsonOps ops, A value) { return encode(value); }
    default DataResult<A> parse(JsonOps ops, JsonElement json) { return decode(json); }

    /** A codec from two plain functions; an exception in either becomes an error result. */
    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            public DataResult<JsonElement> encode(A value) {
                try { return DataResult.success(encoder.apply(value)); } catch (RuntimeException e) { return DataResult.error("Cannot encode " + value + ": " + e); }
            }
            public DataResult<A> decode(JsonElement json) {
                try { return DataResult.success(decoder.apply(json)); } catch (RuntimeException e) { return DataResult.error("Cannot decode " + json + ": " + e); }
            }
        };
    }

    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<JsonElement> encode(S value) { return self.encode(from.apply(value)); }
            public DataResult<S> decode(JsonElement json) { return self.decode(json).map(to); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public DataResult<Void> encode(A value, JsonObject into) {
                return self.encode(value).map(j -> { into.add(name, j); return null; });
            }
            public DataResult<A> decode(JsonObject from) {
                return from.has(name) ? self.decode(from.get(name)) : DataResult.error("No key " + name + " in " + from);
            }
        };
    }

    /** Absent field decodes as empty; empty is left out. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public DataResult<Void> encode(Optional<A> value, JsonObject into) {
                if (value.isEmpty()) return DataResult.success(null);
                return self.encode(value.get()).map(j -> { into.add(name, j); return null; });
            }
            public DataResult<Optional<A>> decode(JsonObject from) {
                return from.has(name) ? self.decode(from.get(name)).map(Optional::of) : DataResult.success(Optional.empty());
            }
        };
    }

    /** Absent field decodes as the default; the default is left out. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
