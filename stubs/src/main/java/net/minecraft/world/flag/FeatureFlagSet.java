// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.flag;

/** A set of feature flags; the stand-in has no optional features, so every set is the vanilla one. */
public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return VANILLA;
    }
}
