// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** An ordered list of tags. */
public final class ListTag extends AbstractList<Tag> implements CollectionTag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    public byte getId() {
        return TAG_LIST;
    }

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public Optional<String> getString(int index) {
        return index >= 0 && index < size() ? get(index).asString() : Optional.empty();
    }

    public String getStringOr(int index, String fallback) {
        return getString(index).orElse(fallback);
    }

    public Optional<Integer> getInt(int index) {
        return index >= 0 && index < size() ? get(index).asNumber().map(Number::intValue) : Optional.empty();
    }

    public int getIntOr(int index, int fallback) {
        return getInt(index).orElse(fallback);
    }

    public Stream<CompoundTag> compoundStream() {
        return list.stream().filter(t -> t instanceof CompoundTag).map(t -> (CompoundTag) t);
    }

    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) copy.add(t.copy());
        return new ListTag(copy);
    }

    /** Elements are written each with its own id, so a list may mix kinds. */
    public void write(DataOutput output) throws IOException {
        // Minecraft writes one element id, then the count, then payloads without ids, so its lists
        // hold a single kind; this layout is not byte-compatible with it.
        output.writeInt(list.size());
        for (Tag t : list) NbtIo.writeAnyTag(t, output);
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
