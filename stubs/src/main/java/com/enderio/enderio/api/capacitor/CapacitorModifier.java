// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.capacitor;

/** What a capacitor level scales. */
public enum CapacitorModifier {
    ENERGY_CAPACITY,
    ENERGY_USE
}
