// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** What NeoForge adds to {@link MenuType}: menus made from the extra data the server sends when it opens them. */
public interface IMenuTypeExtension<T> {
    /** A menu type whose client menus are made by the factory from the opening data. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }
}
