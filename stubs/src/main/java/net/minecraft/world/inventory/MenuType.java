// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

import org.jetbrains.annotations.Nullable;

/** A registered kind of menu, able to build the client side of it. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** NeoForge: builds the client menu from the opening buffer the server wrote. */
    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) {
            return factory.create(containerId, inventory, extraData);
        }
        return create(containerId, inventory);
    }

    public FeatureFlagSet requiredFeatures() {
        return requiredFeatures;
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
