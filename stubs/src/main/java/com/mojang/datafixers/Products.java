// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.datafixers;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** The fields gathered by {@code group(...)}, waiting for the constructor in {@code apply}. */
@SuppressWarnings("unchecked")
public final class Products {
    private Products() {
    }

    /**
     * These products hold RecordCodecBuilders and apply returns one, ignoring the instance
     * argument; in DataFixerUpper they are generic over any applicative kind, apply uses the
     * instance to combine the fields and returns an App, and the products go up to P16 rather than
     * P8.
     */
    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> f) {
            return RecordCodecBuilder.join(List.of(t1), v -> f.apply((T1) v[0]));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2), v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3, t4), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3, t4, t5), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3, t4, t5, t6), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3, t4, t5, t6, t7), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    public record P8<O, T1, T2, T3, T4, T5, T6, T7, T8>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> f) {
            return RecordCodecBuilder.join(List.of(t1, t2, t3, t4, t5, t6, t7, t8), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }
}
