// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import java.util.function.IntSupplier;

import net.minecraft.network.codec.ByteBufCodecs;

/** An int kept in step from server to client. */
public final class IntSyncSlot extends ValueSyncSlot<Integer> {
    private IntSyncSlot(IntSupplier source) {
        super(source == null ? null : source::getAsInt, ByteBufCodecs.VAR_INT, 0);
    }

    /** Server side: reads {@code source} at every sync. */
    public static IntSyncSlot readOnly(IntSupplier source) {
        return new IntSyncSlot(source);
    }

    /** Client side: holds what the server sends. */
    public static IntSyncSlot standalone() {
        return new IntSyncSlot(null);
    }
}
