// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length ints: 7 bits a byte, high bit set while more follow. */
public final class VarInt {
    private VarInt() {
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
