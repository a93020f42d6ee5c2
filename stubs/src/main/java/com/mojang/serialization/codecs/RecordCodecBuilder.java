// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.Function;

/**
 * One field of a record codec: how to get it from the record {@code O} and how to code it.
 * {@code instance.group(fields...).apply(instance, constructor)} joins fields into a whole record.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> codec) {
        return of(getter, codec.fieldOf(name));
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return of(o -> value, MapCodec.unit(value));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    public static <O> MapCodec<O> build(RecordCodecBuilder<O, O> builder) {
        return builder.codec;
    }

    /** Joins fields: decodes each and hands them to {@code combine}; encodes each from the record. */
    @SuppressWarnings("unchecked")
    public static <O, R> RecordCodecBuilder<O, R> join(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], R> combine) {
        MapCodec<R> joined = new MapCodec<>() {
            public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[fields.size()];
                StringBuilder errors = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    if (r.isError()) {
                        if (!errors.isEmpty()) errors.append("; ");
                        errors.append(r.error().get().message());
                    } else {
                        values[i] = r.getOrThrow();
                    }
                }
                // Any field error gives a plain error with the joined messages and no partial
                // record, even when the failing fields carried partial values. DataFixerUpper's
                // record codec still builds a partial record from those values.
                if (!errors.isEmpty()) {
                    String message = errors.toString();
                    return DataResult.error(() -> message);
                }
                return DataResult.success(combine.apply(values));
            }

            public <T> RecordBuilder<T> encode(R input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                // A joined builder is encoded only as a whole record, where R is O.
                O record = (O) input;
                for (RecordCodecBuilder<O, ?> field : fields) prefix = encodeField(field, record, ops, prefix);
                return prefix;
            }
        };
        return new RecordCodecBuilder<>(o -> (R) o, joined);
    }

    private static <O, F, T> RecordBuilder<T> encodeField(RecordCodecBuilder<O, F> field, O record, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        return field.codec.encode(field.getter.apply(record), ops, prefix);
    }

    /** Where {@code group(...)} is called. */
    public static final class Instance<O> {
        public <F> RecordCodecBuilder<O, F> point(F value) {
            return RecordCodecBuilder.point(value);
        }

        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                                                              RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                                                                      RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<O, T1, T2, T3, T4, T5, T6, T7> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7) {
            return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7);
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            return new Products.P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
        }
    }
}
