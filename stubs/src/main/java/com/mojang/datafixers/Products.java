// Stand-in for the codec library's products: the groups of fields that apply(...) turns into one record codec.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Function;

public final class Products {
    private Products() {}

    /**
     * Both apply methods ignore instance, whereas the codec library's apply combines the fields
     * through that applicative.
     */
    public record P1<F extends K1, T1>(App<F, T1> t1) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, App<F, Function<T1, R>> function) {
            return RecordCodecBuilder.combine(List.of(t1, function), v -> ((Function<T1, R>) v[1]).apply((T1) v[0]));
        }
    }

    public record P5<F extends K1, T1, T2, T3, T4, T5>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5),
                    v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }
}
