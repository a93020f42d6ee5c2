// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.lang;

import net.minecraft.network.chat.Component;

/** EnderIO's shared GUI texts. */
public final class EIOCommonLang {
    public static final Component REDSTONE_MODE = Component.translatableWithFallback("gui.enderio.redstone.mode", "Redstone Mode");
    public static final Component IOCONFIG = Component.translatableWithFallback("gui.enderio.ioconfig", "I/O Configuration");
    public static final Component NO_CAPACITOR = Component.translatableWithFallback("gui.enderio.no_capacitor", "No Capacitor");

    private EIOCommonLang() {
    }
}
