// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A {@link ValueOutput} writing into a {@link CompoundTag}; codec values go through NBT ops. */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problemReporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter problemReporter, DynamicOps<Tag> ops, CompoundTag output) {
        this.problemReporter = problemReporter;
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(problemReporter, lookup.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    /** The tag written so far. */
    public CompoundTag buildResult() {
        return output;
    }

    private <T> @Nullable Tag encode(Codec<T> codec, T value) {
        return codec.encodeStart(ops, value).result().orElse(null);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        Tag tag = encode(codec, value);
        // A value the codec cannot encode is skipped here, and nothing is reported. Minecraft
        // reports the failure to the problem reporter.
        if (tag != null) output.put(key, tag);
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }

    @Override
    public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }

    @Override
    public void putByte(String key, byte value) { output.putByte(key, value); }

    @Override
    public void putShort(String key, short value) { output.putShort(key, value); }

    @Override
    public void putInt(String key, int value) { output.putInt(key, value); }

    @Override
    public void putLong(String key, long value) { output.putLong(key, value); }

    @Override
    public void putFloat(String key, float value) { output.putFloat(key, value); }

    @Override
    public void putDouble(String key, double value) { output.putDouble(key, value); }

    @Override
    public void putString(String key, String value) { output.putString(key, value); }

    @Override
    public void putIntArray(String key, int[] value) { output.putIntArray(key, value); }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(problemReporter, ops, child);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                Tag tag = encode(codec, value);
                // A failed element is dropped without a report here. Minecraft reports it to the
                // problem reporter.
                if (tag != null) list.add(tag);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) { output.remove(key); }

    @Override
    public boolean isEmpty() { return output.isEmpty(); }
}
