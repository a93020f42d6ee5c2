// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The text on both faces of a sign, and whether it is waxed. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean isWaxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    /**
     * This always marks the sign updated and returns true, while Minecraft does both only when the
     * new text differs from the current text.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        markUpdated();
        return true;
    }

    public boolean isWaxed() { return isWaxed; }

    public boolean setWaxed(boolean waxed) {
        if (isWaxed == waxed) return false;
        isWaxed = waxed;
        markUpdated();
        return true;
    }

    private void markUpdated() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveText(output.child("front_text"), frontText);
        saveText(output.child("back_text"), backText);
        output.putBoolean("is_waxed", isWaxed);
    }

    private static void saveText(ValueOutput output, SignText text) {
        output.store("messages", ComponentSerialization.CODEC.listOf(), List.of(text.getMessages(false)));
        output.store("color", DyeColor.CODEC, text.getColor());
        output.putBoolean("has_glowing_text", text.hasGlowingText());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        frontText = loadText(input.childOrEmpty("front_text"));
        backText = loadText(input.childOrEmpty("back_text"));
        isWaxed = input.getBooleanOr("is_waxed", false);
    }

    private static SignText loadText(ValueInput input) {
        Component[] lines = new Component[SignText.LINES];
        Arrays.fill(lines, Component.empty());
        input.read("messages", ComponentSerialization.CODEC.listOf()).ifPresent(read -> {
            for (int i = 0; i < Math.min(lines.length, read.size()); i++) lines[i] = read.get(i);
        });
        DyeColor color = input.read("color", DyeColor.CODEC).orElse(DyeColor.BLACK);
        return new SignText(lines, color, input.getBooleanOr("has_glowing_text", false));
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // There is no getUpdatePacket override here, so the inherited null stays, while
        // Minecraft's sign returns a block entity data packet.
        return saveWithoutMetadata(registries);
    }
}
