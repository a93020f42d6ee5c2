// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.storage;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A {@link ValueInput} reading from a {@link CompoundTag}; codec values go through NBT ops. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider lookup, DynamicOps<Tag> ops,
            CompoundTag input) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(problemReporter, lookup, lookup.createSerializationContext(NbtOps.INSTANCE), input);
    }

    private ValueInput wrap(CompoundTag tag) {
        return new TagValueInput(problemReporter, lookup, ops, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        // A value the codec cannot parse gives empty here, and nothing is reported. Minecraft
        // reports the failure to the problem reporter.
        return tag == null ? Optional.empty() : codec.parse(ops, tag).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(this::wrap);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return wrap(input.getCompoundOrEmpty(key));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> typed(list, codec));
    }

    private <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        // Elements that fail to parse are dropped here without a report, and the whole list is
        // parsed at once. Minecraft reports each failed element to the problem reporter.
        List<T> values = list.stream().flatMap(tag -> codec.parse(ops, tag).result().stream()).toList();
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() { return values.isEmpty(); }

            @Override
            public Stream<T> stream() { return values.stream(); }

            @Override
            public Iterator<T> iterator() { return values.iterator(); }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) { return input.getBooleanOr(key, fallback); }

    @Override
    public byte getByteOr(String key, byte fallback) { return input.getByteOr(key, fallback); }

    @Override
    public int getShortOr(String key, short fallback) { return input.getShortOr(key, fallback); }

    @Override
    public Optional<Integer> getInt(String key) { return input.getInt(key); }

    @Override
    public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }

    @Override
    public long getLongOr(String key, long fallback) { return input.getLongOr(key, fallback); }

    @Override
    public Optional<Long> getLong(String key) { return input.getLong(key); }

    @Override
    public float getFloatOr(String key, float fallback) { return input.getFloatOr(key, fallback); }

    @Override
    public double getDoubleOr(String key, double fallback) { return input.getDoubleOr(key, fallback); }

    @Override
    public Optional<String> getString(String key) { return input.getString(key); }

    @Override
    public String getStringOr(String key, String fallback) { return input.getStringOr(key, fallback); }

    @Override
    public Optional<int[]> getIntArray(String key) { return input.getIntArray(key); }

    @Override
    public HolderLookup.Provider lookup() { return lookup; }
}
