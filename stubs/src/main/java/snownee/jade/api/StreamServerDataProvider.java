// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import io.netty.buffer.Unpooled;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A server data provider whose data is one value sent with a stream codec; it travels in the
 * server data under the provider's uid and is read back with {@link #decodeFromData}.
 */
public interface StreamServerDataProvider<T extends Accessor<?>, D> extends IServerDataProvider<T> {
    @Override
    default void appendServerData(CompoundTag data, T accessor) {
        D value = streamData(accessor);
        if (value == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), accessor.registryAccess());
        streamCodec().encode(buf, value);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        data.putByteArray(getUid().toString(), bytes);
    }

    /** The value to send, or null for none. */
    @Nullable
    D streamData(T accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    /** The value this provider sent, if the server data holds one. */
    default Optional<D> decodeFromData(T accessor) {
        return accessor.getServerData().getByteArray(getUid().toString()).map(bytes -> streamCodec().decode(
                new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), accessor.registryAccess())));
    }
}
