// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.capacitor;

import java.util.function.Supplier;

/** {@code base × level}: the base is read each time, so config changes apply at once. */
public record LinearScalable(CapacitorModifier modifier, Supplier<Integer> base) implements CapacitorScalable {
    @Override
    public int scaledValue(CapacitorData data) {
        return (int) Math.min(Integer.MAX_VALUE, Math.round((double) base.get() * data.getModifier(modifier)));
    }
}
