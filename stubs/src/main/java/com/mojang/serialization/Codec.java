// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/** Encodes values of {@code A} into a data format and decodes them back. */
public interface Codec<A> {

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A codec from an encode and a decode function (the stand-in's plumbing for the built-in codecs). */
    static <A> Codec<A> of(Enc<A> encoder, Dec<A> decoder) {
        return new Codec<>() {
            // The prefix is ignored and the bare value is returned, so encoding into a non-empty
            // prefix drops it. DataFixerUpper's primitive codecs merge into the prefix instead,
            // and fail when it is not empty.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The remainder handed back is the whole input. DataFixerUpper's primitive codecs
                // hand back ops.empty() as what is left.
                return decoder.decode(ops, input).map(a -> Pair.of(a, input));
            }
        };
    }

    interface Enc<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops);
    }

    interface Dec<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    /** A list whose size must lie in [min, max]. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this).validate(list -> list.size() >= minSize && list.size() <= maxSize ? DataResult.success(list)
                : DataResult.error(() -> "List size " + list.size() + " outside of range [" + minSize + ":" + maxSize + "]"));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(new Enc<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops) {
                return self.encodeStart(ops, from.apply(input));
            }
        }, new Dec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        });
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(new Enc<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encodeStart(ops, a));
            }
        }, new Dec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        });
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    /** A codec made on first use (for codecs that refer to registries not yet built). */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> factory) {
        return new Codec<>() {
            private volatile Codec<A> codec;

            private Codec<A> codec() {
                if (codec == null) codec = factory.get();
                return codec;
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return codec().encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return codec().decode(ops, input);
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return of(new Enc<>() {
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    // Encoding stops at the first failing element and keeps no partial list.
                    // DataFixerUpper's list codec goes on and gathers every element's errors.
                    if (r.isError()) return r.map(x -> x);
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        }, new Dec<>() {
            public <T> DataResult<List<E>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    // The first bad element ends decoding with an error and no partial list.
                    // DataFixerUpper's list codec decodes every element and keeps the good ones as
                    // a partial result.
                    for (T t : stream.toList()) {
                        DataResult<E> r = element.parse(ops, t);
                        if (r.isError()) return DataResult.error(() -> "List element: " + r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(new Enc<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError() || v.isError()) return DataResult.error(() -> "Map entry " + e.getKey());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Dec<>() {
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    // As with lists, the first failing entry ends decoding with no partial map.
                    // DataFixerUpper's map codec goes on and keeps the good entries as a partial
                    // result.
                    for (Pair<T, T> p : entries.toList()) {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (k.isError() || v.isError()) return DataResult.error(() -> "Map entry " + p.getFirst());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Map.copyOf(out));
                });
            }
        });
    }

    private static <N extends Number & Comparable<N>> Codec<N> range(Codec<N> codec, N min, N max) {
        return codec.validate(n -> n.compareTo(min) >= 0 && n.compareTo(max) <= 0 ? DataResult.success(n)
                : DataResult.error(() -> "Value " + n + " outside of range [" + min + ":" + max + "]", n));
    }

    static Codec<Integer> intRange(int min, int max) {
        return range(INT, min, max);
    }

    private static <N> Codec<N> number(Function<Number, N> read, java.util.function.BiFunction<DynamicOps<Object>, N, Object> write) {
        return of(new Enc<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops) {
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }
        }, new Dec<>() {
            public <T> DataResult<N> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(read);
            }
        });
    }

    Codec<Boolean> BOOL = of(new Enc<>() {
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops) {
            return DataResult.success(ops.createBoolean(input));
        }
    }, new Dec<>() {
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    });
    Codec<Byte> BYTE = number(Number::byteValue, DynamicOps::createByte);
    Codec<Short> SHORT = number(Number::shortValue, DynamicOps::createShort);
    Codec<Integer> INT = number(Number::intValue, DynamicOps::createInt);
    Codec<Long> LONG = number(Number::longValue, DynamicOps::createLong);
    Codec<Float> FLOAT = number(Number::floatValue, DynamicOps::createFloat);
    Codec<Double> DOUBLE = number(Number::doubleValue, DynamicOps::createDouble);
    Codec<String> STRING = of(new Enc<>() {
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops) {
            return DataResult.success(ops.createString(input));
        }
    }, new Dec<>() {
        public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });
    /** Streams can be read once: the decoded stream is fresh on each call. */
    Codec<IntStream> INT_STREAM = of(new Enc<>() {
        public <T> DataResult<T> encode(IntStream input, DynamicOps<T> ops) {
            return DataResult.success(ops.createIntList(input));
        }
    }, new Dec<>() {
        public <T> DataResult<IntStream> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input);
        }
    });
    Codec<LongStream> LONG_STREAM = of(new Enc<>() {
        public <T> DataResult<T> encode(LongStream input, DynamicOps<T> ops) {
            return DataResult.success(ops.createLongList(input));
        }
    }, new Dec<>() {
        public <T> DataResult<LongStream> decode(DynamicOps<T> ops, T input) {
            return ops.getLongStream(input);
        }
    });
}
