// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** The game's basic stream codecs. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    /**
     * This allows a declared length up to Integer.MAX_VALUE and allocates it before reading, where
     * Minecraft caps it at the bytes still readable in the buffer.
     */
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = byteArray(Integer.MAX_VALUE);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt,
            buf -> Optional.ofNullable(FriendlyByteBuf.readNbt(buf)).orElse(EndTag.INSTANCE));
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> {
        Tag tag = FriendlyByteBuf.readNbt(buf);
        if (tag instanceof CompoundTag c) return c;
        // Minecraft throws Netty's DecoderException here; this stub throws IllegalStateException.
        throw new IllegalStateException("Not a compound tag: " + tag);
    });
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (buf, tag) -> FriendlyByteBuf.writeNbt(buf, tag.orElse(null)),
            buf -> Optional.ofNullable(FriendlyByteBuf.readNbt(buf) instanceof CompoundTag c ? c : null));

    /** A byte array of at most {@code max} bytes; a longer one fails to encode or decode. */
    static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((buf, bytes) -> {
            // Size and codec failures in this file throw IllegalStateException, where Minecraft
            // throws Netty's EncoderException when writing and DecoderException when reading; the
            // same holds for collection and fromCodec below.
            if (bytes.length > max) throw new IllegalStateException("ByteArray with size " + bytes.length + " is bigger than allowed " + max);
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = VarInt.read(buf);
            if (length > max) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + max);
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int max) {
        return StreamCodec.of((buf, values) -> {
            if (values.size() > max) throw new IllegalStateException(values.size() + " elements exceeded max size of: " + max);
            VarInt.write(buf, values.size());
            for (V v : values) element.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            C out = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> ByteBufCodecs.<B, V, List<V>>collection(ArrayList::new, codec, max);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buf, map) -> {
            VarInt.write(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int n = VarInt.read(buf);
            M out = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.put(keyCodec.decode(buf), valueCodec.decode(buf));
            return out;
        });
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> VarInt.write(buf, toId.applyAsInt(value)), buf -> byId.apply(VarInt.read(buf)));
    }

    /** A codec value sent as its NBT form. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return fromCodec(codec, NbtOps.INSTANCE);
    }

    private static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec, DynamicOps<Tag> ops) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeNbt(buf, codec.encodeStart(ops, value)
                        .getOrThrow(e -> new IllegalStateException("Failed to encode: " + e + " " + value))),
                buf -> {
                    Tag tag = FriendlyByteBuf.readNbt(buf);
                    return codec.parse(ops, tag == null ? EndTag.INSTANCE : tag)
                            .getOrThrow(e -> new IllegalStateException("Failed to decode: " + e + " " + tag));
                });
    }

    /** A codec value sent as its NBT form, with the buffer's registries at hand. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> fromCodec(codec, buf.registryAccess().createSerializationContext(NbtOps.INSTANCE)).encode(buf, value),
                buf -> fromCodec(codec, buf.registryAccess().createSerializationContext(NbtOps.INSTANCE)).decode(buf));
    }

    /** A registry entry sent as its numeric id in the buffer's registry. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of((buf, value) -> VarInt.write(buf, registryOf(buf.registryAccess(), registryKey).getIdOrThrow(value)),
                buf -> registryOf(buf.registryAccess(), registryKey).byIdOrThrow(VarInt.read(buf)));
    }

    private static <T> Registry<T> registryOf(RegistryAccess access, ResourceKey<? extends Registry<T>> key) {
        return access.lookupOrThrow(key);
    }
}
