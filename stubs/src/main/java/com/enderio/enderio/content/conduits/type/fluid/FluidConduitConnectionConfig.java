// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.ConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;

/** A fluid conduit's link to a tank: whether it fills it, drains it, and when it may drain. */
public record FluidConduitConnectionConfig(boolean isInsert, boolean isExtract, RedstoneControl extractRedstoneControl)
        implements ConnectionConfig {
    /** New links only fill. */
    public static final FluidConduitConnectionConfig DEFAULT =
            new FluidConduitConnectionConfig(true, false, RedstoneControl.ALWAYS_ACTIVE);

    public FluidConduitConnectionConfig withIsInsert(boolean isInsert) {
        return new FluidConduitConnectionConfig(isInsert, isExtract, extractRedstoneControl);
    }

    public FluidConduitConnectionConfig withIsExtract(boolean isExtract) {
        return new FluidConduitConnectionConfig(isInsert, isExtract, extractRedstoneControl);
    }

    public FluidConduitConnectionConfig withExtractRedstoneControl(RedstoneControl control) {
        return new FluidConduitConnectionConfig(isInsert, isExtract, control);
    }
}
