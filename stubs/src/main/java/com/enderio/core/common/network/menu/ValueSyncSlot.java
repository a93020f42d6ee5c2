// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/** A sync slot of one value sent with a stream codec. */
public class ValueSyncSlot<T> extends SyncSlot {
    private final @Nullable Supplier<T> source;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
    private T value;
    private @Nullable T lastSent;
    private boolean sent;

    protected ValueSyncSlot(@Nullable Supplier<T> source, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T initial) {
        this.source = source;
        this.codec = codec;
        this.value = initial;
    }

    /** The live value on the server, the last received one on the client. */
    public T get() {
        return source != null ? source.get() : value;
    }

    public void set(T value) {
        this.value = value;
    }

    @Override
    public boolean detectChanges() {
        T now = get();
        boolean changed = !sent || !Objects.equals(now, lastSent);
        lastSent = now;
        sent = true;
        return changed;
    }

    @Override
    public void encode(RegistryFriendlyByteBuf buf) {
        codec.encode(buf, get());
    }

    @Override
    public void decode(RegistryFriendlyByteBuf buf) {
        value = codec.decode(buf);
    }
}
