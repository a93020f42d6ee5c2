// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cube of values (16^3 block states or 4^3 biomes) stored as indices into a palette of the
 * distinct values; a single-valued container keeps no index array.
 */
public class PalettedContainer<T> {
    private final int bits;
    private final List<T> palette = new ArrayList<>();
    private final Map<T, Integer> ids = new HashMap<>();
    /**
     * Ids sit in a plain short array; Minecraft packs them into bit storage and swaps to a larger
     * palette when one fills.
     */
    private short[] data;
    private T lastValue;
    private int lastId;

    /** {@code bits} is the number of bits per axis: 4 for 16 wide, 2 for 4 wide. */
    public PalettedContainer(int bits, T initial) {
        this.bits = bits;
        idFor(initial);
    }

    private int index(int x, int y, int z) {
        return (y << bits | z) << bits | x;
    }

    private int idFor(T value) {
        if (value == lastValue) return lastId;
        Integer id = ids.get(value);
        if (id == null) {
            id = palette.size();
            palette.add(value);
            ids.put(value, id);
        }
        lastValue = value;
        lastId = id;
        return id;
    }

    public T get(int x, int y, int z) {
        return data == null ? palette.getFirst() : palette.get(data[index(x, y, z)]);
    }

    /**
     * Takes no lock, unlike Minecraft's getAndSet.
     */
    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (old != value) {
            int id = idFor(value);
            if (data == null) data = new short[1 << (3 * bits)];
            data[index(x, y, z)] = (short) id;
        }
        return old;
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** Reports each distinct value with the number of cells holding it. */
    public void count(CountConsumer<T> consumer) {
        int[] counts = new int[palette.size()];
        if (data == null) {
            counts[0] = 1 << (3 * bits);
        } else {
            for (short id : data) counts[id]++;
        }
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) consumer.accept(palette.get(i), counts[i]);
        }
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void accept(T value, int count);
    }
}
