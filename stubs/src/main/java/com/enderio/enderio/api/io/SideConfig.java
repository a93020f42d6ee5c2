// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.io;

import net.minecraft.core.Direction;

/** One side of an {@link IOConfigurable}, as a wrench sees it through {@code EnderIOCapabilities.SIDE_CONFIG}. */
public record SideConfig(IOConfigurable target, Direction side) {
    public IOMode getMode() {
        return target.getIOMode(side);
    }

    public void setMode(IOMode mode) {
        target.setIOMode(side, mode);
    }

    /** Steps to the next mode, when players may change it. */
    public void cycleMode() {
        if (target.isIOConfigMutable()) setMode(getMode().next());
    }
}
