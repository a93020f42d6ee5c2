// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;

/** A string kept in step from server to client. */
public final class StringSyncSlot extends ValueSyncSlot<String> {
    private StringSyncSlot(Supplier<String> source) {
        super(source, ByteBufCodecs.STRING_UTF8, "");
    }

    public static StringSyncSlot readOnly(Supplier<String> source) {
        return new StringSyncSlot(source);
    }

    public static StringSyncSlot standalone() {
        return new StringSyncSlot(null);
    }
}
