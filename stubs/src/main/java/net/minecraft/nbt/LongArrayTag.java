// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements CollectionTag {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public LongTag get(int index) {
        return LongTag.valueOf(data[index]);
    }

    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long v : data) output.writeLong(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[L;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}
