// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.core.common.blockentity.EnderBlockEntity;
import com.enderio.core.common.storage.ExternalResourceStorageView;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.api.io.SideConfig;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.io.TransferUtil;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.storage.SidedResourceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * An EnderIO machine: an optional item inventory, an I/O mode per side (pushing to and pulling
 * from neighbours by it), a redstone control, machine states and an owner.
 */
public abstract class MachineBlockEntity extends EnderBlockEntity implements MenuProvider, IOConfigurable {
    /** The machine's inventory as pipes see it, per side by the side's I/O mode; null side = all of it. */
    public static final ICapabilityProvider<MachineBlockEntity, Direction, ResourceHandler<ItemResource>> ITEM_HANDLER_PROVIDER =
            (machine, side) -> machine.getItemHandler(side);

    /** One side's I/O mode, for wrenches. */
    public static final ICapabilityProvider<MachineBlockEntity, Direction, SideConfig> SIDE_CONFIG_PROVIDER =
            (machine, side) -> side == null ? null : new SideConfig(machine, side);

    private final boolean ioConfigMutable;
    private final @Nullable ItemStorage inventory;
    private final @Nullable ResourceHandler<ItemResource> externalItems;
    private @Nullable IOConfig ioConfig;
    private RedstoneControl redstoneControl = RedstoneControl.ALWAYS_ACTIVE;
    private final Set<MachineState> states = new LinkedHashSet<>();
    private @Nullable UUID owner;

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean isIOConfigMutable) {
        super(type, pos, state);
        this.ioConfigMutable = isIOConfigMutable;
        ItemStorageLayout layout = createInventoryLayout();
        this.inventory = layout == null ? null : new ItemStorage(layout) {
            @Override
            protected void onContentsChanged(int slot, ItemStack previousContents) {
                onInventoryContentsChanged(slot);
            }
        };
        this.externalItems = inventory == null ? null : new ExternalResourceStorageView<>(inventory);
    }

    // --- inventory ---

    /** The inventory's slots, or null for a machine without items. */
    @Nullable
    protected ItemStorageLayout createInventoryLayout() {
        return null;
    }

    public ItemStorage getInventory() {
        return inventory;
    }

    protected void onInventoryContentsChanged(int slot) {
        setChanged();
    }

    @Nullable
    public ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        if (externalItems == null) return null;
        if (side == null) return externalItems;
        return getIOMode(side).canConnect() ? SidedResourceHandler.of(externalItems, side, this) : null;
    }

    // --- I/O configuration ---

    /** The modes a new machine starts with. */
    public IOConfig getDefaultIOConfig() {
        return IOConfig.of(IOMode.NONE);
    }

    public IOConfig getIOConfig() {
        if (ioConfig == null) ioConfig = getDefaultIOConfig();
        return ioConfig;
    }

    @Override
    public IOMode getIOMode(Direction side) {
        return getIOConfig().getMode(side);
    }

    @Override
    public void setIOMode(Direction side, IOMode mode) {
        if (getIOMode(side) == mode) return;
        ioConfig = getIOConfig().withMode(side, mode);
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public boolean isIOConfigMutable() {
        return ioConfigMutable;
    }

    // --- redstone and acting ---

    public RedstoneControl getRedstoneControl() {
        return redstoneControl;
    }

    public void setRedstoneControl(RedstoneControl redstoneControl) {
        this.redstoneControl = redstoneControl;
        setChanged();
    }

    /** Whether the redstone control lets the machine act now. */
    public boolean canAct() {
        return level != null && redstoneControl.isActive(level.hasNeighborSignal(worldPosition));
    }

    /** {@link #canAct()}, on one tick in {@code interval}. */
    public boolean canAct(int interval) {
        return canAct() && level.getGameTime() % Math.max(1, interval) == 0;
    }

    /** Whether the machine is working right now. */
    public abstract boolean isActive();

    // --- machine states ---

    /** The states shown now (a live, read-only view). */
    public Set<MachineState> getMachineStates() {
        return Collections.unmodifiableSet(states);
    }

    public void updateMachineState(MachineState state, boolean present) {
        if (present) {
            states.add(state);
        } else {
            states.remove(state);
        }
    }

    // --- owner ---

    @Nullable
    public UUID getMachineOwner() {
        return owner;
    }

    public void setMachineOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    // --- ticking and moving resources ---

    @Override
    public void serverTick() {
        super.serverTick();
        if (level != null && level.getGameTime() % Math.max(1, distributeResourcesInterval()) == 0) {
            for (Direction side : Direction.values()) {
                IOMode mode = getIOMode(side);
                if (mode.canPush() || mode.canPull()) distributeResources(side);
            }
        }
    }

    /** Ticks between pushes and pulls. */
    protected int distributeResourcesInterval() {
        return 5;
    }

    /** Pushes to and pulls from the neighbour on {@code side}, items and fluids, by the side's mode. */
    protected void distributeResources(Direction side) {
        ResourceHandler<ItemResource> selfItems = getSelfCapability(Capabilities.Item.BLOCK, side);
        ResourceHandler<ItemResource> otherItems = getNeighbouringCapability(Capabilities.Item.BLOCK, side);
        if (selfItems != null && otherItems != null) TransferUtil.distributeItems(getIOMode(side), selfItems, otherItems);
        ResourceHandler<FluidResource> selfFluids = getSelfCapability(Capabilities.Fluid.BLOCK, side);
        ResourceHandler<FluidResource> otherFluids = getNeighbouringCapability(Capabilities.Fluid.BLOCK, side);
        if (selfFluids != null && otherFluids != null) TransferUtil.distributeFluids(getIOMode(side), selfFluids, otherFluids);
    }

    /** This block's own capability on {@code side}. */
    @Nullable
    public <T> T getSelfCapability(BlockCapability<T, Direction> capability, Direction side) {
        return level == null ? null : level.getCapability(capability, worldPosition, side);
    }

    /** The capability of the neighbour on {@code side}, asked from the face touching this block. */
    @Nullable
    public <T> T getNeighbouringCapability(BlockCapability<T, Direction> capability, Direction side) {
        return level == null ? null : level.getCapability(capability, worldPosition.relative(side), side.getOpposite());
    }

    // --- menu ---

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    // --- saving, syncing, item form ---

    @Override
    protected void saveAdditionalSynced(ValueOutput output) {
        super.saveAdditionalSynced(output);
        output.store("IOConfig", IOConfig.CODEC, getIOConfig());
        output.putInt("RedstoneControl", redstoneControl.ordinal());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (inventory != null) inventory.serialize(output.child("Items"));
        if (owner != null) output.store("Owner", UUIDUtil.CODEC, owner);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.read("IOConfig", IOConfig.CODEC).ifPresent(config -> ioConfig = config);
        redstoneControl = RedstoneControl.byOrdinal(input.getIntOr("RedstoneControl", 0));
        if (inventory != null) input.child("Items").ifPresent(inventory::deserialize);
        input.read("Owner", UUIDUtil.CODEC).ifPresent(uuid -> owner = uuid);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        ItemContainerContents contents = components.get(DataComponents.CONTAINER);
        if (inventory != null && contents != null) {
            NonNullList<ItemStack> stacks = NonNullList.withSize(inventory.size(), ItemStack.EMPTY);
            contents.copyInto(stacks);
            for (int i = 0; i < stacks.size(); i++) inventory.setStack(i, stacks.get(i));
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (inventory != null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < inventory.size(); i++) stacks.add(inventory.getStack(i));
            if (stacks.stream().anyMatch(stack -> !stack.isEmpty())) {
                components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
            }
        }
    }
}
