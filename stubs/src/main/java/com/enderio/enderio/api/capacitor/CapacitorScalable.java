// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.capacitor;

/** A value that grows with a capacitor's level. */
public interface CapacitorScalable {
    int scaledValue(CapacitorData data);
}
