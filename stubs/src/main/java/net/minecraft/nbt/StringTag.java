// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public StringTag copy() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        // This stub always uses double quotes, whereas Minecraft switches to single quotes when
        // the text holds a double quote and no single quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
