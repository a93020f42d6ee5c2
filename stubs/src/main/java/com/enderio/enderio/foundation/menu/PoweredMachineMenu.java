// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.menu;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.network.menu.ValueSyncSlot;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.energy.EnergyStorageInfo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/** A powered machine's menu: adds its energy and whether a capacitor is in. */
public abstract class PoweredMachineMenu<T extends PoweredMachineBlockEntity> extends MachineMenu<T> {
    private final ValueSyncSlot<EnergyStorageInfo> energy;
    private final IntSyncSlot capacitorInstalled;

    /** Server side. */
    protected PoweredMachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory, T blockEntity) {
        super(menuType, containerId, playerInventory, blockEntity);
        this.energy = addSyncSlot(new EnergySlot(() -> blockEntity.getEnergyStorage().info()));
        this.capacitorInstalled = addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.isCapacitorInstalled() ? 1 : 0));
    }

    /** Client side. */
    protected PoweredMachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory,
            RegistryFriendlyByteBuf buf, BlockEntityType<?>... types) {
        super(menuType, containerId, playerInventory, buf, types);
        this.energy = addSyncSlot(new EnergySlot(null));
        this.capacitorInstalled = addSyncSlot(IntSyncSlot.standalone());
    }

    public EnergyStorageInfo getEnergyStorage() {
        return energy.get();
    }

    public boolean isCapacitorInstalled() {
        return capacitorInstalled.get() != 0;
    }

    /** The machine's capacitor slot at (x, y). */
    protected void addCapacitorSlot(int x, int y) {
        int index = getBlockEntity().getCapacitorSlotIndex();
        if (index >= 0) addSlot(new MachineSlot(getMachineInventory(), index, x, y));
    }

    private static final class EnergySlot extends ValueSyncSlot<EnergyStorageInfo> {
        EnergySlot(@Nullable java.util.function.Supplier<EnergyStorageInfo> source) {
            super(source, EnergyStorageInfo.STREAM_CODEC, new EnergyStorageInfo(0, 0));
        }
    }
}
