// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements CollectionTag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public IntTag get(int index) {
        return IntTag.valueOf(data[index]);
    }

    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int v : data) output.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[I;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}
