/*
 * Menu for the dish's screen: on the server, read-only sync slots read the dish's averaged energy
 * use and its maximum energy use, and on the client, standalone slots receive those values for
 * getUsage and getMaxUsage.
 */
package com.zenrerel.content.dish;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.enderio.foundation.menu.PoweredMachineMenu;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class SatelliteDishMenu extends PoweredMachineMenu<SatelliteDishBlockEntity> {
    private final IntSyncSlot usage;
    private final IntSyncSlot maxUsage;

    /** Server-side, bound to the dish's block entity. */
    public SatelliteDishMenu(int id, Inventory inv, SatelliteDishBlockEntity blockEntity) {
        super(ModMenus.SATELLITE_DISH.get(), id, inv, blockEntity);
        // Registered in the same order as the client constructor's slots: usage first, then max
        // usage.
        this.usage = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getUsage));
        this.maxUsage = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getMaxEnergyUse));
        addSlots();
    }

    /** Client-side, built from the opening buffer. */
    public SatelliteDishMenu(int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(ModMenus.SATELLITE_DISH.get(), id, inv, extraData, ModBlockEntities.SATELLITE_DISH.get());
        this.usage = addSyncSlot(IntSyncSlot.standalone());
        this.maxUsage = addSyncSlot(IntSyncSlot.standalone());
        addSlots();
    }

    public int getUsage() {
        return usage.get();
    }

    public int getMaxUsage() {
        return maxUsage.get();
    }

    /**
     * Both constructors call this after their sync slots, so server and client menus build the
     * same layout: the capacitor slot, then the player inventory.
     */
    private void addSlots() {
        addCapacitorSlot(12, 60);
        addPlayerInventorySlots(8, 84);
    }
}
