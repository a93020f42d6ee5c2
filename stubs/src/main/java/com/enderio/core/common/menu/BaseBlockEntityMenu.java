// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.menu;

import com.enderio.core.common.network.menu.SyncSlot;
import com.enderio.core.common.network.menu.SyncSlotPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A menu on a block entity, with the player's inventory and sync slots: values the server reads
 * and sends to the client whenever they change.
 */
public abstract class BaseBlockEntityMenu<T extends BlockEntity> extends AbstractContainerMenu {
    private final T blockEntity;
    private final Inventory playerInventory;
    private final List<SyncSlot> syncSlots = new ArrayList<>();
    /** Index of the first player inventory slot; -1 before they are added. */
    private int playerInventoryStart = -1;

    /** Server side. */
    protected BaseBlockEntityMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory, T blockEntity) {
        super(menuType, containerId);
        this.blockEntity = blockEntity;
        this.playerInventory = playerInventory;
    }

    /** Client side: the block entity's position comes first in the opening buffer. */
    protected BaseBlockEntityMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory,
            RegistryFriendlyByteBuf buf, BlockEntityType<?>... types) {
        this(menuType, containerId, playerInventory, BaseBlockEntityMenu.<T>read(playerInventory, buf, types));
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> T read(Inventory playerInventory, RegistryFriendlyByteBuf buf, BlockEntityType<?>... types) {
        BlockPos pos = buf.readBlockPos();
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        if (blockEntity == null || Arrays.stream(types).noneMatch(type -> type == blockEntity.getType())) {
            throw new IllegalStateException("No block entity of the expected type at " + pos);
        }
        return (T) blockEntity;
    }

    public T getBlockEntity() {
        return blockEntity;
    }

    // --- sync slots ---

    protected <S extends SyncSlot> S addSyncSlot(S slot) {
        syncSlots.add(slot);
        return slot;
    }

    /** Also sends the sync slots whose values changed to the player. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (!(playerInventory.player instanceof ServerPlayer player)) return;
        List<SyncSlotPayload.Update> updates = new ArrayList<>();
        for (int i = 0; i < syncSlots.size(); i++) {
            SyncSlot slot = syncSlots.get(i);
            if (!slot.detectChanges()) continue;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
            slot.encode(buf);
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            updates.add(new SyncSlotPayload.Update(i, data));
        }
        if (!updates.isEmpty()) PacketDistributor.sendToPlayer(player, new SyncSlotPayload(containerId, updates));
    }

    /** Client side: takes the values the server sent. */
    public void applySyncSlotUpdates(List<SyncSlotPayload.Update> updates) {
        for (SyncSlotPayload.Update update : updates) {
            if (update.index() < 0 || update.index() >= syncSlots.size()) continue;
            ByteBuf data = Unpooled.wrappedBuffer(update.data());
            syncSlots.get(update.index()).decode(new RegistryFriendlyByteBuf(data, playerInventory.player.level().registryAccess()));
        }
    }

    // --- slots ---

    /** The player's inventory: three rows of nine at (x, y), the hotbar 58 px below. */
    protected void addPlayerInventorySlots(int x, int y) {
        playerInventoryStart = slots.size();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    /** Shift-click: machine slots go to the player's inventory, the player's go into the machine. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || playerInventoryStart < 0) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < playerInventoryStart
                ? moveItemStackTo(stack, playerInventoryStart, slots.size(), true)
                : moveItemStackTo(stack, 0, playerInventoryStart, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.set(stack);
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return !blockEntity.isRemoved() && blockEntity.getLevel() == player.level()
                && player.position().distanceToSqr(blockEntity.getBlockPos().getCenter()) <= 64.0;
    }
}
