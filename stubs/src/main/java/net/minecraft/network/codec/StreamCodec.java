// Stand-in for the host's stream codec: writes a value to a buffer and reads it back, field by field.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function5;
import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, V value) { encoder.encode(buf, value); }
        };
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5, Function5<T1, T2, T3, T4, T5, C> build) {
        return of((buf, v) -> {
            c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); c3.encode(buf, g3.apply(v));
            c4.encode(buf, g4.apply(v)); c5.encode(buf, g5.apply(v));
        }, buf -> {
            T1 t1 = c1.decode(buf); T2 t2 = c2.decode(buf); T3 t3 = c3.decode(buf); T4 t4 = c4.decode(buf); T5 t5 = c5.decode(buf);
            return build.apply(t1, t2, t3, t4, t5);
        });
    }
}
