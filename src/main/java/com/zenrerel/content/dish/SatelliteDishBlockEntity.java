package com.zenrerel.content.dish;

import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.obelisk.PowerUpSequence;
import com.zenrerel.content.port.PortedMultiblock;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModBlocks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The Satellite Dish: a dish framed by a ring of blocks, which aims at its linked crystal obelisk and supplies
 * the laser with energy through {@link #drawLaserEnergy}.
 *
 * The powered feedback is local: the dish's own stored energy and activity.
 */
public class SatelliteDishBlockEntity extends PoweredMachineBlockEntity implements MultiConfigurable, PortedMultiblock {
    /** Energy capacity and usage per tier: the configured base scaled by the tier's dish speed, and
     *  quadratically by the installed capacitor. */
    private static final Map<QuarryTier, QuadraticScalable> ENERGY_CAPACITY = new EnumMap<>(QuarryTier.class);
    private static final Map<QuarryTier, QuadraticScalable> ENERGY_USAGE = new EnumMap<>(QuarryTier.class);

    static {
        for (QuarryTier t : QuarryTier.values()) {
            // The supplier reads the config each time it is evaluated. Math.round on a double
            // gives a long, which is capped at Integer.MAX_VALUE before the cast so a large
            // product cannot wrap negative. For example, a base of 50000 at a dish speed of 1.5
            // gives 75000.
            ENERGY_CAPACITY.put(t, new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY,
                    () -> (int) Math.min(Integer.MAX_VALUE, Math.round(QuarryConfig.DISH_CAPACITY.get() * t.dishSpeed()))));
            ENERGY_USAGE.put(t, new QuadraticScalable(CapacitorModifier.ENERGY_USE,
                    () -> (int) Math.min(Integer.MAX_VALUE, Math.round(QuarryConfig.DISH_USAGE.get() * t.dishSpeed()))));
        }
    }

    /** Blocks that count as the dish's surrounding ring. */
    public static final TagKey<Block> FRAME_BLOCKS = TagKey.create(Registries.BLOCK, ZenreRel.rl("satellite_dish_frame"));

    /* NBT keys. */
    private static final String OBELISK_POS = "RelayPos";
    /**
     * Renaming any of these keys makes existing saves load the defaults instead of the stored
     * values.
     */
    private static final String BEAMING = "Beaming";
    private static final String FORMED = "Formed";
    private static final String CAPACITOR_TIER = "CapacitorTier";
    private static final String POWERED = "Powered";

    /** How long the beam stays lit after the last energy draw, in ticks. */
    private static final int BEAM_LINGER_TICKS = 10;
    /** How long the dish still counts as powered after its last energy, in ticks. */
    private static final int POWER_GRACE_TICKS = 40;

    /** How often the frame is rescanned, in ticks. */
    private static final int STRUCTURE_CHECK_INTERVAL = 10;

    /** The dish model's scale. */
    public static final float MODEL_SCALE = 0.65f;

    /** The dish's pivot in block-local space: the origin its focus is measured from. In blocks. */
    public static final Vec3 DISH_PIVOT = new Vec3(0.5, 1.9749999642372131, 0.5);

    /** How far along the aim direction the focus sits from the pivot, in blocks. */
    public static final double FOCUS_DISTANCE = 0.9749999642372131;

    /** The resting pitch, in degrees above the horizon: pointing straight up. */
    private static final float PARKED_PITCH = 90.0f;

    /** The lowest pitch the dish tilts to, in degrees above the horizon. */
    private static final float MIN_PITCH = -15.0f;

    /** The aiming eases (degrees per tick), so the structure visibly moves instead of snapping between frames. */
    private static final float MAX_YAW_STEP = 3.0f;
    private static final float MAX_PITCH_STEP = 2.0f;

    /** Interval of the full beam's ambient hum, client side, in ticks. */
    private static final int HUM_INTERVAL = 40;

    /** Throughput averaging window, in ticks. */
    private static final int USAGE_WINDOW = 20;

    /**
     * Null means unlinked. Always stored as an immutable position.
     */
    private @Nullable BlockPos obeliskPos;

    /**
     * A time far in the past. For any game time below 2^62, the value "gameTime - NEVER" stays
     * positive and huge, so a timer that never fired reads as long expired. Long.MIN_VALUE would
     * wrap the difference negative and read as recent.
     */
    private static final long NEVER = -1L << 62;
    private long lastBeamTick = NEVER;
    private boolean beaming;
    /** Scanned server-side, synced to clients. */
    private boolean formed;

    /** The ring is complete but its plating is below this dish's tier. */
    private boolean platingTooLow;

    /** Latched powered state, synced to clients. */
    private boolean powered;
    private long lastPoweredTick = NEVER;

    /** Energy drawn in the current usage window. */
    private int usedSum;
    /**
     * The average of the last completed window, recomputed every USAGE_WINDOW ticks.
     */
    private int usage;

    /** The installed capacitor's tier (1-3) or strip index, 0 when none is installed, or STRIP_WRONG_CAPACITOR when the
     *  installed one can't be used in this dish. Synced to clients. */
    private int capacitorTier;

    /** The capacitorTier value for a capacitor that doesn't fit this dish. */
    public static final int STRIP_WRONG_CAPACITOR = -1;

    /* Aiming state, eased every client tick only. yaw is the horizontal bearing the dish points along; pitch the
     * angle above the horizon. */
    private float yaw;
    /**
     * The prev* fields hold the previous tick's values so rendering can interpolate between ticks.
     */
    private float prevYaw;
    /** Starts parked. */
    private float pitch = PARKED_PITCH;
    private float prevPitch = PARKED_PITCH;
    /** The reflector's spin, in degrees. Not synced: derived from state clients already have. */
    private float spin;
    private float prevSpin;
    /** Last-seen power-up sequence ticks, to spot milestones client-side. */
    private float lastSequenceTicks = -1f;

    /** The capacitor slot's key. */
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();

    public SatelliteDishBlockEntity(BlockPos pos, BlockState state) {
        // The energy maps hold an entry for every tier, so both lookups are never null.
        super(ModBlockEntities.SATELLITE_DISH.get(), pos, state, true, CapacitorSupport.REQUIRED,
                CAPACITOR, EnergyIOMode.Input, ENERGY_CAPACITY.get(tierOf(state)), ENERGY_USAGE.get(tierOf(state)));
    }

    /** The tier of the dish block; BASIC for an untiered block. */
    private static QuarryTier tierOf(BlockState state) {
        return state.getBlock() instanceof Tiered t ? t.getTier() : QuarryTier.BASIC;
    }

    /** This dish's tier, from its block. */
    public QuarryTier getTier() {
        return tierOf(getBlockState());
    }

    public boolean isFormed() {
        return formed;
    }

    public int getCapacitorTier() {
        return capacitorTier;
    }

    public boolean hasWrongCapacitor() {
        return capacitorTier == STRIP_WRONG_CAPACITOR;
    }

    /** Whether the eight blocks around the dish are all frame blocks, with no plating below this dish's tier. */
    public boolean checkStructure() {
        // Scans only; this does not update formed, platingTooLow or the machine states.
        return checkFrame() == FrameCheck.FORMED;
    }

    /** Whether the ring is complete but its plating is below this dish's tier. */
    public boolean isPlatingTooLow() {
        return platingTooLow;
    }

    private enum FrameCheck {
        /** Every ring block is present with sufficient plating. */
        FORMED,
        /** A ring block is missing. */
        INCOMPLETE,
        /** The ring is complete but some plating is below this dish's tier. */
        TIER_TOO_LOW
    }

    private FrameCheck checkFrame() {
        if (level == null) return FrameCheck.INCOMPLETE;
        boolean tierOk = true;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Skips the dish's own position, so exactly the eight ring blocks are tested.
                if (dx == 0 && dz == 0) continue;
                BlockState ring = level.getBlockState(worldPosition.offset(dx, 0, dz));
                // Returns on the first missing block, so a missing block reports INCOMPLETE even
                // if low plating was already seen.
                if (!ring.is(FRAME_BLOCKS)) return FrameCheck.INCOMPLETE;
                /* Frame blocks without a plating tier pass for any dish. */
                QuarryTier plate = ModBlocks.dishFrameTier(ring);
                // Keeps scanning after low plating so a later missing block still wins.
                if (plate != null && !plate.atLeast(getTier())) tierOk = false;
            }
        }
        return tierOk ? FrameCheck.FORMED : FrameCheck.TIER_TOO_LOW;
    }

    private void updateStructure() {
        FrameCheck frame = checkFrame();
        boolean nowFormed = frame == FrameCheck.FORMED;
        // Recomputed on every scan and not saved.
        platingTooLow = frame == FrameCheck.TIER_TOO_LOW;
        /* The capacitor's tier: STRIP_WRONG_CAPACITOR for one unusable here, a strip capacitor's own index,
           otherwise the energy-use modifier clamped to 1-3. */
        int nowTier = 0;
        if (isCapacitorInstalled()) {
            ItemStack cap = getCapacitorItem();
            int strip = EndergyCapacitors.stripIndex(cap);
            // Precedence is: an unusable capacitor, then a strip index above 0, then the rounded
            // modifier. For example, a modifier of 2.4 gives 2, 0.3 gives 1, and 4.0 gives 3.
            nowTier = EndergyCapacitors.dishProblem(getTier(), cap) != null ? STRIP_WRONG_CAPACITOR
                    : strip > 0 ? strip
                    : Mth.clamp(Math.round(getCapacitorData().getModifier(CapacitorModifier.ENERGY_USE)), 1, 3);
        }
        // Syncs only on a change, so an unchanged scan sends no block update.
        if (nowFormed != formed || nowTier != capacitorTier) {
            formed = nowFormed;
            capacitorTier = nowTier;
            setChanged();
            syncToClients();
        }
        /* An incomplete ring, as opposed to one with plating too low. */
        boolean incomplete = !formed && !platingTooLow;
        // States are toggled only when they differ, to avoid redundant updates.
        if (incomplete != getMachineStates().contains(QuarryStates.DISH_INCOMPLETE)) {
            updateMachineState(QuarryStates.DISH_INCOMPLETE, incomplete);
        }
        MachineState needsPlating = QuarryStates.dishNeedsPlating(getTier());
        if (platingTooLow != getMachineStates().contains(needsPlating)) {
            updateMachineState(needsPlating, platingTooLow);
        }
        /* The capacitor warnings: at most one of them is on, the one matching the installed capacitor's problem. */
        MachineState tierFault = EndergyCapacitors.dishProblem(getTier(), getCapacitorItem());
        // A null tierFault turns both warnings off.
        for (MachineState state : new MachineState[] {
                QuarryStates.ENDERGY_NEEDS_ENDER_DISH, QuarryStates.CAPACITOR_UNSUPPORTED }) {
            boolean on = state == tierFault;
            if (on != getMachineStates().contains(state)) updateMachineState(state, on);
        }
    }

    // PortedMultiblock: ports around the dish expose the dish's energy storage.
    @Override
    public @Nullable EnergyHandler getPortEnergyStorage() {
        return getEnergyStorage();
    }

    /**
     * Structure ports in the 3x3 layer around and including the dish.
     */
    @Override
    public List<BlockPos> findPorts() {
        // Includes the dish's own position, which matches only if it holds a port.
        List<BlockPos> ports = new ArrayList<>();
        if (level != null) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = worldPosition.offset(dx, 0, dz);
                    if (level.getBlockEntity(p) instanceof StructurePortBlockEntity) ports.add(p);
                }
            }
        }
        return ports;
    }

    @Override
    public List<BlockPos> getConfigurables() {
        List<BlockPos> ports = findPorts();
        // With no ports, the dish itself is the only configurable position.
        return ports.isEmpty() ? List.of(worldPosition) : ports;
    }

    @Override
    public IOConfig getDefaultIOConfig() {
        return IOConfig.of(IOMode.DISABLED);
    }

    public @Nullable BlockPos getObeliskPos() {
        return obeliskPos;
    }

    /** Links the dish to an obelisk, or unlinks it with null. */
    public void setObeliskPos(@Nullable BlockPos pos) {
        // Stored as an immutable copy so later changes to a mutable argument do not move the link.
        this.obeliskPos = pos == null ? null : pos.immutable();
        setChanged();
        syncToClients();
    }

    /** The linked obelisk, if its position is loaded and still holds one. */
    public @Nullable CrystalObeliskBlockEntity getObelisk() {
        // The loaded check comes first so an unloaded position yields null instead of a block
        // entity lookup there.
        if (level == null || obeliskPos == null || !level.isLoaded(obeliskPos)) return null;
        return level.getBlockEntity(obeliskPos) instanceof CrystalObeliskBlockEntity o ? o : null;
    }

    @Nullable
    public MachineState getDishProblem() {
        // Problems are reported in this order: frame, then no capacitor, then a capacitor unfit
        // for this tier. Null means none.
        if (!formed) {
            return platingTooLow ? QuarryStates.dishNeedsPlating(getTier()) : QuarryStates.DISH_INCOMPLETE;
        }
        if (!isCapacitorInstalled()) return MachineState.NO_CAPACITOR;
        return EndergyCapacitors.dishProblem(getTier(), getCapacitorItem());
    }

    /**
     * Draws up to {@code amount} energy for the laser and returns what was actually drawn.
     * Zero unless the frame is formed, the machine can act and a capacitor is installed.
     */
    public int drawLaserEnergy(int amount) {
        // Returns zero without touching storage or timers.
        if (level == null || !formed || !canAct() || !isCapacitorInstalled()) return 0;
        // May consume less than requested when storage runs low.
        int used = getEnergyStorage().consume(amount, null);
        // Only a non-zero draw counts toward usage and refreshes the beam and power timers.
        if (used > 0) {
            usedSum += used;
            lastBeamTick = level.getGameTime();
            lastPoweredTick = lastBeamTick;
        }
        return used;
    }

    /**
     * Applies one use of wear to the installed capacitor, if it supports wear. Server side only.
     */
    public void wearCapacitor() {
        // Does nothing on the client.
        if (!(level instanceof ServerLevel sl)) return;
        ItemStack cap = getInventory().getStack(CAPACITOR);
        ICapacitorExtension ext = cap.getCapability(EnderIOCapabilities.CAPACITOR_EXTENSION);
        if (ext == null) return;
        ext.onMachineUsed(cap, sl);
        // Writes the stack back so the slot records the worn stack.
        getInventory().setStack(CAPACITOR, cap);
    }

    /**
     * Blocks this dish digs per tick, from the capacitor's energy-use modifier. Zero with no capacitor.
     */
    public int getBlocksPerTick() {
        if (!isCapacitorInstalled()) return 0;
        // The raw modifier is used here, unlike the 1-3 clamp on capacitorTier.
        return blocksPerTick(getCapacitorData().getModifier(CapacitorModifier.ENERGY_USE), getTier());
    }

    /**
     * Blocks per tick for a capacitor level and a dish tier: the configured rate times the level squared times
     * the tier's dish speed, rounded and at least 1. Zero for a level of zero or below.
     */
    public static int blocksPerTick(float capacitorLevel, QuarryTier tier) {
        if (capacitorLevel <= 0) return 0;
        // For example, a rate of 1 with level 2 and speed 1.5 gives 6. With level 0.3 the result
        // 0.09 rounds to 0 and is raised to 1.
        double n = QuarryConfig.BLOCKS_PER_TICK.get() * capacitorLevel * capacitorLevel * tier.dishSpeed();
        return Math.max(1, (int) Math.round(n));
    }

    /** Endergy is present, or was within the grace window. On the client, the synced latch. */
    public boolean isPowered() {
        // On the server the grace window is POWER_GRACE_TICKS (40).
        if (level == null || level.isClientSide()) return powered;
        return getEnergyStorage().getAmountAsInt() > 0
                || level.getGameTime() - lastPoweredTick <= POWER_GRACE_TICKS;
    }

    /** Energy drawn per tick, averaged over the last usage window. */
    public int getUsage() {
        return usage;
    }

    /** Whether the beam is firing (endergy drawn lately). */
    public boolean isBeaming() {
        return beaming;
    }

    /** Active while beaming. */
    public boolean isActive() {
        return beaming;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Keyed to game time, so every dish rescans on the same ticks.
        if (level != null && level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) updateStructure();
        if (level != null && level.getGameTime() % USAGE_WINDOW == 0) {
            // Integer division, so 1250 drawn over 20 ticks gives 62.
            usage = usedSum / USAGE_WINDOW;
            usedSum = 0;
        }
        /* The powered latch: on while the storage holds energy, held briefly after it runs out. */
        if (level != null) {
            if (getEnergyStorage().getAmountAsInt() > 0) lastPoweredTick = level.getGameTime();
            // The synced latch holds for POWER_GRACE_TICKS after energy runs out, as server-side
            // isPowered does.
            boolean isPowered = level.getGameTime() - lastPoweredTick <= POWER_GRACE_TICKS;
            if (isPowered != powered) {
                powered = isPowered;
                syncToClients();
            }
        }
        // Without a level the dish is not firing.
        boolean firing = level != null && level.getGameTime() - lastBeamTick <= BEAM_LINGER_TICKS;
        if (firing != beaming) {
            beaming = firing;
            syncToClients();
        }
    }

    @Override
    public void clientTick() {
        super.clientTick();
        // Captured before anything changes so the interpolation runs from the last tick to this
        // one.
        prevYaw = yaw;
        prevPitch = pitch;
        prevSpin = spin;
        /* Power-up sounds, played as the obelisk's sequence crosses its milestones. */
        CrystalObeliskBlockEntity obelisk = getPoweringObelisk();
        // -1 marks no powering obelisk. Storing it resets lastSequenceTicks so a new sequence's
        // milestones are crossed afresh.
        float sequence = obelisk == null ? -1f : obelisk.getSequenceTicks(0f);
        if (sequence >= 0) powerUpSounds(lastSequenceTicks, sequence);
        lastSequenceTicks = sequence;
        float spool = getSpool(0f);
        float targetYaw = yaw;
        // The dish aims only while formed and spooling; otherwise it sweeps the sky.
        Vec3 aim = formed && spool > 0f ? getAimPoint(0f) : null;
        float targetPitch;
        if (aim != null) {
            // The vector from the pivot in world space to the aim point.
            Vec3 axis = aim.subtract(Vec3.atLowerCornerOf(worldPosition).add(DISH_PIVOT));
            double horizontal = Math.sqrt(axis.x * axis.x + axis.z * axis.z);
            /* Straight up or down keeps the current bearing. */
            if (horizontal > 1e-3) targetYaw = (float) Math.toDegrees(Math.atan2(axis.x, axis.z));
            // Yaw 0 points along +z and 90 along +x, matching the direction built in getFocus.
            targetPitch = (float) Math.toDegrees(Math.atan2(axis.y, horizontal));
        } else {
            /* With nothing to aim at, the dish sweeps the sky: it turns steadily and rocks its pitch over time. */
            float time = level == null ? 0f : level.getGameTime();
            // Each tick asks 0.6 degrees beyond the current yaw, below the 3-degree step cap, so
            // the sweep turns 0.6 degrees per tick.
            targetYaw = yaw + 0.6f;
            // Rocks between 30 and 60 degrees, with a period of about 314 ticks.
            targetPitch = 45f + 15f * Mth.sin(time * 0.02f);
        }
        /* The full beam's ambient hum, played locally at the focus. */
        if (getBeamPower(0f) >= 1f && level != null && level.getGameTime() % HUM_INTERVAL == 0L) {
            Vec3 muzzle = Vec3.atLowerCornerOf(worldPosition).add(getFocus(0f));
            level.playLocalSound(muzzle.x, muzzle.y, muzzle.z, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 0.5f, 0.75f, false);
        }
        // Keeps pitch within MIN_PITCH..90, so pitch never needs wrapping.
        targetPitch = Mth.clamp(targetPitch, MIN_PITCH, 90f);
        /* While spooling up and not yet beaming, the dish turns three times as fast. */
        float drive = spool > 0f && !beaming ? 3f : 1f;
        // wrapDegrees takes the short way round. For example, from 170 to -170 it turns +20, not
        // -340. Each step is capped at 3 degrees, or 9 while driven.
        yaw += Mth.clamp(Mth.wrapDegrees(targetYaw - yaw), -MAX_YAW_STEP * drive, MAX_YAW_STEP * drive);
        pitch += Mth.clamp(targetPitch - pitch, -MAX_PITCH_STEP * drive, MAX_PITCH_STEP * drive);
        /* The reflector spins only while formed, faster as the spool rises. */
        spin += formed ? 2f + 16f * spool : 0f;
        /* Keep yaw and spin small; the previous values move with them so interpolation doesn't jump. */
        if (yaw > 180f || yaw < -180f) {
            // prevYaw shifts by the same amount so the lerp does not swing 360 degrees. For
            // example, 181 becomes -179 while prev 178 becomes -182.
            float wrapped = Mth.wrapDegrees(yaw);
            prevYaw += wrapped - yaw;
            yaw = wrapped;
        }
        // Both values drop by 360 together, keeping their difference.
        if (spin > 360f) {
            spin -= 360f;
            prevSpin -= 360f;
        }
    }

    /**
     * Sounds at the milestones of the obelisk's power-up sequence, detected by crossing so each plays once.
     */
    private void powerUpSounds(float before, float now) {
        // The focus point in world space.
        Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(getFocus(0f));
        if (CrystalObeliskBlockEntity.crossed(before, now, 0)) {
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 1.0f, 0.7f, false);
        }
        /* A rising run of notes, pitched by the dish's spool. */
        if (now < PowerUpSequence.SPOOL_END && CrystalObeliskBlockEntity.crossedEvery(before, now, 5)) {
            // Only below 50 ticks.
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.NOTE_BLOCK_BIT.value(),
                    SoundSource.BLOCKS, 0.35f, 0.5f + 1.5f * PowerUpSequence.dishSpool(now), false);
        }
        if (CrystalObeliskBlockEntity.crossed(before, now, PowerUpSequence.DISH_BEAM_START)) {
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.BLOCKS, 1.0f, 1.5f, false);
        }
        /* Chimes at random pitches while the dish beam builds. */
        if (now >= PowerUpSequence.DISH_BEAM_START && now < PowerUpSequence.DISH_BEAM_END
                && CrystalObeliskBlockEntity.crossedEvery(before, now, 7)) {
            // Only from 50 up to 100 ticks.
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.7f, 1.2f + level.getRandom().nextFloat() * 0.8f, false);
        }
    }

    /** The linked obelisk while it powers this dish: formed, with a usable capacitor, powered, and the obelisk
     *  has this dish. */
    private @Nullable CrystalObeliskBlockEntity getPoweringObelisk() {
        // capacitorTier 0 means no capacitor.
        if (!formed || capacitorTier == 0 || hasWrongCapacitor() || !isPowered()) return null;
        CrystalObeliskBlockEntity obelisk = getObelisk();
        return obelisk != null && obelisk.hasDish(worldPosition) ? obelisk : null;
    }

    /** The reflector spool-up, 0..1, from the powering obelisk's power-up sequence; 1 while beaming. */
    public float getSpool(float partialTick) {
        // Beaming overrides the sequence.
        if (beaming) return 1f;
        CrystalObeliskBlockEntity obelisk = getPoweringObelisk();
        return obelisk == null ? 0f : obelisk.getDishSpool(partialTick);
    }

    /** The dish's beam power, 0..1, from the powering obelisk's power-up sequence; 1 while beaming. */
    public float getBeamPower(float partialTick) {
        if (beaming) return 1f;
        CrystalObeliskBlockEntity obelisk = getPoweringObelisk();
        return obelisk == null ? 0f : obelisk.getDishBeam(partialTick);
    }

    /** The point the dish aims at: the obelisk's crystal centre, the centre of the obelisk's position while it
     *  isn't loaded, or null with no link or no obelisk there. */
    public @Nullable Vec3 getAimPoint(float partialTick) {
        if (level == null || obeliskPos == null) return null;
        // An unloaded obelisk is aimed at its block centre. A loaded position without an obelisk
        // gives null, and the dish sweeps.
        if (!level.isLoaded(obeliskPos)) return Vec3.atCenterOf(obeliskPos);
        CrystalObeliskBlockEntity obelisk = getObelisk();
        return obelisk != null ? obelisk.getCrystalCenter() : null;
    }

    /** The interpolated aiming angles and reflector spin, in degrees. */
    public float getYaw(float partialTick) {
        return Mth.lerp(partialTick, prevYaw, yaw);
    }

    public float getPitch(float partialTick) {
        return Mth.lerp(partialTick, prevPitch, pitch);
    }

    public float getSpin(float partialTick) {
        return Mth.lerp(partialTick, prevSpin, spin);
    }

    /**
     * The focus point in block-local space: the pivot plus the aim direction scaled by FOCUS_DISTANCE.
     */
    public Vec3 getFocus(float partialTick) {
        float yawRad = getYaw(partialTick) * Mth.DEG_TO_RAD;
        float pitchRad = getPitch(partialTick) * Mth.DEG_TO_RAD;
        // A unit vector. Parked (pitch 90) gives (0, 1, 0), so the focus sits at y ≈ 2.95 above
        // the block's base.
        Vec3 direction = new Vec3(
                Mth.sin(yawRad) * Mth.cos(pitchRad), Mth.sin(pitchRad), Mth.cos(yawRad) * Mth.cos(pitchRad));
        return DISH_PIVOT.add(direction.scale(FOCUS_DISTANCE));
    }

    @Override
    protected ItemStorageLayout createInventoryLayout() {
        return ItemStorageLayout.builder()
                .add(CAPACITOR, MachineSlotTemplates.capacitor())
                .build();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SatelliteDishMenu(containerId, playerInventory, this);
    }

    /** Push changed state to clients. */
    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput output) {
        super.saveAdditionalSynced(output);
        // Synced fields are also saved. A null link leaves the key out, and loading turns a
        // missing key back into null.
        output.storeNullable(OBELISK_POS, BlockPos.CODEC, obeliskPos);
        output.putBoolean(BEAMING, beaming);
        output.putBoolean(FORMED, formed);
        output.putInt(CAPACITOR_TIER, capacitorTier);
        output.putBoolean(POWERED, powered);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        obeliskPos = input.read(OBELISK_POS, BlockPos.CODEC).orElse(null);
        beaming = input.getBooleanOr(BEAMING, false);
        formed = input.getBooleanOr(FORMED, false);
        // 0 (no capacitor) until the first scan after loading.
        capacitorTier = input.getIntOr(CAPACITOR_TIER, 0);
        powered = input.getBooleanOr(POWERED, false);
    }
}
