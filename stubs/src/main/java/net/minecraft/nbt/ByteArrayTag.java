// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements CollectionTag {
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public ByteTag get(int index) {
        return ByteTag.valueOf(data[index]);
    }

    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (byte v : data) output.writeByte(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Prints bare values with spaces, for example [B;1, 2], where the game's text form writes
        // [B;1B,2B].
        return "[B;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}
