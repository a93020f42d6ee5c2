// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** The outcome of an encode or decode: a value, or an error message with maybe a partial value. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.of(partial));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> partialOrResult();

    <T> DataResult<T> map(Function<? super R, ? extends T> f);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f);

    DataResult<R> mapError(UnaryOperator<String> f);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> action) {
        result().ifPresent(action);
        return this;
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default R orElse(R other) {
        return result().orElse(other);
    }

    /**
     * Unlike DataFixerUpper, where both records also carry a Lifecycle, these hold no lifecycle,
     * so results here have no stability marker.
     */
    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public Optional<R> partialOrResult() { return Optional.of(value); }
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new Success<>(f.apply(value)); }
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return f.apply(value); }
        public DataResult<R> mapError(UnaryOperator<String> f) { return this; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public Optional<R> partialOrResult() { return partialValue; }

        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Error<>(messageSupplier, partialValue.map(f));
        }

        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = f.apply(partialValue.get());
            Supplier<String> msg = next.error().<Supplier<String>>map(e -> () -> message() + "; " + e.message()).orElse(messageSupplier);
            return new Error<>(msg, next.partialOrResult());
        }

        public DataResult<R> mapError(UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partialValue);
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
