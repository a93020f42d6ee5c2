// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.material;

/** A fluid with a source and a flowing form. */
public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /**
     * Ignores falling; Minecraft sets the FALLING property from it.
     */
    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState();
    }

    @Override
    public boolean isSource(FluidState state) {
        return state.getType() == getSource();
    }
}
