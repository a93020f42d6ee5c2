// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

/** One state of a fluid. */
public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() { return owner; }

    /**
     * Checks identity with Fluids.EMPTY; Minecraft asks the fluid's own isEmpty.
     */
    public boolean isEmpty() { return owner == Fluids.EMPTY; }

    public boolean isSource() { return owner.isSource(this); }

    public boolean is(TagKey<Fluid> tag) { return owner.is(tag); }

    public boolean is(Fluid fluid) { return owner == fluid; }

    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }
}
