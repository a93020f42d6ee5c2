// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.machines.tank;

import com.enderio.core.common.storage.ExternalResourceStorageView;
import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.io.fluid.FluidItemInteractive;
import com.enderio.enderio.foundation.storage.SidedResourceHandler;
import com.enderio.enderio.init.EIOBlockEntities;
import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/** A one-tank fluid tank; its sides push and pull by their I/O modes. */
public class FluidTankBlockEntity extends MachineBlockEntity implements FluidItemInteractive {
    public static final int PRESSURIZED_CAPACITY = 32_000;
    public static final SingleResourceSlotKey<FluidResource> TANK = new SingleResourceSlotKey<>();

    private final FluidStorage fluids;
    private final ResourceHandler<FluidResource> externalFluids;

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(EIOBlockEntities.PRESSURIZED_FLUID_TANK.get(), pos, state, true);
        this.fluids = new FluidStorage(FluidStorageLayout.builder()
                .add(TANK, SlotTemplates.open(PRESSURIZED_CAPACITY)).build()) {
            @Override
            protected void onContentsChanged(int slot, FluidStack previousContents) {
                setChanged();
            }
        };
        this.externalFluids = new ExternalResourceStorageView<>(fluids);
    }

    public FluidStorage getFluidStorage() {
        return fluids;
    }

    /** The tank as neighbours see it on {@code side} (all of it with no side). */
    @Nullable
    public ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        if (side == null) return externalFluids;
        return getIOMode(side).canConnect() ? SidedResourceHandler.of(externalFluids, side, this) : null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Always null in this stub, unlike the EnderIO fluid tank, which has a menu of its own.
        return null;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        fluids.serialize(output.child("Fluids"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Fluids").ifPresent(fluids::deserialize);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        SimpleFluidContent content = components.get(EIODataComponents.ITEM_FLUID_CONTENT);
        if (content != null) fluids.setStack(TANK, content.copy());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (fluids.getAmountAsInt(TANK) > 0) {
            components.set(EIODataComponents.ITEM_FLUID_CONTENT, SimpleFluidContent.copyOf(fluids.getStack(TANK)));
        }
    }
}
