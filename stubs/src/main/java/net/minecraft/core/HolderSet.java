// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** A list of holders: given directly, or the members of a tag. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    static <T> Direct<T> empty() {
        return new Direct<>(List.of());
    }

    /** Holders given directly. */
    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        public int size() {
            return contents.size();
        }

        public Holder<T> get(int index) {
            return contents.get(index);
        }

        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }

        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    /** The members of a tag, bound by the registry when tags are loaded. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Contents start as an empty list in this stub, so stream, size, get and iteration on a
         * set that was never bound see no members. Minecraft throws an IllegalStateException for
         * an unbound tag instead. contains is unaffected, because it asks the holder's own tags
         * rather than this list.
         */
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        public int size() {
            return contents.size();
        }

        public Holder<T> get(int index) {
            return contents.get(index);
        }

        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
