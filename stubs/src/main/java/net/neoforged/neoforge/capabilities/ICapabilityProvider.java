// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

/** Gives a capability of an object (a block entity, an item stack), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
