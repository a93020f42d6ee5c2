package com.zenrerel.content.controller;

import com.zenrerel.config.QuarryConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The depth modes a quarry can be set to, cycled in order.
 */
public enum DepthMode {
    /**
     * next() and byOrdinal depend on this order.
     */
    BEDROCK("bedrock"),
    Y_LEVEL("y_level"),
    SURFACE("surface");

    private final String id;

    DepthMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public DepthMode next() {
        DepthMode[] values = values();
        // SURFACE wraps round to BEDROCK.
        return values[(ordinal() + 1) % values.length];
    }

    public boolean drains() {
        // Only SURFACE skips draining liquids.
        return this != SURFACE;
    }

    public Component displayName(int floorY) {
        // The floor Y is passed as the translation argument.
        return Component.translatable("gui.ender_laser_quarry.depth." + id, floorY);
    }

    /** The mode's description line. */
    public Component description(int floorY, boolean playerSetY) {
        String key = "gui.ender_laser_quarry.depth." + id + ".desc";
        // Y-Level set by a player uses its own wording
        return Component.translatable(
                this == Y_LEVEL && playerSetY ? key + ".ender" : key, floorY);
    }

    public ItemStack icon() {
        return new ItemStack(switch (this) {
            case BEDROCK -> Items.BEDROCK;
            case Y_LEVEL -> Items.DEEPSLATE;
            case SURFACE -> Items.GRASS_BLOCK;
        });
    }

    /**
     * The floor Y for this mode.
     *
     * <p>Y-Level uses the player's Y, clamped to the level, when there is one;
     * otherwise in the overworld it uses the configured floor, never below the
     * level's minimum. Everything else uses the level's minimum Y.
     */
    public int fixedFloor(Level level, @Nullable Integer playerY) {
        if (this == Y_LEVEL && playerY != null) {
            // A player-given Y wins over the configured floor.
            return clampY(level, playerY);
        }
        if (this == Y_LEVEL && level.dimension() == Level.OVERWORLD) {
            // A configured floor below the level's minimum is raised to that minimum.
            return Math.max(level.getMinY(), QuarryConfig.DEPTH_FLOOR_Y.get());
        }
        // Y_LEVEL outside the overworld without a player Y digs down to the minimum Y, like
        // BEDROCK.
        return level.getMinY();
    }

    /** Clamps a Y to the level's height range. */
    public static int clampY(Level level, int y) {
        return Mth.clamp(y, level.getMinY(), level.getMaxY());
    }

    public static DepthMode byOrdinal(int ordinal) {
        DepthMode[] values = values();
        // Any out-of-range ordinal, negative ones included, becomes BEDROCK.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BEDROCK;
    }
}
