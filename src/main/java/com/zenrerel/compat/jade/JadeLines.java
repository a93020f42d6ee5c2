/*
 * Turns one of the mod's block entities into a short list of styled lines for a Jade tooltip. of
 * picks a writer by instanceof, and each writer appends to the shared list in a fixed order:
 * usually a single problem in red, then activity, then figures such as speed, stored energy or
 * fuel. Helpers add crystal wear and stored energy, worst reduces machine states to one problem,
 * and number formats counts with digit grouping.
 */
package com.zenrerel.compat.jade;

import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStateType;
import com.zenrerel.content.MultiblockFrames;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.port.PortedMultiblock;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.zenrerel.init.ModItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Compiles one block entity's live status into display lines for Jade tooltips.
 */
public final class JadeLines {

    private static final String KEY = "jade.ender_laser_quarry.";

    private JadeLines() {}

    /** The status lines for an ELQ block entity; empty for entities we don't report on. */
    public static List<Component> of(BlockEntity be) {
        // Each writer appends to this one list; a block entity matching none of the six types gets
        // it back empty.
        List<Component> lines = new ArrayList<>();
        if (be instanceof QuarryControllerBlockEntity qc) controller(qc, lines);
        else if (be instanceof CrystalObeliskBlockEntity co) obelisk(co, lines);
        else if (be instanceof SatelliteDishBlockEntity sd) dish(sd, lines);
        else if (be instanceof LaunchPadBlockEntity lp) pad(lp, lines);
        else if (be instanceof GroundRadarBlockEntity gr) radar(gr, lines);
        else if (be instanceof StructurePortBlockEntity sp) port(sp, lines);
        return lines;
    }

