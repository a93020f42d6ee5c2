// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** NeoForge's own capabilities. */
public final class Capabilities {
    private Capabilities() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> handlerClass() {
        return (Class<T>) (Class<?>) ResourceHandler.class;
    }

    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"), handlerClass());

        private Item() {
        }
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), handlerClass());
        /** The fluid handler of an item container, given where the item sits. */
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM =
                ItemCapability.create(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), handlerClass(), ItemAccess.class);

        private Fluid() {
        }
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);

        private Energy() {
        }
    }
}
