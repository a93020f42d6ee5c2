// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the screen of each menu type into the map the client opens screens from. */
public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registeredScreens;

    public RegisterMenuScreensEvent(Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registeredScreens) {
        this.registeredScreens = registeredScreens;
    }

    /**
     * Registers the screen of a menu type. The screen type is taken as a container screen of the
     * menu (rather than a separate type variable bounded by {@code Screen & MenuAccess}), so that an
     * implicitly typed lambda can be given: javac cannot infer such an intersection-bounded variable
     * from a lambda's return.
     */
    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> menuType,
            MenuScreens.ScreenConstructor<M, ? extends AbstractContainerScreen<M>> screenConstructor) {
        if (registeredScreens.putIfAbsent(menuType, screenConstructor) != null) {
            throw new IllegalStateException("Duplicate screen for menu type " + menuType);
        }
    }
}
