// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import org.jspecify.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A netty buffer with the game's helpers for var-ints, strings, positions and tags. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeUtf(String value) {
        writeUtf(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this);
    }

    public static void writeUtf(ByteBuf buf, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * There is no length cap here, whereas Minecraft's readUtf rejects strings over its maximum
     * length.
     */
    public static String readUtf(ByteBuf buf) {
        int length = VarInt.read(buf);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        writeNbt(this, tag);
        return this;
    }

    public @Nullable CompoundTag readNbt() {
        // A tag that is not a compound gives null here, whereas Minecraft throws DecoderException.
        return readNbt(this) instanceof CompoundTag c ? c : null;
    }

    /** A tag with its id; a null tag is written as the end tag. */
    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? net.minecraft.nbt.EndTag.INSTANCE : tag, new io.netty.buffer.ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write tag", e);
        }
    }

    public static @Nullable Tag readNbt(ByteBuf buf) {
        try {
            // This stub reads with no byte quota, whereas Minecraft's readNbt charges a bounded
            // NbtAccounter.
            Tag tag = NbtIo.readAnyTag(new io.netty.buffer.ByteBufInputStream(buf));
            return tag instanceof net.minecraft.nbt.EndTag ? null : tag;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read tag", e);
        }
    }
}
