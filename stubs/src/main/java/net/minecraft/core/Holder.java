// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** A value, maybe with its registry key and tags. */
public interface Holder<T> {
    T value();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(Predicate<ResourceKey<T>> predicate);

    boolean is(TagKey<T> tag);

    default boolean is(Holder<T> other) {
        return other.unwrapKey().map(this::is).orElseGet(() -> value() == other.value());
    }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    /** A bare value, in no registry. */
    record Direct<T>(T value) implements Holder<T> {
        public boolean is(Identifier id) {
            return false;
        }

        public boolean is(ResourceKey<T> key) {
            return false;
        }

        public boolean is(Predicate<ResourceKey<T>> predicate) {
            return false;
        }

        public boolean is(TagKey<T> tag) {
            return false;
        }

        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        public Kind kind() {
            return Kind.DIRECT;
        }
    }

    /** An entry of a registry: its key, its value, and the tags it is in (filled by the registry). */
    class Reference<T> implements Holder<T> {
        private @Nullable ResourceKey<T> key;
        private @Nullable T value;
        /**
         * Tags start as an empty set in this stub, so is(TagKey) answers false and tags() is empty
         * until bindTags runs. Minecraft's Reference throws an IllegalStateException when its tags
         * are read before they are bound.
         */
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(@Nullable ResourceKey<T> key, @Nullable T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(ResourceKey<T> key) {
            return new Reference<>(key, null);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry");
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        public boolean is(Identifier id) {
            return key().identifier().equals(id);
        }

        public boolean is(ResourceKey<T> other) {
            return key() == other;
        }

        public boolean is(Predicate<ResourceKey<T>> predicate) {
            return predicate.test(key());
        }

        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        public Kind kind() {
            return Kind.REFERENCE;
        }

        void bindKey(ResourceKey<T> key) {
            if (this.key != null && this.key != key) throw new IllegalStateException("Can't change holder key: " + this.key + " -> " + key);
            this.key = key;
        }

        void bindValue(T value) {
            this.value = value;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
