// Stand-in for the codec library's record codec builder: one field codec plus its getter; group(...).apply(...) joins them.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    final Function<O, F> getter;
    final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static final class Mu<O> implements K1 {}

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) { return (RecordCodecBuilder<O, F>) app; }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return unbox(builder.apply(new Instance<>())).codec;
    }

    /** Joins field builders: decodes each in turn and applies the constructor; encodes each through its getter. */
    @SuppressWarnings("unchecked")
    public static <F extends K1, R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> build) {
        List<RecordCodecBuilder<Object, Object>> fields = (List<RecordCodecBuilder<Object, Object>>) (List<?>) parts;
        MapCodec<R> joined = new MapCodec<>() {
            public DataResult<Void> encode(R value, JsonObject into) {
                for (var f : fields) {
                    DataResult<Void> r = f.codec.encode(f.getter.apply(value), into);
                    if (!r.isSuccess()) return r;
                }
                return DataResult.success(null);
            }
            public DataResult<R> decode(JsonObject from) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<Object> r = fields.get(i).codec.decode(from);
                    // Decoding stops at the first failing field and reports only that field's
                    // message, unlike the codec library, which decodes every field and joins the
                    // messages of all that fail.
                    if (!r.isSuccess()) return DataResult.error(r.error().get());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(build.apply(values));
            }
        };
        return (App<F, R>) (App<?, ?>) new RecordCodecBuilder<Object, R>(o -> (R) o, joined);
    }

    public static final class Instance<O> {
        /**
         * Only groups of one and five fields exist here, unlike the codec library, whose Instance
         * offers group for every count from one to sixteen.
         */
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
                App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        /** A constant that is not stored. */
        public <A> App<Mu<O>, A> stable(A value) {
            return new RecordCodecBuilder<>(o -> value, new MapCodec<A>() {
                public DataResult<Void> encode(A v, JsonObject into) { return DataResult.success(null); }
                public DataResult<A> decode(JsonObject from) { return DataResult.success(value); }
            });
        }
    }
}
