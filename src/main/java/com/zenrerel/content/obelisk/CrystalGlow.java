package com.zenrerel.content.obelisk;

import com.zenrerel.content.QuarryTier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * The glow of the obelisk's crystal, kept in the blockstate.
 */
public enum CrystalGlow implements StringRepresentable {
    NONE("none"),
    LASER("laser"),
    VOID("void"),
    PULSATING("pulsating");

    /**
     * The serialized names below are the blockstate values of the "crystal" property, so renaming
     * one changes saved states and model keys.
     */
    public static final EnumProperty<CrystalGlow> PROPERTY =
            EnumProperty.create("crystal", CrystalGlow.class);

    private final String name;

    CrystalGlow(String name) {
        this.name = name;
    }

    /** The glow for a crystal: none when empty, void for a void crystal, pulsating for a basic-tier crystal, laser otherwise. */
    public static CrystalGlow of(ItemStack crystal) {
        // Checked before the tier test, so a void crystal always shows VOID. Any other non-empty
        // item that is not a basic laser crystal shows LASER.
        if (crystal.isEmpty()) return NONE;
        if (crystal.getItem() instanceof VoidLaserCrystalItem) return VOID;
        return crystal.getItem() instanceof LaserCrystalItem laser && laser.getTier() == QuarryTier.BASIC
                ? PULSATING : LASER;
    }

    /** Sets the state, or does nothing when the block lacks the property or already shows this glow. */
    public static void apply(Level level, BlockPos pos, CrystalGlow glow) {
        BlockState state = level.getBlockState(pos);
        // Skipping an unchanged state avoids a needless block update. The flags send the change to
        // clients without notifying neighbours.
        if (!state.hasProperty(PROPERTY) || state.getValue(PROPERTY) == glow) return;
        level.setBlock(pos, state.setValue(PROPERTY, glow), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
