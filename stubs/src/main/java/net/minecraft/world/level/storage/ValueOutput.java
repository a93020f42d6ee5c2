// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

import net.neoforged.neoforge.common.util.ValueIOSerializable;

/** Where a block entity or other saved object writes its fields. */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

    void putBoolean(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    ValueOutput child(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    void discard(String key);

    boolean isEmpty();

    /** Writes the object into a child of this output (a NeoForge extension). */
    default void putChild(String key, ValueIOSerializable value) {
        value.serialize(child(key));
    }

    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
