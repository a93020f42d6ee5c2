// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

/** A fluid with its components, without an amount. Equal when fluid and components are equal. */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(FluidStack.EMPTY);

    /** A stack of amount 1, never handed out. */
    private final FluidStack stack;

    private FluidResource(FluidStack stack) {
        this.stack = stack;
    }

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.copyWithAmount(1));
    }

    public static FluidResource of(Fluid fluid) {
        return of(new FluidStack(fluid, 1));
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Fluid getFluid() {
        return stack.getFluid();
    }

    public boolean is(Fluid fluid) {
        return stack.is(fluid);
    }

    public boolean is(TagKey<Fluid> tag) {
        return stack.is(tag);
    }

    /** Whether the stack holds this very resource. */
    public boolean matches(FluidStack other) {
        return FluidStack.isSameFluidSameComponents(stack, other);
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : stack.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource other && (this == other || FluidStack.isSameFluidSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : stack.getFluid().hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidResource[empty]" : "FluidResource[" + stack + "]";
    }
}
