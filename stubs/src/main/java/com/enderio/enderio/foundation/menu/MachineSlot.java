// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.menu;

import com.enderio.core.common.menu.StorageContainer;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.slot.ResourceSlotId;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** A menu slot on one slot of a machine's inventory; the slot's GUI rules and filter apply. */
public class MachineSlot extends Slot {
    private final ItemStorage storage;
    private final int index;

    public MachineSlot(ItemStorage storage, ResourceSlotId<ItemResource> slot, int x, int y) {
        this(storage, storage.indexOf(slot), x, y);
    }

    public MachineSlot(ItemStorage storage, int index, int x, int y) {
        super(new StorageContainer(storage), index, x, y);
        this.storage = storage;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return storage.template(index).guiRules().canInsert() && storage.isValid(index, ItemResource.of(stack));
    }

    @Override
    public boolean mayPickup(Player player) {
        return storage.template(index).guiRules().canExtract();
    }

    @Override
    public int getMaxStackSize() {
        return storage.template(index).capacity();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return (int) storage.getCapacityAsLong(index, ItemResource.of(stack));
    }
}
