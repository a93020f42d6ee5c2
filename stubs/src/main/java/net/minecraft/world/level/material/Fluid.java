// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A kind of fluid (water, lava, a mod's fluid); one state per fluid in this stand-in. */
public class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private final FluidState defaultFluidState;

    public Fluid() {
        this.stateDefinition = new StateDefinition.Builder<Fluid, FluidState>(this)
                .create(Fluid::defaultFluidState, FluidState::new);
        this.defaultFluidState = stateDefinition.any();
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    /**
     * Abstract in Minecraft; true here, so EMPTY counts as a source, whereas Minecraft's
     * EmptyFluid answers false.
     */
    public boolean isSource(FluidState state) {
        return true;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    /** The block that stands for this fluid in the world. */
    protected BlockState createLegacyBlock(FluidState state) {
        // Abstract in Minecraft, where EmptyFluid also gives air.
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
