// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.menu;

import com.enderio.core.common.menu.BaseBlockEntityMenu;
import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.network.menu.MenuActionPayload;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStatesSyncSlot;

import java.util.Collections;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/** A machine's menu: its inventory, its machine states and its redstone control, synced to the client. */
public abstract class MachineMenu<T extends MachineBlockEntity> extends BaseBlockEntityMenu<T> {
    private final MachineStatesSyncSlot states;
    private final IntSyncSlot redstoneControl;

    /** Server side. */
    protected MachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory, T blockEntity) {
        super(menuType, containerId, playerInventory, blockEntity);
        this.states = addSyncSlot(MachineStatesSyncSlot.readOnly(blockEntity::getMachineStates));
        this.redstoneControl = addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.getRedstoneControl().ordinal()));
    }

    /** Client side. */
    protected MachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory,
            RegistryFriendlyByteBuf buf, BlockEntityType<?>... types) {
        super(menuType, containerId, playerInventory, buf, types);
        this.states = addSyncSlot(MachineStatesSyncSlot.standalone());
        this.redstoneControl = addSyncSlot(IntSyncSlot.standalone());
    }

    public ItemStorage getMachineInventory() {
        return getBlockEntity().getInventory();
    }

    public Set<MachineState> getMachineStates() {
        return Collections.unmodifiableSet(states.get());
    }

    public RedstoneControl getRedstoneControl() {
        return RedstoneControl.byOrdinal(redstoneControl.get());
    }

    /** Sets the machine's redstone control; from the client it is sent to the server. */
    public void setRedstoneControl(RedstoneControl control) {
        if (isClientSide()) {
            redstoneControl.set(control.ordinal());
            ClientPacketDistributor.sendToServer(new MenuActionPayload(containerId, MenuActionPayload.REDSTONE_CONTROL, control.ordinal()));
        } else {
            getBlockEntity().setRedstoneControl(control);
        }
    }

    /** Server side: a setting the client changed. */
    public void handleAction(int action, int value) {
        if (action == MenuActionPayload.REDSTONE_CONTROL) {
            getBlockEntity().setRedstoneControl(RedstoneControl.byOrdinal(value));
        }
    }

    protected boolean isClientSide() {
        return getBlockEntity().getLevel() != null && getBlockEntity().getLevel().isClientSide();
    }
}
