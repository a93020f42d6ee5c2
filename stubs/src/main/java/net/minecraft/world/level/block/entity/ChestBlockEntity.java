// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A chest's 27 slots. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private static final int SIZE = 27;
    private final ItemStack[] items = new ItemStack[SIZE];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return SIZE; }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) { return items[slot]; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items[slot].split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = items[slot];
        items[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(worldPosition)) <= 64;
    }

    @Override
    public void clearContent() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) Containers.dropContents(level, pos, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // All 27 slots go out as one positional list, empty slots included, while Minecraft writes
        // only non-empty stacks, each with a Slot number.
        output.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), List.of(items));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        List<ItemStack> read = input.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).orElse(new ArrayList<>());
        // Entries fill slots in list order, while Minecraft places each stack by its Slot number.
        for (int i = 0; i < Math.min(SIZE, read.size()); i++) items[i] = read.get(i);
    }
}
