// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/** A chunk (or other value) that was reached, or why it was not. */
public interface ChunkResult<T> {
    static <T> ChunkResult<T> of(T value) {
        return new Success<>(value);
    }

    static <T> ChunkResult<T> error(String error) {
        return new Fail<>(error);
    }

    boolean isSuccess();

    @Nullable T orElse(@Nullable T other);

    @Nullable String getError();

    default ChunkResult<T> ifSuccess(Consumer<T> action) {
        if (isSuccess()) action.accept(orElse(null));
        return this;
    }

    record Success<T>(T value) implements ChunkResult<T> {
        @Override
        public boolean isSuccess() { return true; }

        @Override
        public T orElse(@Nullable T other) { return value; }

        @Override
        public @Nullable String getError() { return null; }
    }

    record Fail<T>(String error) implements ChunkResult<T> {
        @Override
        public boolean isSuccess() { return false; }

        @Override
        public @Nullable T orElse(@Nullable T other) { return other; }

        @Override
        public String getError() { return error; }
    }
}
