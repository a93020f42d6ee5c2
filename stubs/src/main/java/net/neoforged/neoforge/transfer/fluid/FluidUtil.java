// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;

/** Fluid helpers for item containers. */
public final class FluidUtil {
    private FluidUtil() {
    }

    /** The first fluid the item's fluid handler holds (a filled bucket: one bucket of it), or EMPTY. */
    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty()) {
            return FluidStack.EMPTY;
        }
        ResourceHandler<FluidResource> handler =
                Capabilities.Fluid.ITEM.getCapability(stack, ItemAccess.forStack(stack.copy()));
        if (handler != null) {
            for (int i = 0; i < handler.size(); i++) {
                FluidResource resource = handler.getResource(i);
                if (!resource.isEmpty()) {
                    return resource.toStack(handler.getAmountAsInt(i));
                }
            }
        }
        return FluidStack.EMPTY;
    }
}
