// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.CapacitorScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.energy.PoweredMachineEnergyStorage;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * A machine with an energy buffer whose capacity and usage scale with the capacitor in its
 * capacitor slot.
 */
public abstract class PoweredMachineBlockEntity extends MachineBlockEntity {
    private final CapacitorSupport capacitorSupport;
    private final @Nullable SingleResourceSlotKey<ItemResource> capacitorSlot;
    private final CapacitorScalable energyCapacity;
    private final CapacitorScalable energyUsage;
    private final PoweredMachineEnergyStorage energyStorage;

    protected PoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean isIOConfigMutable,
            CapacitorSupport capacitorSupport, @Nullable SingleResourceSlotKey<ItemResource> capacitorSlot,
            EnergyIOMode energyIOMode, CapacitorScalable energyCapacity, CapacitorScalable energyUsage) {
        super(type, pos, state, isIOConfigMutable);
        this.capacitorSupport = capacitorSupport;
        this.capacitorSlot = capacitorSlot;
        this.energyCapacity = energyCapacity;
        this.energyUsage = energyUsage;
        this.energyStorage = new PoweredMachineEnergyStorage(energyIOMode, this::getMaxEnergyStored, this::getMaxEnergyUse, this::setChanged);
    }

    public PoweredMachineEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public int getMaxEnergyStored() {
        return energyCapacity.scaledValue(getCapacitorData());
    }

    public int getMaxEnergyUse() {
        return energyUsage.scaledValue(getCapacitorData());
    }

    // --- capacitor ---

    public boolean supportsCapacitor() {
        return capacitorSupport != CapacitorSupport.NONE && capacitorSlot != null && getInventory() != null;
    }

    /** The capacitor slot's index in the inventory, -1 without one. */
    public int getCapacitorSlotIndex() {
        return supportsCapacitor() ? capacitorSlot.index(getInventory()) : -1;
    }

    public ItemStack getCapacitorItem() {
        return supportsCapacitor() ? getInventory().getStack(capacitorSlot) : ItemStack.EMPTY;
    }

    public boolean isCapacitorInstalled() {
        return getCapacitorItem().has(EIODataComponents.CAPACITOR_DATA);
    }

    /** The installed capacitor's levels; without one, nothing (or the default when none is needed). */
    public CapacitorData getCapacitorData() {
        if (isCapacitorInstalled()) return getCapacitorItem().get(EIODataComponents.CAPACITOR_DATA);
        return capacitorSupport == CapacitorSupport.REQUIRED ? CapacitorData.NONE : CapacitorData.DEFAULT;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        energyStorage.clampToCapacity();
        if (capacitorSupport == CapacitorSupport.REQUIRED) {
            boolean missing = !isCapacitorInstalled();
            if (missing != getMachineStates().contains(MachineState.NO_CAPACITOR)) {
                updateMachineState(MachineState.NO_CAPACITOR, missing);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energyStorage.serialize(output.child("Energy"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Energy").ifPresent(energyStorage::deserialize);
    }
}
