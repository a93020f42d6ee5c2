// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary reading and writing of tags (network buffers and files). */
public final class NbtIo {
    private NbtIo() {
    }

    static void writePayload(Tag tag, DataOutput output) throws IOException {
        tag.write(output);
    }

    /** Writes a tag with its id (no name). */
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        tag.write(output);
    }

    /**
     * Minecraft's readAnyTag and read take an NbtAccounter and charge every tag against it,
     * whereas here no limit applies once reading starts.
     */
    public static Tag readAnyTag(DataInput input) throws IOException {
        return readPayload(input.readByte(), input);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        writeAnyTag(tag, output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        Tag tag = readAnyTag(input);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a compound tag");
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
            write(tag, new DataOutputStream(out));
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        // The compressed file size is charged once, before reading, whereas Minecraft counts bytes
        // as each tag is read, so the quota here bounds file size rather than tag size.
        accounter.accountBytes(Files.size(file));
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            return read(new DataInputStream(in));
        }
    }

    static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                yield new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield new LongArrayTag(a);
            }
            case Tag.TAG_LIST -> {
                int n = in.readInt();
                List<Tag> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(readAnyTag(in));
                yield new ListTag(list);
            }
            case Tag.TAG_COMPOUND -> {
                Map<String, Tag> map = new LinkedHashMap<>();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    map.put(key, readPayload(t, in));
                }
                yield new CompoundTag(map);
            }
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
