// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public byte getId() {
        return TAG_SHORT;
    }

    public ShortTag copy() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeShort(value);
    }

    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
