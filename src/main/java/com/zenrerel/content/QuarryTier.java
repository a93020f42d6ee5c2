/*
 * Defines the three quarry tiers, ordered BASIC, ENHANCED, ENDER, each with a lang id, a display
 * colour and a set of default stats. Stat getters without the default prefix read the live value
 * from QuarryConfig for this tier on each call. The default* getters return the constructor
 * arguments unchanged. Declaration order doubles as rank for atLeast and as the index for
 * byOrdinal.
 */
package com.zenrerel.content;

import com.zenrerel.config.QuarryConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The three laser quarry tiers. The stat values passed here are the built-in
 * defaults; the live values are read from {@link QuarryConfig}.
 */
public enum QuarryTier implements StringRepresentable {
    /**
     * Arguments in constructor order: BASIC has maxChunks 9, maxDishes 2, maxBlocksPerTick 8,
     * chunkRadius 6, dishSpeed 1.0, dishRange 24, coolantTank 4000, xpTank 2000, linkRange 128,
     * transferRange 0, launchFuel 1000, returnFuel 500.
     */
    BASIC("basic", ChatFormatting.GRAY, 9, 2, 8, 6, 1.0, 24, 4000, 2000, 128, 0, 1000, 500),

    ENHANCED("enhanced", ChatFormatting.GOLD, 49, 4, 32, 10, 1.5, 32, 8000, 4000, 256, 10, 2000, 1000),

    /**
     * Inserting or reordering constants changes ordinals, and so what atLeast compares and which
     * tier byOrdinal returns for a given number.
     */
    ENDER("ender", ChatFormatting.GREEN, 289, 8, 400, 16, 2.0, 48, 16000, 8000, 512, 24, 4000, 2000);

    private final String id;
    private final ChatFormatting color;
    private final int defaultMaxChunks;
    private final int defaultMaxDishes;
    private final int defaultMaxBlocksPerTick;
    private final int defaultChunkRadius;
    private final double defaultDishSpeed;
    private final int defaultDishRange;
    private final int defaultCoolantTank;
    private final int defaultXpTank;
    private final int defaultLinkRange;
    private final int defaultTransferRange;
    private final int defaultLaunchFuel;
    private final int defaultReturnFuel;

    /**
     * Most parameters are ints in a fixed order, so swapping two in a constant still compiles but
     * silently assigns the wrong default.
     */
    QuarryTier(
            String id, ChatFormatting color,
            int maxChunks, int maxDishes, int maxBlocksPerTick,
            int chunkRadius, double dishSpeed, int dishRange,
            int coolantTank, int xpTank,
            int linkRange, int transferRange,
            int launchFuel, int returnFuel) {
        this.id = id;
        this.color = color;
        this.defaultMaxChunks = maxChunks;
        this.defaultMaxDishes = maxDishes;
        this.defaultMaxBlocksPerTick = maxBlocksPerTick;
        this.defaultChunkRadius = chunkRadius;
        this.defaultDishSpeed = dishSpeed;
        this.defaultDishRange = dishRange;
        this.defaultCoolantTank = coolantTank;
        this.defaultXpTank = xpTank;
        this.defaultLinkRange = linkRange;
        this.defaultTransferRange = transferRange;
        this.defaultLaunchFuel = launchFuel;
        this.defaultReturnFuel = returnFuel;
    }

    public String id() {
        return id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /**
     * Tier name in its display color.
     */
    public Component displayName() {
        // For example ENHANCED gives the key tier.ender_laser_quarry.enhanced styled GOLD.
        return Component.translatable("tier.ender_laser_quarry." + id).withStyle(color);
    }

    /**
     * True when this tier is {@code other} or higher (BASIC &lt; ENHANCED &lt; ENDER).
     */
    public boolean atLeast(QuarryTier other) {
        // ENHANCED.atLeast(BASIC) is true since 1 >= 0, and BASIC.atLeast(ENDER) is false since 0
        // < 2. A tier is always atLeast itself.
        return this.ordinal() >= other.ordinal();
    }

    /**
     * Current configured values for this tier, read from {@link QuarryConfig}.
     */
    public int maxChunks() {
        // Nothing is cached here, so a changed config value is returned on the very next call; the
        // same holds for each getter below.
        return QuarryConfig.tier(this).maxChunks().get();
    }

    public int maxDishes() {
        return QuarryConfig.tier(this).maxDishes().get();
    }

    public int maxBlocksPerTick() {
        return QuarryConfig.tier(this).maxBlocksPerTick().get();
    }

    public int chunkRadius() {
        return QuarryConfig.tier(this).chunkRadius().get();
    }

    public double dishSpeed() {
        return QuarryConfig.tier(this).dishSpeed().get();
    }

    public int dishRange() {
        return QuarryConfig.tier(this).dishRange().get();
    }

    public int coolantTank() {
        return QuarryConfig.tier(this).coolantTank().get();
    }

    public int xpTank() {
        return QuarryConfig.tier(this).xpTank().get();
    }

    public int linkRange() {
        return QuarryConfig.tier(this).linkRange().get();
    }

    public int transferRange() {
        return QuarryConfig.tier(this).transferRange().get();
    }

    public int launchFuel() {
        return QuarryConfig.tier(this).launchFuel().get();
    }

    public int returnFuel() {
        return QuarryConfig.tier(this).returnFuel().get();
    }

    /**
     * Built-in default values for this tier, independent of the config.
     */
    public int defaultLaunchFuel() {
        return defaultLaunchFuel;
    }

    public int defaultReturnFuel() {
        return defaultReturnFuel;
    }

    public int defaultTransferRange() {
        return defaultTransferRange;
    }

    public int defaultLinkRange() {
        return defaultLinkRange;
    }

    public int defaultCoolantTank() {
        return defaultCoolantTank;
    }

    public int defaultXpTank() {
        return defaultXpTank;
    }

    public int defaultMaxChunks() {
        return defaultMaxChunks;
    }

    public int defaultMaxDishes() {
        return defaultMaxDishes;
    }

    public int defaultMaxBlocksPerTick() {
        return defaultMaxBlocksPerTick;
    }

    public int defaultChunkRadius() {
        return defaultChunkRadius;
    }

    public double defaultDishSpeed() {
        return defaultDishSpeed;
    }

    public int defaultDishRange() {
        return defaultDishRange;
    }

    /**
     * The tier with the given ordinal, or {@link #BASIC} when it is out of range.
     */
    public static QuarryTier byOrdinal(int ordinal) {
        QuarryTier[] values = values();
        // byOrdinal(2) returns ENDER; byOrdinal(3) or byOrdinal(-1) falls back to BASIC instead of
        // throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BASIC;
    }

    /**
     * The highest tier.
     */
    public static QuarryTier highest() {
        // Hard-coded rather than taken from values(), so it matches the top of the ordering only
        // while ENDER is declared last.
        return ENDER;
    }
}
