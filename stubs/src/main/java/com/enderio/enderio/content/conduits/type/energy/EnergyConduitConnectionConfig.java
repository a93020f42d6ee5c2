// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.type.energy;

import com.enderio.enderio.api.conduits.ConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;

/** An energy conduit's link to a block: whether it feeds it, draws from it, and when it may draw. */
public record EnergyConduitConnectionConfig(boolean isInsert, boolean isExtract, RedstoneControl extractRedstoneControl)
        implements ConnectionConfig {
    /** New links both feed and draw. */
    public static final EnergyConduitConnectionConfig DEFAULT =
            new EnergyConduitConnectionConfig(true, true, RedstoneControl.ALWAYS_ACTIVE);
}