    private static void controller(QuarryControllerBlockEntity c, List<Component> lines) {
        // worst skips ACTIVE and IDLE, so only an actual problem is shown, in red, ahead of the
        // activity line.
        MachineState problem = worst(c.getMachineStates());
        if (problem != null) {
            lines.add(problem.component().copy().withStyle(ChatFormatting.RED));
        }
        // Void mode reports the asteroid queue instead of chunks. A running controller with at
        // least one asteroid reports mining along with the mined block count; otherwise only the
        // queue size is shown, including zero.
        if (c.isVoidMode()) {
            int asteroids = c.getAsteroidQueue().size();
            if (c.isRunning() && asteroids > 0) {
                lines.add(Component.translatable(KEY + "asteroids_mining",
                        asteroids, number(c.getBlocksMined())).withStyle(ChatFormatting.GREEN));
            } else {
                lines.add(Component.translatable(KEY + "asteroids_queued", asteroids)
                        .withStyle(ChatFormatting.GRAY));
            }
        } else {
            List<ChunkPos> queue = c.getTargetChunks();
            ChunkPos target = c.getTargetChunk();
            // The order of checks matters: an empty chunk queue asks the player to pick a chunk,
            // and a non-empty queue with no current target reports the batch as finished.
            if (queue.isEmpty()) {
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.pick_chunk")
                        .withStyle(ChatFormatting.GRAY));
            } else if (target == null) {
                lines.add(Component.translatable("gui.ender_laser_quarry.status.finished")
                        .withStyle(ChatFormatting.GRAY));
            } else if (c.isRunning()) {
                int y = c.getCursorY();
                // A cursor Y of Integer.MAX_VALUE is shown as locking on to the target chunk; any
                // other Y shows walling or mining at that height. The line is green only when no
                // problem was found.
                lines.add((y == Integer.MAX_VALUE
                        ? Component.translatable("gui.ender_laser_quarry.controller.locking_on",
                                target.x(), target.z())
                        : Component.translatable(c.isBuildingWall()
                                        ? "gui.ender_laser_quarry.controller.walling"
                                        : "gui.ender_laser_quarry.controller.mining",
                                target.x(), target.z(), y, number(c.getBlocksMined()))
                ).withStyle(problem == null ? ChatFormatting.GREEN : ChatFormatting.GRAY));
                // Which chunk of the batch, and how fast we're going.
                int shown = Math.min(c.getChunkIndex() + 1, queue.size());
                int speed = c.getObelisk() != null ? c.getObelisk().getBlocksPerTick() : 0;
                // shown converts the zero-based chunk index to one-based and clamps it to the
                // queue size, so index 2 of 3 and index 5 of 3 both show 3 / 3. speed is 0 when no
                // obelisk is linked.
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.queue_line",
                        shown, queue.size(), speed).withStyle(ChatFormatting.AQUA));
            } else {
                // A stopped controller with a non-empty queue and a target lists the selection
                // size and the blocks mined so far.
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.selected",
                        queue.size(), number(c.getBlocksMined())).withStyle(ChatFormatting.GRAY));
            }
        }
        // Crystal details of the linked obelisk follow in both modes.
        CrystalObeliskBlockEntity obelisk = c.getObelisk();
        if (obelisk != null) crystal(obelisk, lines);
    }

    private static void obelisk(CrystalObeliskBlockEntity o, List<Component> lines) {
        // A problem suppresses the beaming line; neither line appears for a healthy, idle obelisk.
        MachineState problem = o.getProblem();
        if (problem != null) {
            lines.add(problem.component().copy().withStyle(ChatFormatting.RED));
        } else if (o.isBeaming()) {
            lines.add(Component.translatable(KEY + "beaming").withStyle(ChatFormatting.GREEN));
        }
        if (o.isFormed()) {
            // Shown only once the structure is formed: powered dishes, linked dishes, then the
            // maximum.
            lines.add(Component.translatable(KEY + "dishes",
                    o.getPoweredDishes().size(), o.getDishes().size(), o.getMaxDishes())
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable(KEY + "speed", o.getBlocksPerTick())
                    .withStyle(ChatFormatting.AQUA));
        }
        crystal(o, lines);
    }

    private static void crystal(CrystalObeliskBlockEntity o, List<Component> lines) {
        // Without a crystal, a single line is written and the wear calculation is skipped.
        if (!o.hasCrystal()) {
            lines.add(Component.translatable(KEY + "no_crystal").withStyle(ChatFormatting.GRAY));
            return;
        }
        ItemStack stack = o.getCrystal();
        if (stack.isDamageableItem()) {
            // Percent left is remaining durability over maximum durability, computed in long and
            // floored: max 250 with damage 100 gives 100 * 150 / 250 = 60. Math.max stops a zero
            // maximum from dividing by zero.
            int leftPercent = (int) (100L * (stack.getMaxDamage() - stack.getDamageValue())
                    / Math.max(1, stack.getMaxDamage()));
            // Broken takes precedence over worn, which takes precedence over plain gray.
            ChatFormatting style = o.isCrystalBroken() ? ChatFormatting.RED
                    : o.isCrystalWorn() ? ChatFormatting.GOLD : ChatFormatting.GRAY;
            lines.add(Component.translatable(KEY + "crystal", stack.getHoverName(), leftPercent)
                    .withStyle(style));
        } else {
            lines.add(Component.translatable(KEY + "crystal_plain", stack.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static void dish(SatelliteDishBlockEntity d, List<Component> lines) {
        // The dish's own problem wins, and machine states are checked only when it has none. One
        // status line is chosen, in the order problem, beaming, powered, unpowered.
        MachineState problem = d.getDishProblem();
        if (problem == null) problem = worst(d.getMachineStates());
        if (problem != null) {
            lines.add(problem.component().copy().withStyle(ChatFormatting.RED));
        } else if (d.isBeaming()) {
            lines.add(Component.translatable(KEY + "dish_beaming").withStyle(ChatFormatting.GREEN));
        } else if (d.isPowered()) {
            lines.add(Component.translatable(KEY + "dish_powered").withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(Component.translatable(KEY + "dish_unpowered").withStyle(ChatFormatting.GRAY));
        }
        // Speed, stored port energy and usage always follow the status line, and unlinked is added
        // when no obelisk is set.
        lines.add(Component.translatable(KEY + "speed", d.getBlocksPerTick())
                .withStyle(ChatFormatting.AQUA));
        stored(d.getPortEnergyStorage(), lines);
        lines.add(Component.translatable(KEY + "dish_usage", number(d.getUsage()))
                .withStyle(ChatFormatting.GRAY));
        if (d.getObelisk() == null) {
            lines.add(Component.translatable(KEY + "dish_unlinked").withStyle(ChatFormatting.GRAY));
        }
    }

    private static void pad(LaunchPadBlockEntity p, List<Component> lines) {
        MachineState problem = worst(p.getMachineStates());
        if (problem != null) lines.add(problem.component().copy().withStyle(ChatFormatting.RED));
        // The pad counts as in flight when the flag is set or the phase is anything but IDLE;
        // relocation is reported only when neither holds.
        if (p.isFlying() || p.getPhase() != FlightPhase.IDLE) {
            lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.in_flight")
                    .withStyle(ChatFormatting.GOLD));
        } else if (p.isRelocating()) {
            lines.add(Component.translatable("gui.ender_laser_quarry.status.satellite_moving")
                    .withStyle(ChatFormatting.GOLD));
        }
        if (p.hasSatelliteInOrbit()) {
            // A void satellite shows the void item's name; any other satellite shows the item for
            // its tier. The stacks are built here only to read their hover names.
            ItemStack sat = p.isVoidSatelliteUp()
                    ? new ItemStack(ModItems.VOID_SATELLITE.get())
                    : new ItemStack(ModItems.satellite(p.getSatelliteTier()).get());
            lines.add(Component.translatable(KEY + "in_orbit", sat.getHoverName())
                    .withStyle(ChatFormatting.GREEN));
            // Scan progress, scanned of total chunks, appears only for a non-void satellite whose
            // scan is unfinished.
            if (!p.isVoidSatelliteUp() && !p.isScanComplete()) {
                lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.scan",
                        p.getScannedChunks(), p.getScanTotal()).withStyle(ChatFormatting.AQUA));
            }
        } else if (!p.isFlying()) {
            // Suppressed while flying, where the flight line already reports the state.
            lines.add(Component.translatable("gui.ender_laser_quarry.status.no_satellite")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Fuel and energy percent are listed in every state.
        lines.add(Component.translatable(KEY + "fuel", number(p.getFuel()))
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable(KEY + "energy", p.getEnergyPercent())
                .withStyle(ChatFormatting.GRAY));
    }

    private static void radar(GroundRadarBlockEntity r, List<Component> lines) {
        // Exactly one line is written: the first failing check wins, and space scanning is checked
        // before ground scanning.
        if (r.getStation() == null) {
            lines.add(Component.translatable("gui.ender_laser_quarry.status.no_launch_pad")
                    .withStyle(ChatFormatting.RED));
        } else if (!r.isPowered()) {
            lines.add(Component.translatable("gui.ender_laser_quarry.status.radar_no_power")
                    .withStyle(ChatFormatting.RED));
        } else if (r.isSpaceScanning()) {
            lines.add(Component.translatable(KEY + "radar_space").withStyle(ChatFormatting.GREEN));
        } else if (r.isScanning()) {
            lines.add(Component.translatable(KEY + "radar_ground").withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(Component.translatable(KEY + "radar_idle").withStyle(ChatFormatting.GRAY));
        }
    }

    private static void port(StructurePortBlockEntity p, List<Component> lines) {
        // Without a level the core lookup is skipped, and the port is reported as standalone in
        // red.
        BlockEntity core = p.getLevel() == null ? null
                : MultiblockFrames.findCore(p.getLevel(), p.getBlockPos());
        if (core == null) {
            lines.add(Component.translatable(KEY + "port_alone").withStyle(ChatFormatting.RED));
            return;
        }
        MutableComponent coreName = core.getBlockState().getBlock().getName();
        // Formed is read according to the core's type; a core of any other type counts as unformed
        // and gets the gold line.
        boolean formed = core instanceof SatelliteDishBlockEntity sd ? sd.isFormed()
                : core instanceof LaunchPadBlockEntity lp ? lp.isFormed()
                : core instanceof CrystalObeliskBlockEntity co && co.isFormed();
        lines.add(formed
                ? Component.translatable(KEY + "port_of", coreName).withStyle(ChatFormatting.GRAY)
                : Component.translatable(KEY + "port_of_unformed", coreName).withStyle(ChatFormatting.GOLD));
        // Stored energy is listed only when the core implements PortedMultiblock.
        if (core instanceof PortedMultiblock pm) stored(pm.getPortEnergyStorage(), lines);
    }

    private static void stored(@Nullable EnergyHandler energy, List<Component> lines) {
        // Nothing is written for a missing handler or a capacity of zero or less, so storage-less
        // blocks show no 0 / 0 line.
        if (energy == null || energy.getCapacityAsLong() <= 0) return;
        lines.add(Component.translatable(KEY + "stored",
                number(energy.getAmountAsLong()), number(energy.getCapacityAsLong()))
                .withStyle(ChatFormatting.GRAY));
    }

    /** Highest-priority non-healthy state — what deserves one line in a compact tooltip. */
    @Nullable
    private static MachineState worst(Collection<MachineState> states) {
        MachineState worst = null;
        for (MachineState s : states) {
            // ACTIVE and IDLE mark normal operation, so they are never reported as problems.
            if (s.type() == MachineStateType.ACTIVE || s.type() == MachineStateType.IDLE) {
                continue;
            }
            // Strict greater-than keeps the first state among equal priorities; an empty or
            // all-healthy collection returns null.
            if (worst == null || s.type().getPriority() > worst.type().getPriority()) {
                worst = s;
            }
        }
        return worst;
    }

    private static String number(long n) {
        // Locale.ROOT grouping prints 1234567 as 1,234,567 whatever the player's locale.
        return String.format(Locale.ROOT, "%,d", n);
    }
}
