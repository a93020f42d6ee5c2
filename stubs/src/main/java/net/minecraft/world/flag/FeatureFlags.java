// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.flag;

/** The feature flag sets the game knows. */
public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.VANILLA;

    private FeatureFlags() {
    }
}
