// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.block.entity.flags;

/** Whether a powered machine takes a capacitor, and whether it runs without one. */
public enum CapacitorSupport {
    NONE,
    OPTIONAL,
    REQUIRED
}
