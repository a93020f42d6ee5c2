/*
 * Fixed set of machine status values for the quarry and its parts. Each pairs an EnderIO state
 * type (ERROR, IDLE or ACTIVE) with a translatable message under gui.ender_laser_quarry.status.
 * Plain states are shared constants, built either by error() or directly. The states that name a
 * tier live in three EnumMaps, filled once by the static block and handed out through the lookup
 * methods, so repeated lookups for a tier return the same instance.
 */
package com.zenrerel.content;

import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStateType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The mod-specific {@link MachineState}s the status widget can show, built from
 * the {@code gui.ender_laser_quarry.status.*} lang keys.
 */
public final class QuarryStates {
    public static final MachineState NOT_IN_QUARRY = error("not_in_quarry");
    public static final MachineState DISH_INCOMPLETE = error("dish_incomplete");
    public static final MachineState ENDERGY_NEEDS_ENDER_DISH = error("endergy_needs_ender_dish");
    public static final MachineState CAPACITOR_UNSUPPORTED = error("capacitor_unsupported");
    public static final MachineState NO_LAUNCH_PAD = error("no_launch_pad");
    public static final MachineState PAD_OUT_OF_RANGE = error("pad_out_of_range");
    public static final MachineState TARGET_OUT_OF_RANGE = error("target_out_of_range");

    /**
     * NO_TARGET and FINISHED are IDLE rather than ERROR, and POWERING_UP is ACTIVE, so these three
     * are built without error().
     */
    public static final MachineState NO_TARGET =
            new MachineState(MachineStateType.IDLE, Component.translatable("gui.ender_laser_quarry.status.no_target"));
    public static final MachineState POWERING_UP =
            new MachineState(MachineStateType.ACTIVE, Component.translatable("gui.ender_laser_quarry.status.powering_up"));
    public static final MachineState FINISHED =
            new MachineState(MachineStateType.IDLE, Component.translatable("gui.ender_laser_quarry.status.finished"));

    // Per-tier states, filled in the static block below.
    private static final Map<QuarryTier, MachineState> NEEDS_SATELLITE = new EnumMap<>(QuarryTier.class);

    /**
     * Keyed by tier. Static fields initialise in textual order, so these maps already exist when
     * the static block at the end fills them.
     */
    private static final Map<QuarryTier, MachineState> DISH_NEEDS_PLATING = new EnumMap<>(QuarryTier.class);

    private static final Map<QuarryTier, MachineState> QUARRY_NEEDS_PLATING = new EnumMap<>(QuarryTier.class);

    public static final MachineState PAD_INCOMPLETE = error("pad_incomplete");
    public static final MachineState NO_SKY = error("no_sky");
    public static final MachineState RADAR_NO_POWER = error("radar_no_power");
    public static final MachineState NO_SATELLITE = error("no_satellite");
    public static final MachineState SATELLITE_OFFLINE = error("satellite_offline");
    public static final MachineState SATELLITE_MOVING =
            new MachineState(MachineStateType.ACTIVE, Component.translatable("gui.ender_laser_quarry.status.satellite_moving"));
    public static final MachineState OBELISK_NO_SKY = error("obelisk_no_sky");
    public static final MachineState OBELISK_INCOMPLETE = error("obelisk_incomplete");
    public static final MachineState NO_CRYSTAL = error("no_crystal");
    public static final MachineState CRYSTAL_BROKEN = error("crystal_broken");
    // Warnings are idle states shown in yellow.
    public static final MachineState CRYSTAL_WORN =
            new MachineState(MachineStateType.IDLE, Component.translatable("gui.ender_laser_quarry.status.crystal_worn")
                    .withStyle(ChatFormatting.YELLOW));
    public static final MachineState CRYSTAL_TIER_TOO_LOW = error("crystal_tier_too_low");
    public static final MachineState NO_DISHES = error("no_dishes");
    public static final MachineState RUNNING_HOT = new MachineState(MachineStateType.IDLE,
            Component.translatable("gui.ender_laser_quarry.status.running_hot").withStyle(ChatFormatting.YELLOW));
    public static final MachineState OUTPUT_LIMITED = error("output_limited");
    public static final MachineState INTAKE_LIMITED = error("intake_limited");
    public static final MachineState NO_RADAR = error("no_radar");
    public static final MachineState NO_CONTROLLER = error("no_controller");

    public static final MachineState VOID_NEEDS_ENDER = error("void_needs_ender");
    public static final MachineState ASTEROID_UNMEASURED = error("asteroid_unmeasured");
    public static final MachineState NEEDS_VOID_SATELLITE = error("needs_void_satellite");
    public static final MachineState NEEDS_VOID_CRYSTAL = error("needs_void_crystal");
    public static final MachineState VOID_SATELLITE_UP = error("void_satellite_up");
    public static final MachineState SATELLITE_NO_DEW =
            new MachineState(MachineStateType.IDLE,
                    Component.translatable("gui.ender_laser_quarry.status.satellite_no_dew").withStyle(ChatFormatting.YELLOW));

    /**
     * Looks up the tier's entry; the maps hold every tier. A null tier gives null, because
     * EnumMap.get accepts null and finds nothing.
     */
    public static MachineState needsSatellite(QuarryTier tier) {
        return NEEDS_SATELLITE.get(tier);
    }

    /**
     * Values come in tier declaration order (BASIC, ENHANCED, ENDER) because EnumMap iterates by
     * ordinal. The collection is a view of the map, not a copy.
     */
    public static Collection<MachineState> allNeedsSatellite() {
        return NEEDS_SATELLITE.values();
    }

    public static MachineState dishNeedsPlating(QuarryTier tier) {
        return DISH_NEEDS_PLATING.get(tier);
    }

    public static MachineState quarryNeedsPlating(QuarryTier tier) {
        return QUARRY_NEEDS_PLATING.get(tier);
    }

    /**
     * Values view in tier order, like allNeedsSatellite; no such collection is offered for the
     * dish plating states.
     */
    public static Collection<MachineState> allQuarryNeedsPlating() {
        return QUARRY_NEEDS_PLATING.values();
    }

    /**
     * Builds an ERROR state from a key suffix, e.g. "no_sky" becomes
     * gui.ender_laser_quarry.status.no_sky.
     */
    private static MachineState error(String key) {
        return new MachineState(MachineStateType.ERROR, Component.translatable("gui.ender_laser_quarry.status." + key));
    }

    static {
        // Puts one entry per tier in each map, three each with the current tiers. The tier's
        // coloured display name is the translation argument, so the message can name the required
        // tier. displayName does not read QuarryConfig, so building these at class load does not
        // depend on the config.
        for (QuarryTier tier : QuarryTier.values()) {
            NEEDS_SATELLITE.put(tier, new MachineState(MachineStateType.ERROR,
                    Component.translatable("gui.ender_laser_quarry.status.needs_satellite", tier.displayName())));
            DISH_NEEDS_PLATING.put(tier, new MachineState(MachineStateType.ERROR,
                    Component.translatable("gui.ender_laser_quarry.status.dish_needs_plating", tier.displayName())));
            QUARRY_NEEDS_PLATING.put(tier, new MachineState(MachineStateType.ERROR,
                    Component.translatable("gui.ender_laser_quarry.status.quarry_needs_plating", tier.displayName())));
        }
    }

    /**
     * No instances; everything is static.
     */
    private QuarryStates() {
    }
}
