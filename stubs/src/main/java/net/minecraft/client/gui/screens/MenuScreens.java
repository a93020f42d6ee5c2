// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

/** The screen factory registered for each menu type. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    /** Stand-in plumbing: the live map of screen factories, which the start hands to the registration event. */
    public static Map<MenuType<?>, ScreenConstructor<?, ?>> screens() {
        return SCREENS;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> @Nullable ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /**
     * Opens the registered screen for a menu the client has built: the local player gets the menu
     * as its open container and the screen is shown. Returns false when the type has no screen.
     */
    public static <T extends AbstractContainerMenu> boolean open(MenuType<T> type, T menu, Component title) {
        // This helper is not part of the game, whose menu screens are built from a container id;
        // the game logs a warning for a type with no screen, while this returns false without
        // logging.
        ScreenConstructor<T, ?> constructor = getConstructor(type);
        Minecraft minecraft = Minecraft.getInstance();
        if (constructor == null || minecraft.player == null) {
            return false;
        }
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }

    private MenuScreens() {
    }
}
