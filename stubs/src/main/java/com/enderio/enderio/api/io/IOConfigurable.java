// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.io;

import net.minecraft.core.Direction;

/** Something whose sides each have an I/O mode. */
public interface IOConfigurable {
    IOMode getIOMode(Direction side);

    void setIOMode(Direction side, IOMode mode);

    /** Whether players may change the modes. */
    default boolean isIOConfigMutable() {
        return true;
    }
}
