// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.io.RedstoneControl;

/** How a conduit meets the block on one side of its bundle. */
public interface ConnectionConfig {
    /** The conduit puts into the block. */
    boolean isInsert();

    /** The conduit takes from the block. */
    boolean isExtract();

    /** When taking is allowed, by the bundle's redstone signal. */
    RedstoneControl extractRedstoneControl();
}
