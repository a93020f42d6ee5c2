package com.zenrerel.content.controller;

import com.enderio.core.common.storage.ExternalResourceStorageView;
import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SimpleSlotAccessRules;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.MultiResourceSlotKey;
import com.enderio.core.common.storage.slot.ResourceSlotId;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.LinearScalable;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.energy.PoweredMachineEnergyStorage;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.io.fluid.FluidItemInteractive;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;
import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tank;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.asteroid.Asteroid;
import com.zenrerel.content.asteroid.AsteroidComposition;
import com.zenrerel.content.asteroid.AsteroidField;
import com.zenrerel.content.asteroid.SpaceCherries;
import com.zenrerel.content.asteroid.sampling.BiomeSampling;
import com.zenrerel.content.dish.EndergyCapacitors;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalGlow;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModDataComponents;
import com.zenrerel.init.ModItems;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * The quarry controller: holds the chunk queue (or the asteroid queue in void mode), walls off
 * liquids around the selected chunks and mines them with the obelisk's laser, a few blocks per
 * tick, paying every block with laser energy.
 *
 * The capacitor squares the port rates for items, fluids and energy intake.
 */
public class QuarryControllerBlockEntity extends PoweredMachineBlockEntity implements MultiConfigurable, FluidItemInteractive {

    /**
     * The energy buffer: intake rate times CONTROLLER_BUFFER_TICKS, capped.
     */
    private static final QuadraticScalable ENERGY_CAPACITY = new QuadraticScalable(
            CapacitorModifier.ENERGY_CAPACITY,
            () -> (int) Math.min(
                    (long) QuarryConfig.CONTROLLER_ENERGY_INTAKE.get() * QuarryConfig.CONTROLLER_BUFFER_TICKS.get(),
                    33_554_431L
            ));

    /**
     * The quarry's own operating usage per tick.
     */
    private static final LinearScalable ENERGY_USAGE = new LinearScalable(
            CapacitorModifier.ENERGY_USE, QuarryConfig.CONTROLLER_USAGE::get);

    /**
     * How long a rate limit stays flagged after a port last hit it, in ticks.
     */
    private static final int LIMIT_LINGER = 10;

    /** Averaging window for the usage readout, in ticks. */
    private static final int USAGE_WINDOW = 20;

    /** Number of output slots. */
    public static final int OUTPUT_SLOTS = 12;

    public static final MultiResourceSlotKey<ItemResource> OUTPUT = new MultiResourceSlotKey<>(OUTPUT_SLOTS);
    public static final SingleResourceSlotKey<ItemResource> FILTER = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();

    /** The quarry's coolant tank: cools the crystal while the quarry is working. */
    public static final SingleResourceSlotKey<FluidResource> COOLANT = new SingleResourceSlotKey<>();

    /** The experience tank. */
    public static final SingleResourceSlotKey<FluidResource> XP = new SingleResourceSlotKey<>();

    /** Which fluids count as coolant. */
    public static final TagKey<Fluid> QUARRY_COOLANT = TagKey.create(Registries.FLUID,
            ZenreRel.rl("quarry_coolant"));

    /** How many candidate blocks one tick is allowed to look at while scanning for the next dig. */
    private static final int SCAN_BUDGET = 512;

    /** Wall columns are cheap to check, so they get a bigger budget. */
    private static final int WALL_SCAN_BUDGET = 2048;
    /** The box selection refuses anything bigger than this. */
    private static final int MAX_BOX_CHUNKS = 4096;

    /** How many liquid blocks one tick may delete.  */
    private static final int LIQUID_BUDGET = 256;

    /** Blocks and liquids that wore the crystal, tallied for the screen. */
    private long liquidsAndBlocksWorn;
    /**
     * Counted by draining; not saved.
     */
    private long liquidsDeleted;

    /**
     * Ticks between beam updates sent to the pad.
     */
    private static final int BEAM_UPDATE_INTERVAL = 4;

    /** Max block break effects per tick. */
    private static final int PARTICLES_PER_TICK = 2;

    /** Length and tilt from vertical of the beam into space in void mode. */
    private static final int SPACE_BEAM_LENGTH = 400;
    /**
     * Radians, for Math.sin and Math.cos in spaceBeamTarget.
     */
    private static final double SPACE_BEAM_TILT = Math.toRadians(55.0);

    /** Scan sentinels - past the world limits so they can never be real targets. */
    private static final BlockPos SCANNING = new BlockPos(0, Integer.MIN_VALUE, 0);
    /**
     * This is Integer.MIN_VALUE + 1, one above SCANNING, so the two sentinels also differ in
     * value.
     */
    private static final BlockPos CLAIMED = new BlockPos(0, -2147483647, 0);

    /**
     * The states the quarry sets itself; while any of them is shown the quarry is not actively
     * mining.
     */
    private static final List<MachineState> PROBLEM_STATES = Stream.concat(Stream.of(
            QuarryStates.NOT_IN_QUARRY, QuarryStates.NO_LAUNCH_PAD, QuarryStates.PAD_OUT_OF_RANGE,
            QuarryStates.NO_SATELLITE, QuarryStates.SATELLITE_OFFLINE, QuarryStates.SATELLITE_MOVING,
            QuarryStates.OBELISK_NO_SKY, QuarryStates.OBELISK_INCOMPLETE, QuarryStates.NO_CRYSTAL,
            QuarryStates.CRYSTAL_BROKEN, QuarryStates.CRYSTAL_TIER_TOO_LOW, QuarryStates.NO_DISHES,
            QuarryStates.NO_RADAR, QuarryStates.RADAR_NO_POWER, QuarryStates.NO_CONTROLLER,
            QuarryStates.TARGET_OUT_OF_RANGE, QuarryStates.NO_TARGET,
            QuarryStates.OUTPUT_LIMITED, QuarryStates.INTAKE_LIMITED,
            QuarryStates.FINISHED, QuarryStates.POWERING_UP, QuarryStates.VOID_NEEDS_ENDER,
            QuarryStates.ASTEROID_UNMEASURED, QuarryStates.NEEDS_VOID_SATELLITE,
            QuarryStates.NEEDS_VOID_CRYSTAL, QuarryStates.VOID_SATELLITE_UP,
            QuarryStates.CAPACITOR_UNSUPPORTED,
            MachineState.NO_CAPACITOR, MachineState.NO_POWER, MachineState.FULL_OUTPUT
    ), Stream.concat(QuarryStates.allNeedsSatellite().stream(), QuarryStates.allQuarryNeedsPlating().stream())).toList();

    /**
     * These are the saved key names; renaming one loses that value from existing saves.
     */
    private static final String OBELISK_POS = "ObeliskPos";
    private static final String PAD_POS = "PadPos";
    private static final String FLUIDS = "Fluids";
    /** Tick sentinel for "never": far in the past, yet safe to subtract from the game time. */
    private static final long NEVER_LIMITED = -4611686018427387904L;
    /** Ticks a full output is waited on before trying again. */
    private static final int OUTPUT_RETRY_TICKS = 20;
    private static final double ANTENNA_TIP_Y = 1.546875;

    /**
     * Saved key names as above.
     */
    private static final String RUNNING = "Running";
    private static final String RUNNING_VOID = "RunningVoid";
    private static final String CURSOR_Y = "CursorY";
    private static final String CURSOR_INDEX = "CursorIndex";
    private static final String TOP_RESOLVED = "TopResolved";
    private static final String WALL_DONE = "WallDone";
    private static final String WALL_CHUNK_INDEX = "WallChunkIndex";
    private static final String SWEEP_INDEX = "SweepIndex";
    private static final String ENERGY_PROGRESS = "EnergyProgress";
    private static final String BLOCKS_MINED = "BlocksMined";
    private static final String VOID_WEAR = "VoidWear";
    private static final String PENDING_CHERRIES = "PendingCherries";
    private static final String HEAT = "Heat";

    private static final String DEPTH_MODE = "DepthMode";
    private static final String FLOOR_Y = "FloorY";
    private static final String ASTEROID_QUEUE = "AsteroidQueue";
    private static final String SPACE_SCAN = "SpaceScan";
    private static final String ANALYZE_ID = "AnalyzeId";
    private static final String ANALYZE_TICKS = "AnalyzeTicks";
    private static final String TICKET_CHUNK = "TicketChunk";
    private static final String BASE_TICKETS = "BaseTickets";

    @Nullable
    private BlockPos obeliskPos;
    @Nullable
    private BlockPos padPos;

    /** The queue of chunks to mine; queue.index() is the chunk being worked on. */
    private final ChunkQueue queue = new ChunkQueue();
    private boolean running;
    /**
     * Fixed at start; it must match the pad's void satellite state while running.
     */
    private boolean runningVoid;

    /** Scan cursor: the layer and the column being scanned next, as a flat index (z << 4 | x) */
    private int cursorY;
    private int cursorIndex;
    /**
     * Whether cursorY has been lowered to the chunk's or the wall's top yet.
     */
    private boolean topResolved;
    /** Whether the liquid wall pass is done; after it the chunks are mined. */
    private boolean wallDone;
    /** Which chunk in the queue is being walled (indexes into queue.chunks()). */
    private int wallChunkIndex;
    /** The chunk of the final sweep over all queued chunks, -1 when not sweeping. */
    private int sweepIndex = -1;
    /**
     * Laser energy drawn from the obelisk and not yet spent; resetCursor drops it.
     */
    private int energyProgress;
    private int blocksMined;
    /** Blocks mined in void mode since the dish capacitors were last worn; every VOID_BLOCKS_PER_CHUNK blocks wear them once. */
    private int voidWearBlocks;
    /** Space cherries waiting for output space. */
    private int pendingCherries;
    /** Laser heat not yet absorbed by coolant. */
    private int heat;

    /**
     * Ignored on the basic tier, which always mines to bedrock.
     */
    private DepthMode depthMode = DepthMode.BEDROCK;

    /** The plateau level entered for the ender tier; null uses the config default. */
    @Nullable
    private Integer floorY;
    /** The asteroid queue - asteroid ids in queue order, the first one being mined. */
    private final List<Integer> asteroidQueue = new ArrayList<>();
    /** Remaining ticks of an active space scan; the asteroid field refreshes when it reaches zero. */
    private int spaceScanTicks;
    /** The analyzed asteroid id (-1 = idle) and how long it has been analyzed. */
    private int analyzeId = -1;
    private int analyzeTicks;
    private final FluidStorage fluidStorage;
    /** What fluid pipes see of the tanks. */
    private final ResourceHandler<FluidResource> externalFluids;
    private final Tank coolantTank;
    /** The experience tank. */
    private final Tank xpTank;

    /**
     * The mining floor for the current chunk and depth mode; rebuilt when either changes.
     */
    @Nullable
    private MiningFloor floor;
    /** The space resource block being mined and how many are left of its vein (<= 0 means the next vein is rolled). */
    @Nullable
    private BlockState pendingVoidBlock;
    /**
     * Not saved, like pendingVoidBlock.
     */
    private int voidVeinLeft;

    /**
     * Blocks left until the next space cherry.
     */
    private long cherryGap;
    /** The space scan is waiting for radar energy or the void setup. */
    private boolean scanStalled;
    /** The analysis is waiting for radar energy or the void setup. */
    private boolean analyzeStalled;
    /** Live sampling progress for the running analysis. */
    private float analyzeSampleProgress;
    /** The chunk currently kept loaded with a ticket. */
    @Nullable
    private ChunkPos ticketedChunk;
    /** The chunks the base keeps loaded while mining. */
    private final Set<ChunkPos> baseTickets = new HashSet<>();
    /** Consecutive ticks with an unresolved blocking problem - past the configured timeout the ticket drops so chunks can unload. */
    private int problemTicks;
    /** The problem last set, watched by the chunk loading. */
    @Nullable
    private MachineState currentProblem;
    /** The chunk is unloading, so setRemoved keeps the base tickets. */
    private boolean chunkUnloading;
    /**
     * The pad this quarry's beam is shown on, so the beam can be cleared there after relinking.
     */
    @Nullable
    private BlockPos beamingPad;
    /**
     * Throttles beam updates to every BEAM_UPDATE_INTERVAL ticks.
     */
    private long lastBeamUpdate;
    private long particleTick;

    /** How long the last tick's mining work took (ns). */
    private long lastTickNanos;
    private int particlesThisTick;

    /** Own energy used in this window and its averaged rate. */
    private int ownUsedSum;
    private int ownUsage;

    /** Energy sent to the launch pad lately, averaged on the same window. */
    private int antennaSentSum;
    private int antennaSent;

    /** Game tick the intake was last refilled. */
    private long intakeTick = NEVER_LIMITED;
    /** The intake left in {@link #intakeTick}'s tick. */
    private int intakeLeft;
    /** Game time any port output was last rate-capped, for the OUTPUT_LIMITED state. */
    private long outputLimitedTick = NEVER_LIMITED;
    /** Game time the intake last refused offered energy. */
    private long intakeLimitedTick = NEVER_LIMITED;

    /** The energy handler the ports hand to cables. */
    private final IntakeStorage portEnergy = new IntakeStorage();

    /**
     * The fake player acting for the owner in claim checks.
     */
    @Nullable
    private FakePlayer claimPlayer;
    /**
     * The owner the fake player was made for.
     */
    @Nullable
    private UUID claimPlayerOwner;
    /** Chunks skipped because claims denied them - the screen can show it. */
    private int claimSkipped;

    /** Cached claim verdicts for breaking and for walling. */
    private final ClaimCache breakClaims = new ClaimCache();
    /**
     * Kept apart from breakClaims, because wall verdicts also need place permission.
     */
    private final ClaimCache wallClaims = new ClaimCache();

    /** null = read the config; {@link #debugSetPerBlockClaims} overrides per machine (game tests). */
    @Nullable
    private Boolean debugPerBlockClaims;

    /** Game time the output was last found full; NEVER_LIMITED while it is not. */
    private long outputFullTick = NEVER_LIMITED;
    /** Inventory fingerprint at the moment the output filled up - the quarry only retries early when the signature moves. */
    private long outputFullSignature;
    /** The inventory refused drops during this tick's mining. */
    private boolean outputBlocked;
    /** How often the quarry found its output full. */
    private int outputRetries;
    /** The per-tick output buffer; null between ticks. */
    @Nullable
    private QuarryOutput.Buffer tickOutput;

    public QuarryControllerBlockEntity(BlockPos pos, BlockState blockState) {
        super(
                ModBlockEntities.QUARRY_CONTROLLER.get(),
                pos,
                blockState,
                false,
                CapacitorSupport.REQUIRED,
                CAPACITOR,
                EnergyIOMode.Input,
                ENERGY_CAPACITY,
                ENERGY_USAGE);
        // Tank sizes follow the tier of the block state given to the constructor.
        this.fluidStorage = new FluidStorage(tankLayout(getTier())) {
            @Override
            protected void onContentsChanged(int slot, FluidStack previousContents) {
                super.onContentsChanged(slot, previousContents);
                // Every tank change marks the block entity dirty, so the fluids get saved.
                QuarryControllerBlockEntity.this.setChanged();
            }
        };
        // Pipes get this view, not the storage itself.
        this.externalFluids = new ExternalResourceStorageView<>(fluidStorage);
        this.coolantTank = new Tank(fluidStorage, COOLANT);
        this.xpTank = new Tank(fluidStorage, XP);
    }

    /**
     * The controller's own operating usage averaged over the last {@link #USAGE_WINDOW} ticks.
     */
    public int getOwnUsage() {
        return ownUsage;
    }

    /**
     * Pays the quarry's own usage from the internal buffer; false when the buffer cannot cover it,
     * and then nothing is mined this tick. {@link #feedPad} leaves this usage in the buffer while
     * the quarry runs.
     */
    private boolean payOwnUsage() {
        // All or nothing: a buffer holding less than one tick's usage is left untouched.
        PoweredMachineEnergyStorage buffer = getEnergyStorage();
        int usage = getMaxEnergyUse();
        if (buffer.getAmountAsInt() < usage) {
            return false;
        }
        buffer.set(buffer.getAmountAsInt() - usage);
        ownUsedSum += usage;
        return true;
    }

    /**
     * The installed capacitor's level, 0 without a supported one.
     */
    public float getCapacitorLevel() {
        // The ENERGY_USE modifier serves as the level for every squared rate. An unsupported
        // capacitor counts as none.
        return isCapacitorInstalled() && !hasUnsupportedCapacitor() ? getCapacitorData().getModifier(CapacitorModifier.ENERGY_USE) : 0;
    }

    /** An installed capacitor the quarry does not accept. */
    public boolean hasUnsupportedCapacitor() {
        return EndergyCapacitors.isUnsupported(getCapacitorItem());
    }

    /**
     * Port rates grow with the square of the capacitor level. Base 200 at level 2.5 gives 200 ×
     * 6.25 = 1250. Level 0 (no capacitor or an unsupported one) gives 0, so the ports move
     * nothing. The result is capped before the int cast.
     */
    private int squared(int base) {
        float level = getCapacitorLevel();
        return (int) Math.min(268_435_455L, Math.round((double) base * level * level));
    }

    public int getPortItemRate() {
        return squared(QuarryConfig.CONTROLLER_OUTPUT_PER_PORT.get());
    }

    public int getPortFluidRate() {
        return squared(QuarryConfig.CONTROLLER_FLUID_PER_PORT.get());
    }

    public int getEnergyIntake() {
        return squared(QuarryConfig.CONTROLLER_ENERGY_INTAKE.get());
    }

    /** A port just hit its output rate (server only). */
    public void onPortOutputLimited() {
        if (level != null) {
            outputLimitedTick = level.getGameTime();
        }
    }

    /** A port hit its output rate within the last {@link #LIMIT_LINGER} ticks. */
    public boolean isOutputLimited() {
        return recently(outputLimitedTick);
    }

    private boolean recently(long tick) {
        return level != null && level.getGameTime() - tick <= LIMIT_LINGER;
    }

    /** The energy handler the ports hand to cables. */
    public EnergyHandler getPortEnergyStorage() {
        return portEnergy;
    }

    /** The ports' energy intake: fills the buffer, at most {@link #getEnergyIntake} per tick. */
    private class IntakeStorage extends SnapshotJournal<Integer> implements EnergyHandler {
        @Override
        public int insert(int amount, TransactionContext transaction) {
            // Without a level the tick cannot be told, so nothing is accepted.
            if (level == null) {
                return 0;
            }
            long now = level.getGameTime();
            // The first insert of a new game tick refills the allowance, so no separate reset step
            // is needed each tick.
            if (intakeTick != now) {
                // A new tick - full intake again.
                intakeTick = now;
                intakeLeft = getEnergyIntake();
            }
            // Example: intake 1000 with 300 already taken this tick and 900 offered gives offered
            // = 700.
            int offered = Math.min(amount, intakeLeft);
            PoweredMachineEnergyStorage buffer = getEnergyStorage();
            int taken = offered <= 0 ? 0 : buffer.insert(offered, transaction);
            if (taken > 0) {
                // updateSnapshots has to run before intakeLeft changes, so that an aborted
                // transaction restores the allowance. Only intakeLeft is journaled; intakeTick and
                // intakeLimitedTick keep values set inside an aborted transaction.
                updateSnapshots(transaction);
                intakeLeft -= taken;
            }
            // More was offered than the intake allows while the buffer still had room: the intake is the limit.
            if (amount > offered && taken == offered && buffer.getAmountAsLong() < buffer.getCapacityAsLong()) {
                // Example: intake 1000, all of it left, 1500 offered. The buffer takes all 1000
                // and still has room, so the intake is flagged. Had the buffer taken less, the
                // buffer was the limit, not the intake.
                intakeLimitedTick = now;
            }
            return taken;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return 0; // an intake never gives energy back
        }

        @Override
        public long getAmountAsLong() {
            // Cables see the shared machine buffer's fill and capacity, not what is left of this
            // tick's allowance.
            return getEnergyStorage().getAmountAsLong();
        }

        @Override
        public long getCapacityAsLong() {
            return getEnergyStorage().getCapacityAsLong();
        }

        @Override
        protected Integer createSnapshot() {
            return intakeLeft;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            intakeLeft = snapshot;
        }
    }

    /** Averages the usage readouts once per window - even while idle, so they count back down. */
    private void updateUsage() {
        // Integer average over 20 ticks: 250 used in a window reads as 12.
        if (level.getGameTime() % USAGE_WINDOW == 0L) {
            ownUsage = ownUsedSum / USAGE_WINDOW;
            ownUsedSum = 0;
            antennaSent = antennaSentSum / USAGE_WINDOW;
            antennaSentSum = 0;
        }
    }

    /** Sends spare buffer energy to the linked pad's antenna, at most CONTROLLER_ANTENNA_POWER per tick. */
    private void feedPad() {
        int rate = QuarryConfig.CONTROLLER_ANTENNA_POWER.get();
        // A rate of 0 or less turns the antenna feed off without looking up the pad.
        LaunchPadBlockEntity pad = rate > 0 ? getLinkedPad() : null;
        if (pad == null) {
            return;
        }
        PoweredMachineEnergyStorage buffer = getEnergyStorage();
        // While running, the quarry's own usage stays in the buffer.
        int spare = buffer.getAmountAsInt() - (running ? getMaxEnergyUse() : 0);
        // Example: buffer 500 and own usage 80 while running leave a spare of 420; only what the
        // pad reports as taken is removed.
        int sent = pad.receiveAntennaPower(Math.min(rate, spare));
        if (sent > 0) {
            buffer.set(buffer.getAmountAsInt() - sent);
            antennaSentSum += sent;
        }
    }

    /** The energy sent to the pad per tick, averaged over the usage window. */
    public int getAntennaSent() {
        return antennaSent;
    }

    /**
     * Each tank accepts only fluids from its tag.
     */
    private static FluidStorageLayout tankLayout(QuarryTier tier) {
        return FluidStorageLayout.builder()
                .add(COOLANT, SlotTemplates.input(tier.coolantTank()),
                        slot -> slot.filter((index, fluid) -> fluid.is(QUARRY_COOLANT)))
                .add(XP, SlotTemplates.input(tier.xpTank()),
                        slot -> slot.filter((index, fluid) -> fluid.is(Tags.Fluids.EXPERIENCE)))
                .build();
    }

    public FluidStorage getFluidStorage() {
        return fluidStorage;
    }

    /** The fluid handler the ports hand to pipes. */
    public ResourceHandler<FluidResource> getPortFluidHandler() {
        return externalFluids;
    }

    public Tank getCoolantTank() {
        return coolantTank;
    }

    public Tank getXpTank() {
        return xpTank;
    }


    /** Adds drawn laser energy as heat and drains coolant to absorb it, COOLANT_ENERGY_PER_MB per mB. */
    private void coolCrystal(int laserEnergy) {
        int perMb = QuarryConfig.COOLANT_ENERGY_PER_MB.get();
        // Heat is capped at 100 mB worth. Example with 50 per mB: the cap is 5000. A draw of 1230
        // on zero heat needs 24 mB, and a full drain leaves 1230 − 1200 = 30 heat for the next
        // draw.
        heat = (int) Math.min((long) heat + laserEnergy, perMb * 100L);
        int needed = heat / perMb;
        if (needed > 0) {
            int drained = coolantTank.drain(needed, false).getAmount();
            // Only what was really drained is taken off the heat. With an empty tank the heat
            // stays, up to the cap.
            heat -= (long) drained * perMb;
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        SimpleFluidContent stored = components.get(EIODataComponents.ITEM_FLUID_CONTENT);
        if (stored != null) {
            // The fluid is copied, so the tank never shares an object with the item's component.
            coolantTank.setFluid(stored.copy());
        }
        SimpleFluidContent xp = components.get(ModDataComponents.XP_FLUID);
        if (xp != null) {
            xpTank.setFluid(xp.copy());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty tanks write no component.
        if (!coolantTank.isEmpty()) {
            components.set(EIODataComponents.ITEM_FLUID_CONTENT, SimpleFluidContent.copyOf(coolantTank.getFluid()));
        }
        if (!xpTank.isEmpty()) {
            components.set(ModDataComponents.XP_FLUID, SimpleFluidContent.copyOf(xpTank.getFluid()));
        }
    }

    public void setObeliskPos(BlockPos pos) {
        if (!pos.equals(obeliskPos)) {
            obeliskPos = pos.immutable();
            setChanged();
        }
    }

    @Nullable
    public CrystalObeliskBlockEntity getObelisk() {
        // isLoaded is checked first, so the lookup never pulls in an unloaded chunk; an unloaded
        // obelisk reads as missing.
        if (level == null || obeliskPos == null || !level.isLoaded(obeliskPos)) {
            return null;
        }
        // Only an obelisk that links back to this controller counts.
        return level.getBlockEntity(obeliskPos) instanceof CrystalObeliskBlockEntity obelisk
                && worldPosition.equals(obelisk.getControllerPos()) ? obelisk : null;
    }

    /** The tool every mined block's drops are rolled with, carrying the crystal's enchantments. */
    private ItemStack miningTool() {
        CrystalObeliskBlockEntity obelisk = getObelisk();
        // Without an obelisk the tool carries no enchantments.
        return MiningRules.miningTool(obelisk != null ? obelisk.getCrystalEnchantments() : ItemEnchantments.EMPTY);
    }

    @Nullable
    public Component linkPad(LaunchPadBlockEntity pad) {
        // null means success; any Component is a refusal for the player.
        if (!pad.isInLinkRange(worldPosition, getLinkRange())) {
            return Component.translatable("message.ender_laser_quarry.linker.too_far", getLinkRange());
        }
        padPos = pad.getBlockPos().immutable();
        pad.setStation(worldPosition);
        setChanged();
        // The pad position is synced data, so clients are told.
        syncToClients();
        return null;
    }

    /**
     * The linked pad's position, resolved live so unloads don't break the link. */
    @Nullable
    public BlockPos getPadPos() {
        return padPos;
    }

    @Nullable
    public LaunchPadBlockEntity getPad() {
        if (level == null || padPos == null || !level.isLoaded(padPos)) {
            return null;
        }
        // As with the obelisk, a pad counts only while its station points back here.
        return level.getBlockEntity(padPos) instanceof LaunchPadBlockEntity pad
                && worldPosition.equals(pad.getStationPos()) ? pad : null;
    }

    /**
     * The linked launch pad, but only while it is still within link range.
     */
    @Nullable
    public LaunchPadBlockEntity getLinkedPad() {
        LaunchPadBlockEntity pad = getPad();
        return pad != null && pad.isInLinkRange(worldPosition, getLinkRange()) ? pad : null;
    }

    /**
     * Top tip of the quarry antenna - origin of the beam to the launch pad.
     */
    public static Vec3 antennaTip(BlockPos pos, BlockState state) {
        return Vec3.atLowerCornerOf(pos).add(0.5, ANTENNA_TIP_Y, 0.5);
    }

    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public int getLinkRange() {
        return getTier().linkRange();
    }

    public QuarryTier getTier() {
        // Blocks that aren't Tiered fall back to BASIC.
        return getBlockState().getBlock() instanceof Tiered tiered ? tiered.getTier() : QuarryTier.BASIC;
    }

    /** Mineable radius of this quarry on the given pad: the tier's cap or the pad's scan radius, whichever is lower. */
    public int getChunkRadius(LaunchPadBlockEntity pad) {
        return Math.min(getTier().chunkRadius(), pad.getScanRadius());
    }

    public boolean isChunkInRange(LaunchPadBlockEntity pad, ChunkPos chunk) {
        // Chessboard distance: radius 2 around the orbit chunk allows a 5 × 5 square.
        return pad.getOrbitChunk().getChessboardDistance(chunk) <= getChunkRadius(pad);
    }

    /**
     * Moves the linked satellite - refused while the quarry is running.
     */
    @Nullable
    public Component tryTransferSatellite(int dx, int dz) {
        LaunchPadBlockEntity pad = getLinkedPad();
        if (pad == null) {
            return Component.translatable("message.ender_laser_quarry.controller.no_scanner");
        }
        if (running) {
            return Component.translatable("message.ender_laser_quarry.launch.transfer_stop_quarry");
        }
        return pad.tryTransfer(dx, dz);
    }

    /** Orbit telemetry for the menu, by index; 0 without a linked pad. */
    public int getOrbitInfo(int index) {
        LaunchPadBlockEntity pad = getLinkedPad();
        if (pad == null) {
            return 0;
        }
        // These indexes are the menu's data slots. 5 is 2 arriving, 1 relocating, 0 idle. 6 is
        // progress in thousandths, so 0.4275 gives 428.
        return switch (index) {
            case 0 -> pad.getTransferRange();
            case 1 -> pad.getOrbitDx();
            case 2 -> pad.getOrbitDz();
            case 3 -> pad.getTransferTargetDx();
            case 4 -> pad.getTransferTargetDz();
            case 5 -> pad.isArriving() ? 2 : pad.isRelocating() ? 1 : 0;
            case 6 -> Math.round((pad.isArriving() ? pad.getRelocationProgress(0) : pad.getTransferFlightProgress()) * 1000);
            case 7 -> pad.getFuel();
            case 8 -> pad.isRocketReady() ? 1 : 0;
            case 9 -> pad.getTransferBaseCost();
            case 10 -> QuarryConfig.FUEL_PER_TRANSFER_CHUNK.get();
            case 11 -> pad.hasSatelliteInOrbit() ? 1 : 0;
            default -> 0;
        };
    }

    /**
     * The satellite moved: queued chunks that are now out of range are dropped (only while
     * stopped).
     */
    public void onSatelliteMoved(LaunchPadBlockEntity pad) {
        if (running || queue.isEmpty()) {
            return;
        }
        boolean changed = false;
        // A copy is iterated, because entries are removed during the loop.
        for (ChunkPos chunk : List.copyOf(queue.chunks())) {
            if (!isChunkInRange(pad, chunk)) {
                changed |= queue.remove(chunk);
            }
        }
        if (changed) {
            restartWall();
            setChanged();
        }
    }

    /**
     * The satellite must be at least the quarry's tier.
     */
    @Nullable
    private MachineState getSatelliteTierProblem(LaunchPadBlockEntity pad) {
        QuarryTier satellite = pad.getSatelliteTier();
        // No satellite (a null tier) is not a tier problem here; a lower tier is.
        return satellite != null && !satellite.atLeast(getTier()) ? QuarryStates.needsSatellite(getTier()) : null;
    }

    /** The chunk currently being worked on, or null when the selection is finished. */
    @Nullable
    public ChunkPos getTargetChunk() {
        return queue.current();
    }

    /** The whole queue for the UI. */
    public List<ChunkPos> getTargetChunks() {
        return queue.chunks();
    }

    /** {@link #getTargetChunks} encoded for the menu sync. */
    public String getTargetChunksEncoded() {
        return queue.encoded();
    }

    /** Position in the queue. */
    public int getChunkIndex() {
        return queue.index();
    }

    public boolean isRunning() {
        return running;
    }

    public int getBlocksMined() {
        return blocksMined;
    }

    public int getCursorY() {
        return cursorY;
    }

    public long getLastTickNanos() {
        return lastTickNanos;
    }

    public boolean isBuildingWall() {
        return running && !wallDone;
    }

    /** Ends the wall pass; mining starts. */
    public void skipWall() {
        if (!wallDone) {
            wallDone = true;
            // Resetting the cursor also restarts from the top, because the new pass has a
            // different layer width.
            resetCursor();
            setChanged();
        }
    }

    /** The chunk currently worked on: the chunk being walled, the chunk being swept, or the current one. */
    @Nullable
    public ChunkPos getWorkChunk() {
        // The wall pass comes before the sweep, and the sweep before the queue's current chunk.
        // Indexes out of range fall through.
        if (!wallDone && wallChunkIndex < queue.size()) {
            return queue.get(wallChunkIndex);
        }
        if (sweepIndex >= 0 && sweepIndex < queue.size()) {
            return queue.get(sweepIndex);
        }
        return queue.current();
    }

    /**
     * Toggles a chunk in the selection; on a finished selection it starts a fresh one.
     */
    @Nullable
    public Component trySelectChunk(ChunkPos chunk) {
        // On a finished selection a click always adds, which starts a new selection. Otherwise it
        // toggles.
        return trySetQueued(chunk, queue.isFinished() || !queue.contains(chunk));
    }

    /** Adds or removes a single chunk from the queue. */
    @Nullable
    public Component trySetQueued(ChunkPos chunk, boolean queued) {
        if (running) {
            return Component.translatable("message.ender_laser_quarry.controller.stop_first");
        }
        if (!queued) {
            // The wall is rebuilt for the changed selection.
            if (!queue.isFinished() && queue.remove(chunk)) {
                restartWall();
                setChanged();
            }
            return null;
        }
        if (queue.isFinished()) {
            // Still holding a finished selection: the fresh selection starts clean.
            clearSelection();
        }
        // After the clear above, this only stops chunks already in an unfinished selection.
        if (queue.contains(chunk)) {
            return null;
        }
        // Refusals in order: full queue, no pad, satellite tier, range, not scanned, claim.
        int maxChunks = getTier().maxChunks();
        if (queue.size() >= maxChunks) {
            return Component.translatable("message.ender_laser_quarry.controller.queue_full", maxChunks);
        }
        LaunchPadBlockEntity pad = getLinkedPad();
        if (pad == null) {
            return Component.translatable("message.ender_laser_quarry.controller.no_scanner");
        }
        MachineState satelliteProblem = getSatelliteTierProblem(pad);
        if (satelliteProblem != null) {
            return satelliteProblem.component();
        }
        if (!isChunkInRange(pad, chunk)) {
            return QuarryStates.TARGET_OUT_OF_RANGE.component();
        }
        if (!pad.isChunkScanned(chunk)) {
            // The satellite must have scanned the chunk first.
            return Component.translatable("message.ender_laser_quarry.controller.not_scanned");
        }
        if (!mayQueue(chunk)) {
            return Component.translatable("message.ender_laser_quarry.controller.chunk_claimed");
        }
        queue.add(chunk);
        restartWall();
        setChanged();
        return null;
    }

    /**
     * Adds or removes every chunk of a rectangle. Chunks out of range or not scanned are skipped;
     * a box that would overflow the queue is refused as a whole.
     */
    @Nullable
    public Component trySetBox(ChunkPos from, ChunkPos to, boolean queued) {
        if (running) {
            return Component.translatable("message.ender_laser_quarry.controller.stop_first");
        }
        int minX = Math.min(from.x(), to.x());
        int maxX = Math.max(from.x(), to.x());
        int minZ = Math.min(from.z(), to.z());
        int maxZ = Math.max(from.z(), to.z());
        int maxChunks = getTier().maxChunks();
        // Refuse huge boxes before looping over them.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > MAX_BOX_CHUNKS) {
            return Component.translatable("message.ender_laser_quarry.controller.box_too_big", maxChunks);
        }
        if (!queued) {
            boolean changed = false;
            if (!queue.isFinished()) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        changed |= queue.remove(new ChunkPos(x, z));
                    }
                }
            }
            if (changed) {
                restartWall();
                setChanged();
            }
            return null;
        }
        LaunchPadBlockEntity pad = getLinkedPad();
        if (pad == null) {
            return Component.translatable("message.ender_laser_quarry.controller.no_scanner");
        }
        MachineState satelliteProblem = getSatelliteTierProblem(pad);
        if (satelliteProblem != null) {
            return satelliteProblem.component();
        }
        boolean fresh = queue.isFinished();
        // Collect first and check the cap before changing anything.
        List<ChunkPos> added = new ArrayList<>();
        boolean skipped = false; // not scanned or out of range
        int claimed = 0;
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                ChunkPos chunk = new ChunkPos(x, z);
                // A fresh box replaces the finished selection, so its old entries are not skipped.
                if (!fresh && queue.contains(chunk)) {
                    continue;
                }
                if (isChunkInRange(pad, chunk) && pad.isChunkScanned(chunk)) {
                    if (mayQueue(chunk)) {
                        added.add(chunk);
                    } else {
                        claimed++;
                    }
                } else {
                    skipped = true;
                }
            }
        }
        // When nothing can be added, a claim refusal is reported before "not scanned". A box of
        // chunks that are all already queued returns null.
        if (added.isEmpty()) {
            if (claimed > 0) {
                return Component.translatable("message.ender_laser_quarry.controller.chunk_claimed");
            }
            return skipped ? Component.translatable("message.ender_laser_quarry.controller.not_scanned") : null;
        }
        // All or nothing: with 10 queued and a cap of 25, a box adding 16 is refused and nothing
        // changes.
        int total = (fresh ? 0 : queue.size()) + added.size();
        if (total > maxChunks) {
            return Component.translatable("message.ender_laser_quarry.controller.box_too_big", maxChunks);
        }
        if (fresh) {
            clearSelection();
        }
        added.forEach(queue::add);
        restartWall();
        setChanged();
        // The allowed chunks are queued anyway, and the number of claim-denied ones is reported.
        return claimed > 0
                ? Component.translatable("message.ender_laser_quarry.controller.box_claimed", claimed) : null;
    }

    /** The selection has been mined to its end. */
    public boolean isQueueFinished() {
        return queue.isFinished();
    }

    public DepthMode getDepthMode() {
        // The basic tier always mines to bedrock.
        return getTier() == QuarryTier.BASIC ? DepthMode.BEDROCK : depthMode;
    }

    /** Sets the depth mode - only while the quarry is stopped. */
    @Nullable
    public Component trySetDepthMode(DepthMode mode) {
        if (getTier() == QuarryTier.BASIC) {
            return Component.translatable("message.ender_laser_quarry.controller.depth_needs_tier");
        }
        if (running) {
            return Component.translatable("message.ender_laser_quarry.controller.depth_stop_first");
        }
        if (mode != depthMode) {
            depthMode = mode;
            // The wall reaches down to the mode's floor, so the wall pass starts over.
            restartWall();
            // The floor changes with the mode.
            setChanged();
        }
        return null;
    }

    /** The plateau of the ender tier: the entered level, or its config default until it is adjusted - null on the other tiers (their floors follow from the depth mode alone). */
    @Nullable
    private Integer getPlayerFloorY() {
        if (getTier() != QuarryTier.ENDER) {
            return null;
        }
        // floorY stays null until trySetFloorY runs, so the config default applies until then.
        return floorY != null ? floorY : QuarryConfig.DEPTH_FLOOR_Y.get();
    }

    /** The depth mode's floor for the level. */
    private int getFixedFloor(Level level) {
        return getDepthMode().fixedFloor(level, getPlayerFloorY());
    }

    /** The plateau level the machine will mine down to in the Y level mode. */
    public int getFloorY() {
        // Without a level the config default is shown.
        return level != null ? DepthMode.Y_LEVEL.fixedFloor(level, getPlayerFloorY()) : QuarryConfig.DEPTH_FLOOR_Y.get();
    }

    /** Sets the plateau level of the ender tier - only while stopped, clamped into the dimension's limits. */
    @Nullable
    public Component trySetFloorY(int y) {
        if (getTier() != QuarryTier.ENDER) {
            return Component.translatable("message.ender_laser_quarry.controller.floor_needs_ender");
        }
        if (running) {
            return Component.translatable("message.ender_laser_quarry.controller.depth_stop_first");
        }
        if (level != null) {
            // The value is clamped into the dimension only when a level exists.
            y = DepthMode.clampY(level, y);
        }
        if (floorY == null || y != floorY) {
            floorY = y;
            // Only the Y level mode restarts the wall for a new floor level.
            if (getDepthMode() == DepthMode.Y_LEVEL) {
                restartWall();
            }
            setChanged();
        }
        return null;
    }

    /**
     * Clears the selection while stopped - in void mode only the asteroid queue - and resets the
     * mining progress.
     */
    public void clearSelection() {
        if (running) {
            return;
        }
        // Void mode leaves the chunk queue and the mined count intact.
        if (isVoidMode()) {
            asteroidQueue.clear();
            setChanged();
            return;
        }
        queue.clear();
        blocksMined = 0;
        restartWall();
        setChanged();
    }

    /** Starts mining the chunk queue, or the asteroid queue in void mode. */
    public void start() {
        if (running) {
            return;
        }
        if (isVoidMode()) {
            if (!asteroidQueue.isEmpty()) {
                running = true;
                // runningVoid is fixed at start. tickMining fails while the pad's void satellite
                // state no longer matches it.
                runningVoid = true;
                setChanged();
            }
            return;
        }
        if (queue.isEmpty()) {
            return;
        }
        runningVoid = false;
        // Starting with a finished selection rewinds it to the first chunk and mines it again from the beginning.
        if (queue.isFinished() && sweepIndex < 0) {
            queue.rewind();
            blocksMined = 0;
            restartWall();
        }
        running = true;
        // The first tick tries the output at once, and claim verdicts are looked up afresh.
        outputFullTick = NEVER_LIMITED;
        breakClaims.clear();
        wallClaims.clear();
        setChanged();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        setChanged();
        pauseLaser();
    }

    private void resetCursor() {
        // Integer.MAX_VALUE lets the next resolved top win the Math.min in tickMining. Banked
        // laser energy is dropped along with energyProgress.
        cursorY = Integer.MAX_VALUE;
        cursorIndex = 0;
        topResolved = false;
        energyProgress = 0;
    }

    /** Restarts the wall pass from the current chunk (selection or depth changed). */
    private void restartWall() {
        sweepIndex = -1;
        wallDone = false;
        // Walling starts at the current chunk, so chunks already mined are not walled again.
        wallChunkIndex = queue.index();
        skipEnclosedRings();
        resetCursor();
    }

    /** Finished the current chunk's ring - the next chunk; true when there is one. */
    private boolean nextWallChunk() {
        wallChunkIndex++;
        // A ring completely inside the selection has no open outside.
        skipEnclosedRings();
        return wallChunkIndex < queue.size();
    }

    private void skipEnclosedRings() {
        // Rings of enclosed chunks are skipped both at restart and when stepping to the next ring.
        while (wallChunkIndex < queue.size() && isEnclosed(queue.get(wallChunkIndex))) {
            wallChunkIndex++;
        }
    }

    /** True when all eight neighbours of the chunk are queued - its ring never borders the outside. */
    public boolean isEnclosed(ChunkPos chunk) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    if (!queue.contains(new ChunkPos(chunk.x() + dx, chunk.z() + dz))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Running, able to act and showing none of the problem states. */
    public boolean isActive() {
        // Every listed state, including FINISHED and POWERING_UP, counts as not active.
        return running && canAct() && getMachineStates().stream().noneMatch(PROBLEM_STATES::contains);
    }

    @Override
    public void serverTick() {
        // Order per tick: usage readouts, scan, analysis, antenna, chunk loading, then mining.
        // Scan and analysis advance even while stopped.
        updateWornState();
        super.serverTick();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        updateUsage();
        tickSpaceScan(serverLevel);
        tickAnalyze(serverLevel);
        // The antenna only gets the surplus above the quarry's own usage.
        feedPad();
        // Chunk loading sees the problem left by the previous tick's mining.
        tickChunkLoading(serverLevel);
        if (!running) {
            CrystalObeliskBlockEntity obelisk = getObelisk();
            // Stopped: show what would keep the quarry from starting, if anything.
            if (hasUnsupportedCapacitor()) {
                setProblem(QuarryStates.CAPACITOR_UNSUPPORTED);
            } else if (obelisk != null && obelisk.isCrystalTierTooLow()) {
                setProblem(QuarryStates.CRYSTAL_TIER_TOO_LOW);
            } else if (isVoidMode()) {
                setProblem(obelisk != null && !obelisk.hasVoidCrystal() ? QuarryStates.NEEDS_VOID_CRYSTAL
                        : asteroidQueue.isEmpty() ? QuarryStates.NO_TARGET : null);
            } else {
                setProblem(queue.isEmpty() ? QuarryStates.NO_TARGET
                        : queue.isFinished() ? QuarryStates.FINISHED : null);
            }
            pauseLaser();
            return;
        }
        // Without canAct no problem is set, but the beam and the working ticket are still
        // released.
        if (!canAct()) {
            pauseLaser();
            return;
        }
        long started = System.nanoTime();
        tickMining(serverLevel);
        lastTickNanos = System.nanoTime() - started;
    }

    /** Keeps the worn crystal, running hot and satellite dew warnings in the machine states. */
    private void updateWornState() {
        CrystalObeliskBlockEntity obelisk = getObelisk();
        boolean worn = obelisk != null && obelisk.isCrystalWorn() && !obelisk.isCrystalBroken();
        if (worn != getMachineStates().contains(QuarryStates.CRYSTAL_WORN)) {
            updateMachineState(QuarryStates.CRYSTAL_WORN, worn);
        }
        boolean hot = running && obelisk != null && obelisk.isRunningHot();
        if (hot != getMachineStates().contains(QuarryStates.RUNNING_HOT)) {
            updateMachineState(QuarryStates.RUNNING_HOT, hot);
        }
        LaunchPadBlockEntity pad = getLinkedPad();
        boolean noDew = pad != null && pad.isOutOfDew();
        if (noDew != getMachineStates().contains(QuarryStates.SATELLITE_NO_DEW)) {
            updateMachineState(QuarryStates.SATELLITE_NO_DEW, noDew);
        }
    }

    private void tickMining(ServerLevel serverLevel) {
        // Every failure below goes through fail, which clears the beam and releases the working
        // chunk's ticket.
        if (!isCapacitorInstalled()) {
            fail(MachineState.NO_CAPACITOR);
            return;
        }
        if (hasUnsupportedCapacitor()) {
            fail(QuarryStates.CAPACITOR_UNSUPPORTED);
            return;
        }
        CrystalObeliskBlockEntity obelisk = getObelisk();
        if (obelisk == null) {
            fail(QuarryStates.NOT_IN_QUARRY);
            return;
        }
        MachineState obeliskProblem = obelisk.getProblem();
        if (obeliskProblem != null) {
            fail(obeliskProblem);
            return;
        }
        // getPad rather than getLinkedPad, so that a pad out of range shows PAD_OUT_OF_RANGE
        // instead of NO_LAUNCH_PAD.
        LaunchPadBlockEntity pad = getPad();
        if (pad == null) {
            fail(QuarryStates.NO_LAUNCH_PAD);
            return;
        }
        if (!pad.isInLinkRange(worldPosition, getLinkRange())) {
            fail(QuarryStates.PAD_OUT_OF_RANGE);
            return;
        }
        if (!obelisk.hasSky()) {
            fail(QuarryStates.OBELISK_NO_SKY);
            return;
        }
        MachineState reflectorProblem = pad.getReflectorProblem();
        if (reflectorProblem != null) {
            fail(reflectorProblem);
            return;
        }
        // The satellite must match the quarry's tier.
        MachineState satelliteProblem = getSatelliteTierProblem(pad);
        if (satelliteProblem != null) {
            fail(satelliteProblem);
            return;
        }
        // A void run needs the void satellite up, a block run needs it down.
        if (runningVoid != pad.isVoidSatelliteUp()) {
            fail(runningVoid ? QuarryStates.NEEDS_VOID_SATELLITE : QuarryStates.VOID_SATELLITE_UP);
            return;
        }
        if (runningVoid) {
            tickVoidMining(serverLevel, obelisk, pad);
            return;
        }
        if (queue.current() == null && sweepIndex < 0) {
            if (queue.isFinished()) {
                finish();
            } else {
                fail(QuarryStates.NO_TARGET);
            }
            return;
        }
        ChunkPos workChunk = getWorkChunk();
        if (!isChunkInRange(pad, workChunk)) {
            fail(QuarryStates.TARGET_OUT_OF_RANGE);
            return;
        }
        // Own usage is paid before power-up, so warming up costs usage too. If the intake was
        // flagged in the last 10 ticks, the shortage is shown as INTAKE_LIMITED.
        if (!payOwnUsage()) {
            fail(recently(intakeLimitedTick) ? QuarryStates.INTAKE_LIMITED : MachineState.NO_POWER);
            return;
        }
        MachineState powering = obelisk.powerUp();
        if (powering == QuarryStates.POWERING_UP) {
            // Warming up is not a fault: keep the chunk loaded and wait.
            clearBeam();
            setProblem(powering);
            acquireTicket(serverLevel, workChunk);
            return;
        }
        if (powering != null) {
            fail(powering);
            return;
        }
        acquireTicket(serverLevel, workChunk);
        // getChunkNow only returns a chunk that is already loaded.
        LevelChunk chunk = serverLevel.getChunkSource().getChunkNow(workChunk.x(), workChunk.z());
        if (chunk == null) {
            return; // the ticket was just issued - the chunk comes in over the next ticks
        }
        DepthMode mode = getDepthMode();
        // Without draining there is no liquid wall to build.
        if (!wallDone && !mode.drains()) {
            skipWall();
        }
        if (wallDone) {
            int fixedFloor = getFixedFloor(serverLevel);
            // The floor is rebuilt when the chunk, the mode or the fixed floor level differs.
            if (floor == null || !floor.matches(workChunk, mode, fixedFloor)) {
                floor = new MiningFloor(serverLevel, workChunk, mode, fixedFloor);
            }
            // The floor may take several ticks to compute.
            if (!floor.compute(serverLevel)) {
                return;
            }
        }
        if (!topResolved) {
            // Mining starts at the chunk's highest block, walling at the wall's top.
            int top = wallDone ? MiningRules.highestBlock(chunk) : LiquidWall.top(serverLevel, workChunk, queue);
            if (top == Integer.MIN_VALUE) {
                return; // not resolved yet
            }
            // Math.min keeps a cursor restored from a save below the top, where it stopped.
            cursorY = Math.min(cursorY, top);
            topResolved = true;
        }
        // The output wait comes after the floor and top steps, so those can proceed while the
        // output is full.
        if (waitingForOutput()) {
            return;
        }
        // At least one block per tick, even when the obelisk reports 0.
        int speed = Math.max(1, obelisk.getBlocksPerTick());
        // All drops of this tick go through one output buffer.
        if (withOutputBuffer(() -> fireLaser(serverLevel, chunk, obelisk, pad, speed)) > 0) {
            setChanged();
        }
    }

    /**
     * Mines (or walls) up to {@code speed} blocks this tick, drawing laser energy from the
     * obelisk. Returns the number of blocks done.
     */
    private int fireLaser(ServerLevel serverLevel, LevelChunk chunk, CrystalObeliskBlockEntity obelisk, LaunchPadBlockEntity pad, int speed) {
        // Laser energy is drawn from the obelisk at most once per tick. A later block that needs
        // more than is banked ends the tick.
        double costScale = MiningRules.enchantCostScale(obelisk.getCrystalEnchantments());
        boolean drewEnergy = false;
        int mined = 0;
        while (mined < speed) {
            BlockPos target = wallDone ? findNextTarget(serverLevel, chunk) : findNextWallTarget(serverLevel);
            if (target == null) {
                // Reaching the end of a chunk or ring ends this tick; the next chunk or ring
                // starts next tick.
                if (wallDone) {
                    nextChunk();
                } else if (nextWallChunk()) {
                    // Step to the next selected chunk's ring.
                    resetCursor();
                    setChanged();
                } else {
                    // Walling is complete: start mining.
                    skipWall();
                }
                return mined;
            }
            // The sentinels are compared by reference. Real targets are fresh objects from
            // pos.immutable(), so a real position is never taken for SCANNING or CLAIMED.
            if (target == SCANNING) {
                return mined; // the scan budget is used up - carries on next tick
            }
            BlockState state = target == CLAIMED ? null : serverLevel.getBlockState(target);
            // Claimed ground skips the whole chunk.
            if (state == null || (wallDone && !mayBreak(serverLevel, target, state))) {
                skipClaimedChunk();
                return mined;
            }
            int cost = MiningRules.energyCost(serverLevel, target, state, costScale);
            if (energyProgress < cost) {
                if (drewEnergy) {
                    return mined; // the budget of this tick is used up - carries on next tick
                }
                drewEnergy = true;
                if (!drawLaserEnergy(obelisk, cost, speed - mined)) {
                    return mined; // no energy from the crystal
                }
            }
            // Once energy is available, earlier problems are cleared and the beam is aimed, even
            // if this block has to wait for next tick.
            setProblem(null);
            updateBeam(pad, target);
            if (energyProgress < cost) {
                return mined; // the budget of this tick is used up - carries on next tick
            }
            // wall = !wallDone. In the wall pass the block is replaced with the wall block, while
            // mining it is replaced with air.
            if (!mineBlock(serverLevel, target, state, !wallDone)) {
                outputFull(); // output full: the block stays
                return mined;
            }
            // Energy and the counters change only after the block's drops were stored.
            energyProgress -= cost;
            blocksMined++;
            mined++;
            advanceCursor();
        }
        return mined;
    }

    /** Draws laser energy for the blocks left this tick, with 50% headroom, from the obelisk. */
    private boolean drawLaserEnergy(CrystalObeliskBlockEntity obelisk, int cost, int blocksLeft) {
        // Example: cost 200, 8 blocks left, 50 already banked requests 200 × 8 × 3 / 2 − 50 =
        // 2350. The product is computed as long and capped at Integer.MAX_VALUE. It stays
        // positive, because this is only called while energyProgress is below one cost.
        long wanted = (long) cost * blocksLeft * 3 / 2 - energyProgress;
        int drawn = obelisk.drawLaserEnergy((int) Math.min(Integer.MAX_VALUE, wanted));
        if (drawn <= 0) {
            return false;
        }
        energyProgress += drawn;
        // Every unit actually drawn heats the crystal, whether or not it is spent on a block.
        coolCrystal(drawn);
        return true;
    }

    private void nextChunk() {
        // During the sweep there is no dish wear and the queue does not advance.
        if (sweepIndex >= 0) {
            nextSweepChunk();
            return;
        }
        // Every finished chunk wears the dish capacitors.
        CrystalObeliskBlockEntity obelisk = getObelisk();
        if (obelisk != null) {
            obelisk.wearDishCapacitors();
        }
        queue.advance();
        resetCursor();
        setChanged();
        if (queue.current() == null) {
            // All selected chunks are done; when draining several chunks, sweep them all once more.
            if (getDepthMode().drains() && queue.size() > 1) {
                sweepIndex = 0;
            } else {
                finish();
            }
        }
    }

    /** The final sweep: one more pass over each queued chunk. */
    private void nextSweepChunk() {
        sweepIndex++;
        resetCursor();
        setChanged();
        if (sweepIndex >= queue.size()) {
            sweepIndex = -1;
            finish();
        }
    }

    /**
     * Scans the chunk from the top down, layer by layer, for the next block to mine, deleting
     * liquids on the way; at most {@link #SCAN_BUDGET} positions per tick. Returns null when the
     * chunk is done, {@link #SCANNING} when the budget ran out and {@link #CLAIMED} for claimed
     * liquid.
     */
    @Nullable
    private BlockPos findNextTarget(ServerLevel serverLevel, LevelChunk chunk) {
        ChunkPos mining = chunk.getPos();
        boolean drains = getDepthMode().drains();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int deleted = 0;
        // Every position looked at uses one of the 512 steps. A whole air section skipped at once
        // uses one step.
        for (int i = 0; i < SCAN_BUDGET; i++) {
            // floor is set here, because this only runs when wallDone and tickMining computes the
            // floor first.
            if (cursorY < floor.lowest()) {
                return null; // chunk done
            }
            if (cursorIndex == 0 && chunk.getSection(chunk.getSectionIndex(cursorY)).hasOnlyAir()) {
                // Skip ahead to the section below, the rest of the section is air anyway.
                cursorY = SectionPos.sectionToBlockCoord(SectionPos.blockToSectionCoord(cursorY)) - 1;
                continue;
            }
            if (cursorY < floor.at(cursorIndex)) {
                advanceCursor(); // below this column's floor
                continue;
            }
            // Column index layout: x = index & 15 and z = index >> 4, so index 37 is x 5, z 2.
            pos.set(mining.getBlockX(cursorIndex & 0xF), cursorY, mining.getBlockZ(cursorIndex >> 4));
            BlockState state = chunk.getBlockState(pos);
            // Modes that don't drain step over any block that holds liquid.
            if (!drains && MiningRules.hasLiquid(state)) {
                advanceCursor(); // liquids are left alone unless the depth mode drains
                continue;
            }
            if (MiningRules.isLiquid(state)) {
                if (!mayBreak(serverLevel, pos, state)) {
                    // A claimed liquid makes fireLaser skip the whole chunk.
                    return CLAIMED;
                }
                // Delete the liquid, seal the chunk edge and drain the neighbours.
                serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                LiquidWall.sealEdge(serverLevel, queue, mining, pos, wallPlacer(serverLevel));
                // The count includes the deleted block and its drained neighbours. All of it
                // counts toward the 256-per-tick budget and toward crystal wear, and no laser
                // energy is paid for it.
                int drained = 1 + LiquidWall.drainNeighbours(serverLevel, queue, mining, pos, floor.lowest(),
                        wallPlacer(serverLevel));
                deleted += drained;
                liquidsDeleted += drained;
                wear(drained);
                advanceCursor();
                // Liquid deletion budget used up for this tick.
                if (deleted >= LIQUID_BUDGET) {
                    // The cursor is already past the deleted block, so the next tick resumes after
                    // it.
                    return SCANNING;
                }
                continue;
            }
            if (MiningRules.canMine(serverLevel, pos, state)
                    && (drains || !MiningRules.holdsBackLiquid(serverLevel, pos))) {
                return pos.immutable();
            }
            advanceCursor();
        }
        return SCANNING; // try again next tick
    }

    /** Next position of the current chunk's ring that needs a wall, at most {@link #WALL_SCAN_BUDGET} positions per tick. */
    @Nullable
    private BlockPos findNextWallTarget(ServerLevel serverLevel) {
        ChunkPos ring = getWorkChunk();
        // The wall only reaches down to the mining floor.
        int bottom = getFixedFloor(serverLevel);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < WALL_SCAN_BUDGET; i++) {
            if (cursorY < bottom) {
                return null;
            }
            LiquidWall.setPos(pos, ring, cursorIndex, cursorY);
            // Positions inside a queued chunk are mined, not walled.
            if (queue.containsBlock(pos)) {
                advanceCursor();
                continue;
            }
            LevelChunk chunk = LiquidWall.loadedChunk(serverLevel, pos);
            if (chunk == null) {
                // The neighbouring chunk is not loaded yet.
                return SCANNING;
            }
            if (cursorY <= LiquidWall.columnTop(chunk, pos)) {
                BlockState state = chunk.getBlockState(pos);
                if (LiquidWall.needsWall(serverLevel, queue, pos, state) && mayWall(serverLevel, pos, state)) {
                    return pos.immutable();
                }
            }
            advanceCursor();
        }
        return SCANNING;
    }

    private void advanceCursor() {
        // Whether a layer is 256 or 68 positions wide is read at each step. Switching passes must
        // therefore reset the cursor, as skipWall does.
        cursorIndex++;
        // 256 columns per chunk layer while mining, 68 ring positions while walling
        if (cursorIndex >= (wallDone ? 256 : LiquidWall.COLUMNS)) {
            cursorIndex = 0;
            cursorY--;
        }
    }

    /** Lets LiquidWall place walls and delete liquids under this quarry's claim checks. */
    private LiquidWall.Placer wallPlacer(ServerLevel serverLevel) {
        return new LiquidWall.Placer() {
            @Override
            public void placeWall(BlockPos pos, BlockState replaced) {
                if (mayWall(serverLevel, pos, replaced)) {
                    mineBlock(serverLevel, pos, replaced, true);
                }
            }

            @Override
            public boolean mayDelete(BlockPos pos, BlockState state) {
                return mayBreak(serverLevel, pos, state);
            }
        };
    }

    /** The fake player behind all claim checks, recreated when the level or the owner changes. */
    private FakePlayer claimPlayer(ServerLevel serverLevel) {
        UUID owner = getMachineOwner();
        // The fake player is recreated when the level or the owner changes.
        if (claimPlayer == null || claimPlayer.level() != serverLevel || !Objects.equals(claimPlayerOwner, owner)) {
            claimPlayer = ClaimGuard.player(serverLevel, owner);
            claimPlayerOwner = owner;
            // The verdicts do not carry over to another player.
            breakClaims.clear();
            wallClaims.clear();
        }
        return claimPlayer;
    }

    /** true = claims are checked for every block, bypassing the claim caches. */
    private boolean perBlockClaims() {
        // Only the config string "per_block" turns on per-block checks; any other value uses the
        // caches.
        return debugPerBlockClaims != null ? debugPerBlockClaims
                : "per_block".equals(QuarryConfig.CLAIM_CHECK_MODE.get());
    }

    /** Game test hook: overrides the claim check mode for this machine - null goes back to the config. */
    public void debugSetPerBlockClaims(@Nullable Boolean perBlock) {
        debugPerBlockClaims = perBlock;
        breakClaims.clear();
        wallClaims.clear();
    }

    /** Whether claims allow breaking the block. */
    private boolean mayBreak(ServerLevel serverLevel, BlockPos pos, BlockState state) {
        if (perBlockClaims()) {
            return ClaimGuard.mayBreak(serverLevel, pos, state, claimPlayer(serverLevel));
        }
        long now = serverLevel.getGameTime();
        // A negative lookup means no cached verdict; 1 means allowed, any other value denied. New
        // verdicts are stored with the current game time.
        int known = breakClaims.lookup(pos, now);
        if (known >= 0) {
            return known == 1;
        }
        boolean allowed = ClaimGuard.mayBreak(serverLevel, pos, state, claimPlayer(serverLevel));
        breakClaims.put(pos, now, allowed);
        return allowed;
    }

    /** Whether claims allow placing a wall there, and breaking a non-air block it replaces. */
    private boolean mayWall(ServerLevel serverLevel, BlockPos pos, BlockState replaced) {
        if (perBlockClaims()) {
            return checkWall(serverLevel, pos, replaced);
        }
        long now = serverLevel.getGameTime();
        int known = wallClaims.lookup(pos, now);
        if (known >= 0) {
            return known == 1;
        }
        // Kept apart from breakClaims, because a wall verdict also needs place permission.
        boolean allowed = checkWall(serverLevel, pos, replaced);
        wallClaims.put(pos, now, allowed);
        return allowed;
    }

    private boolean checkWall(ServerLevel serverLevel, BlockPos pos, BlockState replaced) {
        FakePlayer player = claimPlayer(serverLevel);
        // Placing into air only needs place permission.
        return (replaced.isAir() || ClaimGuard.mayBreak(serverLevel, pos, replaced, player))
                && ClaimGuard.mayPlace(serverLevel, pos, player);
    }

    /** Whether claims allow queueing the chunk at all. */
    private boolean mayQueue(ChunkPos chunk) {
        // Without a ServerLevel, queueing is never refused here.
        return !(level instanceof ServerLevel serverLevel)
                || ClaimGuard.mayQueue(serverLevel, chunk, claimPlayer(serverLevel));
    }

    /** Skips the current chunk because claims deny it, tells the owner and moves on. */
    private void skipClaimedChunk() {
        // In the sweep a claimed chunk just ends its pass, without a message or a count.
        if (sweepIndex >= 0) {
            nextSweepChunk();
            return;
        }
        ChunkPos skipped = queue.current();
        claimSkipped++;
        if (skipped != null) {
            notifyOwner(Component.translatable("message.ender_laser_quarry.controller.chunk_claimed_skipped",
                    skipped.x(), skipped.z()));
        }
        // A skipped chunk wears no dish capacitors and starts no sweep; after the last one the
        // quarry finishes directly.
        queue.advance();
        resetCursor();
        setChanged();
        if (queue.current() == null) {
            finish();
        }
    }

    /** Sends a chat message to the machine owner, if online. */
    private void notifyOwner(Component message) {
        UUID owner = getMachineOwner();
        if (owner == null || level == null || level.getServer() == null) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            player.sendSystemMessage(message);
        }
    }

    /** Chunks skipped because of claims - shown on the screen. */
    public int getClaimSkipped() {
        return claimSkipped;
    }

    private boolean mineBlock(ServerLevel serverLevel, BlockPos pos, BlockState state, boolean wall) {
        // Air adds no wear; liquids and solid blocks add 1 each.
        int worn = state.isAir() ? 0 : 1;
        if (!state.isAir() && !MiningRules.isLiquid(state)) {
            // Solid blocks drop their loot, rolled with the crystal's tool.
            BlockEntity blockEntity = state.hasBlockEntity() ? serverLevel.getBlockEntity(pos) : null;
            if (!storeDrops(Block.getDrops(state, serverLevel, pos, blockEntity, null, miningTool()))) {
                // Output full: the block stays.
                return false;
            }
            // Break effects, capped per tick.
            if (level.getGameTime() != particleTick) {
                particleTick = level.getGameTime();
                particlesThisTick = 0;
            }
            if (particlesThisTick++ < PARTICLES_PER_TICK) {
                serverLevel.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
            }
        }
        if (wall) {
            serverLevel.setBlock(pos, LiquidWall.WALL_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        } else {
            ChunkPos mining = getWorkChunk();
            serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            if (getDepthMode().drains()) {
                // Seal the chunk edge and drain liquid next to the new hole.
                LiquidWall.sealEdge(serverLevel, queue, mining, pos, wallPlacer(serverLevel));
                // Coming from fireLaser the floor is always set; the level's minimum only covers
                // other callers.
                int bottom = floor != null ? floor.lowest() : serverLevel.getMinY();
                int drained = LiquidWall.drainNeighbours(serverLevel, queue, mining, pos, bottom, wallPlacer(serverLevel));
                liquidsDeleted += drained;
                worn += drained;
            }
        }
        wear(worn);
        return true;
    }

    /** Wears the crystal for removed blocks and liquids - more without coolant. */
    private void wear(int blocks) {
        if (blocks <= 0) {
            return;
        }
        liquidsAndBlocksWorn += blocks;
        CrystalObeliskBlockEntity obelisk = getObelisk();
        if (obelisk != null) {
            // An empty coolant tank multiplies the wear.
            obelisk.wearCrystal(blocks, coolantTank.isEmpty() ? QuarryConfig.UNCOOLED_WEAR_MULTIPLIER.get() : 1);
        }
    }

    /** Blocks and liquids that wore the crystal. */
    public long getWornCount() {
        return liquidsAndBlocksWorn;
    }

    /** Liquid blocks deleted by draining. */
    public long getLiquidsDeleted() {
        return liquidsDeleted;
    }

    /** Passes drops through the void filter, then into this tick's buffer or straight into the output. */
    private boolean storeDrops(List<ItemStack> drops) {
        // The filter runs first, so filtered items never take output space.
        drops = QuarryOutput.applyVoidFilter(drops, getInventory().getStack(FILTER));
        // Inside a mining tick, drops collect in the buffer; at any other time they go straight to
        // the slots.
        return tickOutput != null ? tickOutput.add(drops) : QuarryOutput.insertAll(getInventory(), OUTPUT, drops);
    }

    /**
     * Runs one tick's mining through a fresh output buffer that is flushed into the inventory
     * afterwards, also when mining stops early. A blocked output starts the retry wait.
     */
    private int withOutputBuffer(IntSupplier laser) {
        tickOutput = new QuarryOutput.Buffer(getInventory(), OUTPUT);
        try {
            return laser.getAsInt();
        } finally {
            QuarryOutput.Buffer buffer = tickOutput;
            tickOutput = null;
            buffer.flush();
            // A refused drop starts a wait of up to OUTPUT_RETRY_TICKS, keyed to the current
            // fingerprint.
            if (outputBlocked) {
                outputBlocked = false;
                outputFullTick = level.getGameTime();
                outputFullSignature = outputSignature();
                outputRetries++;
            }
        }
    }

    /** Marks the output as full for this tick's mining. */
    private void outputFull() {
        outputBlocked = true;
        // OUTPUT_LIMITED is shown when a port hit its rate in the last 10 ticks; otherwise the
        // slots are simply full.
        setProblem(isOutputLimited() ? QuarryStates.OUTPUT_LIMITED : MachineState.FULL_OUTPUT);
    }

    private boolean waitingForOutput() {
        if (outputFullTick == NEVER_LIMITED) {
            return false;
        }
        // Example: the output was found full at tick 1000, so the next try is at 1020, or earlier
        // if the slot contents change. A fingerprint that matches by chance only means waiting the
        // full 20 ticks.
        if (level.getGameTime() - outputFullTick < OUTPUT_RETRY_TICKS
                && outputSignature() == outputFullSignature) {
            // Nothing has changed yet: keep waiting.
            setProblem(isOutputLimited() ? QuarryStates.OUTPUT_LIMITED : MachineState.FULL_OUTPUT);
            return true;
        }
        // Something changed or the wait is over: try again.
        outputFullTick = NEVER_LIMITED;
        return false;
    }

    /** Fingerprint of the output slots, to notice when something was taken out. */
    private long outputSignature() {
        ItemStorage inventory = getInventory();
        long signature = 0;
        for (int i = 0; i < OUTPUT.count(); i++) {
            ResourceSlotId<ItemResource> slot = OUTPUT.slot(i);
            // An order-dependent mix of each slot's amount and resource hash. Overflow simply
            // wraps.
            signature = signature * 31 + 7L * inventory.getAmountAsInt(slot) + inventory.getResource(slot).hashCode();
        }
        return signature;
    }

    /** How often the quarry found its output full. */
    public int getOutputRetries() {
        return outputRetries;
    }

    private void finish() {
        // Finishing stops the quarry; a later start rewinds the queue.
        running = false;
        setChanged();
        pauseLaser();
        setProblem(QuarryStates.FINISHED);
    }

    private void fail(MachineState problem) {
        setProblem(problem);
        pauseLaser();
    }

    /** Shows the given problem (or none); NO_CAPACITOR stays shown while no capacitor is installed. */
    private void setProblem(@Nullable MachineState problem) {
        currentProblem = problem;
        Set<MachineState> current = getMachineStates();
        for (MachineState state : PROBLEM_STATES) {
            // NO_CAPACITOR is shown whenever no capacitor is installed, in addition to the given
            // problem. Only states that change are updated.
            boolean wanted = state == problem || state == MachineState.NO_CAPACITOR && !isCapacitorInstalled();
            if (wanted != current.contains(state)) {
                updateMachineState(state, wanted);
            }
        }
    }

    /** Comparator output from the output slots' fill: 0 when empty, 1 to 15 otherwise. */
    public int getComparatorSignal() {
        ItemStorage inventory = getInventory();
        float fill = 0;
        boolean any = false;
        for (int i = 0; i < OUTPUT.count(); i++) {
            ResourceSlotId<ItemResource> slot = OUTPUT.slot(i);
            int amount = inventory.getAmountAsInt(slot);
            if (amount > 0) {
                fill += (float) amount / Math.max(1, inventory.getCapacityAsInt(slot, inventory.getResource(slot)));
                any = true;
            }
        }
        // This is the average fill over all 12 output slots, mapped onto 1 to 15. One full slot
        // out of 12 gives 1/12 × 14 ≈ 1.17, which floors to 1, plus 1 = 2. All slots full gives
        // 15. Any item at all gives at least 1.
        return any ? Mth.floor(fill / OUTPUT.count() * 14.0F) + 1 : 0;
    }

    public boolean isVoidMode() {
        LaunchPadBlockEntity pad = getLinkedPad();
        // Void mode follows the pad live; it is not stored here.
        return pad != null && pad.isVoidSatelliteUp();
    }

    public List<Integer> getAsteroidQueue() {
        return Collections.unmodifiableList(asteroidQueue);
    }

    /** Is a space scan running right now. */
    public boolean isScanningSpace() {
        return spaceScanTicks > 0;
    }

    /** Remaining scan ticks (anything > 0 = scan running). */
    public int getSpaceScanTicks() {
        return spaceScanTicks;
    }

    /** The running space scan is waiting for radar energy or the void setup. */
    public boolean isScanStalled() {
        return isScanningSpace() && scanStalled;
    }

    /** Void mode problem - or null when everything is ready. */
    @Nullable
    private Component getVoidProblem() {
        if (!isVoidMode()) {
            return QuarryStates.NEEDS_VOID_SATELLITE.component();
        }
        if (getTier() != QuarryTier.ENDER) {
            // Only the ender tier works in void mode.
            return QuarryStates.VOID_NEEDS_ENDER.component();
        }
        LaunchPadBlockEntity pad = getLinkedPad();
        if (pad == null) {
            return Component.translatable("message.ender_laser_quarry.controller.no_scanner");
        }
        MachineState satelliteProblem = getSatelliteTierProblem(pad);
        if (satelliteProblem != null) {
            return satelliteProblem.component();
        }
        MachineState reflectorProblem = pad.getReflectorProblem();
        return reflectorProblem != null ? reflectorProblem.component() : null;
    }

    /**
     * Starts a space scan, paid with satellite dew; the asteroid field refreshes after
     * VOID_SCAN_TICKS radar-powered ticks.
     */
    @Nullable
    public Component tryScanSpace() {
        // Scan and analysis exclude each other: tryAnalyze refuses during a scan.
        if (analyzeId >= 0) {
            return Component.translatable("message.ender_laser_quarry.controller.scan_analyze_running");
        }
        Component problem = getVoidProblem();
        if (problem != null) {
            return problem;
        }
        // Calling again during a scan changes nothing and uses no dew.
        if (!isScanningSpace()) {
            LaunchPadBlockEntity pad = getLinkedPad();
            // Starting uses up the satellite's dew - without it no scan.
            if (pad == null || !pad.consumeScanDew()) {
                return QuarryStates.SATELLITE_NO_DEW.component();
            }
            spaceScanTicks = QuarryConfig.VOID_SCAN_TICKS.get();
            scanStalled = false;
            setChanged();
        }
        return null;
    }

    /** Adds/removes an asteroid in the queue, only possible while the laser is stopped. */
    @Nullable
    public Component trySetAsteroidQueued(int id, boolean queued) {
        if (running) {
            return Component.translatable("message.ender_laser_quarry.controller.stop_first");
        }
        if (!queued) {
            // The cast selects List.remove(Object). With a plain int it would call remove(int
            // index) and take out whichever asteroid sits at that position.
            if (asteroidQueue.remove((Integer) id)) {
                setChanged();
            }
            return null;
        }
        Component problem = getVoidProblem();
        if (problem != null) {
            return problem;
        }
        if (asteroidQueue.contains(id)) {
            return null;
        }
        // Only asteroids with known rock can be queued.
        Asteroid wanted = getLinkedPad().getAsteroids().get(id);
        if (wanted != null && level instanceof ServerLevel serverLevel
                && !BiomeSampling.knowsRock(serverLevel.getServer(), wanted)) {
            return Component.translatable(wanted.analyzed()
                    ? "message.ender_laser_quarry.controller.analyze_again"
                    : "message.ender_laser_quarry.controller.analyze_first");
        }
        int max = QuarryConfig.VOID_MAX_QUEUED.get();
        if (asteroidQueue.size() >= max) {
            return Component.translatable("message.ender_laser_quarry.controller.asteroid_queue_full", max);
        }
        // A gone asteroid skips the rock check above, so it is reported here, after the size
        // check.
        if (getLinkedPad().getAsteroids().get(id) == null) {
            return Component.translatable("message.ender_laser_quarry.controller.asteroid_gone");
        }
        asteroidQueue.add(id);
        setChanged();
        return null;
    }

    /**
     * Advances a running space scan one radar-powered step per tick; without energy the scan
     * stalls.
     */
    private void tickSpaceScan(ServerLevel serverLevel) {
        if (spaceScanTicks <= 0) {
            return;
        }
        LaunchPadBlockEntity scanPad = getLinkedPad();
        GroundRadarBlockEntity radar = scanPad != null ? scanPad.getRadar() : null;
        // Energy is spread over the ticks and rounded up: 10,000 over 600 ticks is 17 per tick.
        int perTick = Mth.ceil((double) QuarryConfig.VOID_SCAN_ENERGY.get() / QuarryConfig.VOID_SCAN_TICKS.get());
        // Every step needs the void setup intact and radar energy.
        if (radar != null && getVoidProblem() == null && radar.consumeScanEnergy(perTick)) {
            scanStalled = false;
            // Stalled ticks don't count down. The refresh keeps the asteroids that are queued.
            if (--spaceScanTicks == 0) {
                getLinkedPad().getAsteroids().refresh(serverLevel, serverLevel.getRandom(), asteroidQueue::contains);
                serverLevel.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6f, 1.4f);
            }
            setChanged();
        } else {
            scanStalled = true;
        }
    }

    /** The asteroid currently being analyzed (-1 = nothing). */
    public int getAnalyzeId() {
        return analyzeId;
    }

    /** Analysis progress 0..1 for the GUI bar, the lower of time and sampling progress (-1 without analysis). */
    public float getAnalyzeProgress() {
        if (analyzeId < 0) {
            return -1;
        }
        // Example: 300 of 600 ticks with sampling at 0.8 shows 0.5.
        float time = Math.min(1F, (float) analyzeTicks / QuarryConfig.VOID_ANALYZE_TICKS.get());
        return Math.min(time, analyzeSampleProgress);
    }

    /** Is the analysis waiting for energy. */
    public boolean isAnalyzeStalled() {
        return analyzeId >= 0 && analyzeStalled;
    }

    /** Starts analyzing an asteroid's rock; one analysis at a time, not during a space scan. */
    @Nullable
    public Component tryAnalyze(int id) {
        Component problem = getVoidProblem();
        if (problem != null) {
            return problem;
        }
        if (isScanningSpace()) {
            return Component.translatable("message.ender_laser_quarry.controller.analyze_scan_running");
        }
        Asteroid asteroid = getLinkedPad().getAsteroids().get(id);
        if (asteroid == null) {
            return Component.translatable("message.ender_laser_quarry.controller.asteroid_gone");
        }
        // Already known rock needs no analysis.
        if (analyzeId != id && (!(level instanceof ServerLevel serverLevel)
                || !BiomeSampling.knowsRock(serverLevel.getServer(), asteroid))) {
            if (analyzeId >= 0) {
                return Component.translatable("message.ender_laser_quarry.controller.analyze_busy");
            }
            analyzeId = id;
            analyzeTicks = 0;
            analyzeStalled = false;
            analyzeSampleProgress = 0;
            // Start sampling the biome right away.
            if (level instanceof ServerLevel serverLevel) {
                BiomeSampling.request(serverLevel.getServer(), asteroid.biome());
                serverLevel.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.5f, 1.8f);
            }
            setChanged();
        }
        return null;
    }

    /** Advances the running analysis: the biome sampling (see {@link BiomeSampling}) and the radar-powered timer, until both are done. */
    private void tickAnalyze(ServerLevel serverLevel) {
        if (analyzeId < 0) {
            return;
        }
        LaunchPadBlockEntity pad = getLinkedPad();
        Asteroid asteroid = pad != null ? pad.getAsteroids().get(analyzeId) : null;
        // Already analyzed and known, or gone: just let go.
        MinecraftServer server = serverLevel.getServer();
        // The analysis ends only when the asteroid is marked analyzed, the timer is done and the
        // rock is known, or when the asteroid is gone.
        if (asteroid == null || (asteroid.analyzed()
                && analyzeTicks >= QuarryConfig.VOID_ANALYZE_TICKS.get()
                && BiomeSampling.knowsRock(server, asteroid))) {
            analyzeId = -1;
            setChanged();
            return;
        }
        // Keep the biome sampling requested.
        BiomeSampling.request(server, asteroid.biome());
        BiomeSampling.Status status = BiomeSampling.status(server, asteroid.biome());
        if (status.state() == BiomeSampling.State.FAILED) {
            // Sampling failed: the asteroid is dropped from the field.
            pad.getAsteroids().remove(analyzeId);
            analyzeId = -1;
            serverLevel.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.6f, 1.2f);
            setChanged();
            return;
        }
        analyzeSampleProgress = status.state() == BiomeSampling.State.READY ? 1F : status.progress();
        int total = QuarryConfig.VOID_ANALYZE_TICKS.get();
        // The timer costs radar energy per tick and stops counting at the total.
        if (analyzeTicks < total) {
            GroundRadarBlockEntity radar = pad.getRadar();
            int perTick = Mth.ceil((double) QuarryConfig.VOID_ANALYZE_ENERGY.get() / total);
            if (radar == null || getVoidProblem() != null || !radar.consumeScanEnergy(perTick)) {
                analyzeStalled = true;
                return;
            }
            analyzeTicks++;
            setChanged();
        }
        analyzeStalled = false;
        // Both the timer and the sampling have to be done.
        if (analyzeTicks >= total && status.state() == BiomeSampling.State.READY) {
            pad.getAsteroids().setAnalyzed(analyzeId);
            analyzeId = -1;
            serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0f, 1.5f);
            serverLevel.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.5f, 1.9f);
            setChanged();
        }
    }

    /**
     * The void beam's target: a point {@link #SPACE_BEAM_LENGTH} blocks from the pad centre at orbit
     * altitude, tilted by {@link #SPACE_BEAM_TILT} towards the asteroid's place in the field.
     */
    public static BlockPos spaceBeamTarget(LaunchPadBlockEntity pad, Asteroid asteroid) {
        // Field coordinates are centred on 500, and the asteroid's y is the second horizontal
        // axis, used here as world z.
        double dx = asteroid.x() - 500.0;
        double dz = asteroid.y() - 500.0;
        // At the field's centre there is no heading - derive one from the id.
        double heading = dx == 0 && dz == 0 ? asteroid.id() * 2.4 : Math.atan2(dz, dx);
        // Example with 55° and 400 blocks: out = sin 55° × 400 ≈ 327.7, which rounds to 328 blocks
        // sideways, and up = cos 55° × 400 ≈ 229.4, which rounds to 229 above orbit altitude. An
        // asteroid at (600, 500) has heading 0, so the offset is (+328, altitude + 229, 0).
        double out = Math.sin(SPACE_BEAM_TILT) * SPACE_BEAM_LENGTH;
        double up = Math.cos(SPACE_BEAM_TILT) * SPACE_BEAM_LENGTH;
        return pad.getPadCenter().offset(
                (int) Math.round(Math.cos(heading) * out),
                pad.getOrbitAltitude() + (int) Math.round(up),
                (int) Math.round(Math.sin(heading) * out));
    }

    private void tickVoidMining(ServerLevel serverLevel, CrystalObeliskBlockEntity obelisk, LaunchPadBlockEntity pad) {
        // Void mining holds no chunk ticket.
        if (getTier() != QuarryTier.ENDER) {
            fail(QuarryStates.VOID_NEEDS_ENDER);
            return;
        }
        if (!obelisk.hasVoidCrystal()) {
            fail(QuarryStates.NEEDS_VOID_CRYSTAL);
            return;
        }
        // Drop asteroids that are gone from the field.
        AsteroidField field = pad.getAsteroids();
        // Gone asteroids are dropped before the empty check, so losing the last one finishes the
        // run.
        if (asteroidQueue.removeIf(id -> field.get(id) == null)) {
            setChanged();
        }
        if (asteroidQueue.isEmpty()) {
            finish();
            return;
        }
        if (!payOwnUsage()) {
            fail(recently(intakeLimitedTick) ? QuarryStates.INTAKE_LIMITED : MachineState.NO_POWER);
            return;
        }
        MachineState powering = obelisk.powerUp();
        if (powering == QuarryStates.POWERING_UP) {
            // Warming up is shown without fail, so pauseLaser does not run.
            clearBeam();
            setProblem(powering);
            return;
        }
        if (powering != null) {
            fail(powering);
            return;
        }
        if (waitingForOutput()) {
            return;
        }
        // All drops of this tick go through one output buffer.
        int speed = Math.max(1, obelisk.getBlocksPerTick());
        if (withOutputBuffer(() -> fireVoidLaser(serverLevel, obelisk, pad, field, speed)) > 0) {
            setChanged();
        }
    }

    /** Rolls space cherries for the mined blocks where the asteroid's biome grows them (about one in SPACE_CHERRY_ONE_IN), then outputs the pending ones. */
    private void rollSpaceCherries(ServerLevel serverLevel, Asteroid asteroid, int mined) {
        int oneIn = QuarryConfig.SPACE_CHERRY_ONE_IN.get();
        if (oneIn > 0 && SpaceCherries.grows(serverLevel.getServer(), asteroid.biome())) {
            if (cherryGap <= 0) {
                // A gap is drawn only when the old one is used up. The gap is not saved, so a
                // reload draws a new one.
                cherryGap = SpaceCherries.nextGap(serverLevel.getRandom(), oneIn);
            }
            cherryGap -= mined;
            // Example: gap 5 and 12 mined gives −7, so one cherry is pending and the next gap is
            // added (say 40, giving 33). Several cherries can come from one tick.
            while (cherryGap <= 0) {
                pendingCherries++;
                cherryGap += SpaceCherries.nextGap(serverLevel.getRandom(), oneIn);
            }
        }
        if (pendingCherries > 0) {
            List<ItemStack> cherries = new ArrayList<>();
            int max = ModItems.SPACE_CHERRY.get().getDefaultMaxStackSize();
            // Pending cherries are split into full stacks: 70 with a stack size of 64 become 64 +
            // 6.
            for (int left = pendingCherries; left > 0; left -= max) {
                cherries.add(new ItemStack(ModItems.SPACE_CHERRY.get(), Math.min(left, max)));
            }
            // The cherries stay pending until the output accepts them, even when no new ones grow.
            if (storeDrops(cherries)) {
                pendingCherries = 0;
            }
        }
    }

    /** Space cherries waiting for output space. */
    public int getPendingCherries() {
        return pendingCherries;
    }

    /** Mines up to {@code speed} blocks of the first queued asteroid, vein by vein from its rock composition. Returns the number mined. */
    private int fireVoidLaser(ServerLevel serverLevel, CrystalObeliskBlockEntity obelisk,
                               LaunchPadBlockEntity pad, AsteroidField field, int speed) {
        // The queue is non-empty and its first asteroid still exists, because tickVoidMining
        // checked both.
        int id = asteroidQueue.getFirst();
        Asteroid asteroid = field.get(id);
        AsteroidComposition rock = AsteroidComposition.of(serverLevel.getServer(), asteroid.biome());
        // Mining needs the rock composition known.
        if (rock == null || !BiomeSampling.knowsRock(serverLevel.getServer(), asteroid)) {
            fail(QuarryStates.ASTEROID_UNMEASURED);
            return 0;
        }
        // Never more than the asteroid has left.
        int limit = (int) Math.min(speed, asteroid.remaining());
        double costScale = MiningRules.enchantCostScale(obelisk.getCrystalEnchantments());
        BlockPos space = spaceBeamTarget(pad, asteroid);
        boolean drewEnergy = false;
        int mined = 0;
        while (mined < limit) {
            // The current vein carries over between ticks but is not saved, so after a reload a
            // new vein is rolled.
            if (pendingVoidBlock == null || voidVeinLeft <= 0) {
                // Start the next vein.
                AsteroidComposition.Vein vein = rock.nextVein(serverLevel.getRandom());
                pendingVoidBlock = vein.state();
                voidVeinLeft = vein.length();
            }
            BlockState state = pendingVoidBlock;
            // Void blocks have no world position, so the cost and the drops use the controller's
            // own position.
            int cost = MiningRules.energyCost(serverLevel, worldPosition, state, costScale);
            if (energyProgress < cost) {
                if (drewEnergy) {
                    break; // the budget of this tick is used up - carries on next tick
                }
                drewEnergy = true;
                if (!drawLaserEnergy(obelisk, cost, limit - mined)) {
                    break;
                }
            }
            setProblem(null);
            updateBeam(pad, space);
            if (energyProgress < cost) {
                break;
            }
            if (!storeDrops(Block.getDrops(state, serverLevel, worldPosition, null, null, miningTool()))) {
                outputFull();
                break;
            }
            energyProgress -= cost;
            voidVeinLeft--;
            blocksMined++;
            wear(1);
            mined++;
        }
        if (mined > 0) {
            rollSpaceCherries(serverLevel, asteroid, mined);
            // Every VOID_BLOCKS_PER_CHUNK mined blocks wear the dish capacitors once.
            voidWearBlocks += mined;
            // Example: 4090 counted plus 10 mined, with 4096 per wear, wears the capacitors once
            // and carries 4 over.
            while (voidWearBlocks >= QuarryConfig.VOID_BLOCKS_PER_CHUNK.get()) {
                voidWearBlocks -= QuarryConfig.VOID_BLOCKS_PER_CHUNK.get();
                obelisk.wearDishCapacitors();
            }
            // The field is only reduced after the drops were stored.
            field.take(id, mined);
            if (field.get(id) == null) {
                asteroidQueue.removeFirst();
                pendingVoidBlock = null; // the next asteroid starts a fresh vein
                if (asteroidQueue.isEmpty()) {
                    finish();
                }
            }
        }
        return mined;
    }

    private void updateBeam(LaunchPadBlockEntity pad, BlockPos target) {
        long now = level.getGameTime();
        // Switching pads clears the old beam and sends at once; otherwise updates go out at most
        // every 4 ticks.
        if (!pad.getBlockPos().equals(beamingPad)) {
            // Switched to another pad: clear the beam on the old one.
            clearBeam();
            beamingPad = pad.getBlockPos();
        } else if (now - lastBeamUpdate < BEAM_UPDATE_INTERVAL) {
            return;
        }
        lastBeamUpdate = now;
        CrystalObeliskBlockEntity obelisk = getObelisk();
        BlockState obeliskState = obelisk != null ? obelisk.getBlockState() : null;
        // Without the glow property the beam uses LASER.
        CrystalGlow glow = obeliskState != null && obeliskState.hasProperty(CrystalGlow.PROPERTY)
                ? obeliskState.getValue(CrystalGlow.PROPERTY)
                : CrystalGlow.LASER;
        pad.setBeamTarget(target, getTier(), glow);
    }

    /** Clears this quarry's beam on the pad it was aimed at. */
    private void clearBeam() {
        // isLoaded is checked before the lookup; beamingPad is forgotten either way.
        if (beamingPad != null && level != null && level.isLoaded(beamingPad)
                && level.getBlockEntity(beamingPad) instanceof LaunchPadBlockEntity pad) {
            pad.setBeamTarget(null);
        }
        beamingPad = null;
    }

    /**
     * Stops the beam and releases the working chunk's ticket.
     */
    private void pauseLaser() {
        clearBeam();
        if (level instanceof ServerLevel serverLevel) {
            releaseTicket(serverLevel);
        }
    }

    /** Keeps the working chunk loaded. Chunk change: remove the old ticket, set the new one. */
    private void acquireTicket(ServerLevel serverLevel, ChunkPos chunk) {
        // One working ticket at a time; the same chunk again changes nothing.
        if (chunk.equals(ticketedChunk)) {
            return;
        }
        releaseTicket(serverLevel);
        ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition, chunk.x(), chunk.z(), true, false);
        ticketedChunk = chunk;
    }

    /** Marks the unload so setRemoved keeps the base tickets. */
    @Override
    public void onChunkUnloaded() {
        // The flag is set before super, so that setRemoved during this unload sees it.
        chunkUnloading = true;
        super.onChunkUnloaded();
    }

    private void releaseTicket(ServerLevel serverLevel) {
        if (ticketedChunk != null) {
            ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition, ticketedChunk.x(), ticketedChunk.z(), false, false);
            ticketedChunk = null;
        }
    }

    @Override
    public void setRemoved() {
        // On an unload with base tickets held, the working chunk ticket is kept too.
        if (chunkUnloading && !baseTickets.isEmpty()) {
            // Only unloading: the base tickets stay.
            super.setRemoved();
            return;
        }
        // Removed for good: don't leave the beam or any tickets behind.
        pauseLaser();
        if (level instanceof ServerLevel serverLevel) {
            // An empty set releases every base ticket.
            setBaseTickets(serverLevel, Set.of());
        }
        super.setRemoved();
    }

    /** Keeps the base chunks loaded while running (if LOAD_BASE is on) and lets them go once a problem lasted PROBLEM_TIMEOUT seconds. */
    private void tickChunkLoading(ServerLevel serverLevel) {
        // Stuck means running while showing any problem except warming up.
        boolean stuck = running && currentProblem != null
                && currentProblem != QuarryStates.POWERING_UP;
        problemTicks = stuck ? problemTicks + 1 : 0;
        boolean keep = running && (debugLoadBase != null ? debugLoadBase : QuarryConfig.LOAD_BASE.get())
                && problemTicks <= QuarryConfig.PROBLEM_TIMEOUT.get() * 20;
        if (!keep) {
            if (!baseTickets.isEmpty()) {
                setBaseTickets(serverLevel, Set.of());
            }
            if (stuck) {
                // Past the timeout the working ticket goes too; acquireTicket takes it again once
                // mining gets that far.
                releaseTicket(serverLevel);
            }
            return;
        }
        // Refresh once a second, or at once when nothing is held yet.
        if (baseTickets.isEmpty() || serverLevel.getGameTime() % 20 == 0) {
            setBaseTickets(serverLevel, wantedBaseChunks());
        }
    }

    /** The chunks of the base parts (controller, obelisk, dishes, pad), skipping any within one chunk of an already chosen one. */
    private Set<ChunkPos> wantedBaseChunks() {
        List<BlockPos> parts = new ArrayList<>();
        parts.add(worldPosition);
        CrystalObeliskBlockEntity obelisk = getObelisk();
        if (obelisk != null) {
            parts.add(obelisk.getBlockPos());
            parts.addAll(obelisk.getDishes());
        }
        if (padPos != null) {
            parts.add(padPos);
        }
        Set<ChunkPos> centres = new LinkedHashSet<>();
        for (BlockPos part : parts) {
            ChunkPos chunk = ChunkPos.containing(part);
            // Greedy, in part order. A part within one chunk on both axes of a chosen chunk adds
            // nothing: controller in (0, 0), obelisk in (1, 1) is skipped, pad in (3, 0) is added.
            if (centres.stream().noneMatch(c -> Math.abs(c.x() - chunk.x()) <= 1 && Math.abs(c.z() - chunk.z()) <= 1)) {
                centres.add(chunk);
            }
        }
        return centres;
    }

    private void setBaseTickets(ServerLevel serverLevel, Set<ChunkPos> wanted) {
        // Only the differences are forced or released.
        if (wanted.equals(baseTickets)) {
            return;
        }
        for (ChunkPos chunk : baseTickets) {
            if (!wanted.contains(chunk)) {
                ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition, chunk.x(), chunk.z(), false, false);
            }
        }
        for (ChunkPos chunk : wanted) {
            if (!baseTickets.contains(chunk)) {
                ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition, chunk.x(), chunk.z(), true, false);
            }
        }
        baseTickets.clear();
        baseTickets.addAll(wanted);
        setChanged();
    }

    /** Game test hook: overrides LOAD_BASE - null goes back to the config. */
    private static @Nullable Boolean debugLoadBase;

    public static void debugSetLoadBase(@Nullable Boolean loadBase) {
        debugLoadBase = loadBase;
    }

    /** The chunks the base keeps loaded - empty when idle. */
    public Set<ChunkPos> getBaseTickets() {
        return Collections.unmodifiableSet(baseTickets);
    }

    /** Whether the running quarry holds base tickets. */
    public boolean keepsChunksAfterLoad() {
        return running && !baseTickets.isEmpty();
    }

    /**
     * Forgets all tickets without releasing them.
     */
    public void forgetTickets() {
        // The references are cleared without calling forceChunk, so the tickets themselves are not
        // removed here.
        baseTickets.clear();
        ticketedChunk = null;
        setChanged();
    }

    @Override
    protected ItemStorageLayout createInventoryLayout() {
        // Output is 12 slots of 64. The filter slot is GUI only and holds one item with the
        // ITEM_FILTER capability; pipes can neither insert nor extract it.
        return ItemStorageLayout.builder()
                .add(OUTPUT, SlotTemplates.output(64))
                .add(FILTER, slot -> slot
                        .guiRules(new SimpleSlotAccessRules(true, true))
                        .externalRules(new SimpleSlotAccessRules(false, false))
                        // holds one item filter
                        .capacity(1)
                        .filter((index, item) -> item.toStack().getCapability(EnderIOCapabilities.ITEM_FILTER) != null))
                .add(CAPACITOR, MachineSlotTemplates.capacitor())
                .build();
    }

    /** The ring's ports when the obelisk finds any, otherwise the controller itself. */
    public List<BlockPos> getConfigurables() {
        if (level != null) {
            // The obelisk is found from the ring, not from obeliskPos.
            CrystalObeliskBlockEntity obelisk = CrystalObeliskBlockEntity.findForRing(level, worldPosition);
            List<BlockPos> ports = obelisk != null ? obelisk.findPorts() : List.of();
            if (!ports.isEmpty()) {
                return ports;
            }
        }
        // No port in the ring: the controller itself stays configurable.
        return List.of(worldPosition);
    }

    @Override
    public IOConfig getDefaultIOConfig() {
        // The controller's own sides start with IO disabled.
        return IOConfig.of(IOMode.DISABLED);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new QuarryControllerMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput tag) {
        super.saveAdditionalSynced(tag);
        // Clients need the pad position.
        tag.storeNullable(PAD_POS, BlockPos.CODEC, padPos);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.storeNullable(OBELISK_POS, BlockPos.CODEC, obeliskPos);
        queue.save(tag);
        tag.putBoolean(RUNNING, running);
        tag.putBoolean(RUNNING_VOID, runningVoid);
        tag.putInt(CURSOR_Y, cursorY);
        tag.putInt(CURSOR_INDEX, cursorIndex);
        tag.putBoolean(TOP_RESOLVED, topResolved);
        tag.putBoolean(WALL_DONE, wallDone);
        tag.putInt(WALL_CHUNK_INDEX, wallChunkIndex);
        tag.putInt(SWEEP_INDEX, sweepIndex);
        tag.putInt(ENERGY_PROGRESS, energyProgress);
        tag.putInt(BLOCKS_MINED, blocksMined);
        tag.putInt(VOID_WEAR, voidWearBlocks);
        tag.putInt(PENDING_CHERRIES, pendingCherries);
        tag.putInt(HEAT, heat);
        // Stored as an ordinal, so reordering DepthMode changes what old saves load.
        tag.putInt(DEPTH_MODE, depthMode.ordinal());
        // A missing FLOOR_Y loads as null, which means the config default.
        if (floorY != null) {
            tag.putInt(FLOOR_Y, floorY);
        }
        tag.putIntArray(ASTEROID_QUEUE, asteroidQueue.stream().mapToInt(Integer::intValue).toArray());
        tag.putInt(SPACE_SCAN, spaceScanTicks);
        tag.putInt(ANALYZE_ID, analyzeId);
        tag.putInt(ANALYZE_TICKS, analyzeTicks);
        if (ticketedChunk != null) {
            // The working ticket and the base tickets are saved so a loaded controller knows which
            // forced chunks it owns.
            tag.putLong(TICKET_CHUNK, ticketedChunk.pack());
        }
        tag.store(BASE_TICKETS, Codec.LONG_STREAM, baseTickets.stream().mapToLong(ChunkPos::pack));
        tag.putChild(FLUIDS, fluidStorage);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        obeliskPos = tag.read(OBELISK_POS, BlockPos.CODEC).orElse(null);
        // PAD_POS comes from the synced data as well as the full save.
        padPos = tag.read(PAD_POS, BlockPos.CODEC).orElse(null);
        queue.load(tag);
        running = tag.getBooleanOr(RUNNING, false);
        runningVoid = tag.getBooleanOr(RUNNING_VOID, false);
        // The default matches resetCursor.
        cursorY = tag.getIntOr(CURSOR_Y, Integer.MAX_VALUE);
        cursorIndex = tag.getIntOr(CURSOR_INDEX, 0);
        topResolved = tag.getBooleanOr(TOP_RESOLVED, false);
        wallDone = tag.getBooleanOr(WALL_DONE, topResolved); // without the flag: walled when a top was known
        // The queue is loaded first, so this default index is valid.
        wallChunkIndex = tag.getIntOr(WALL_CHUNK_INDEX, queue.index());
        sweepIndex = tag.getIntOr(SWEEP_INDEX, -1);
        energyProgress = tag.getIntOr(ENERGY_PROGRESS, 0);
        blocksMined = tag.getIntOr(BLOCKS_MINED, 0);
        voidWearBlocks = tag.getIntOr(VOID_WEAR, 0);
        pendingCherries = tag.getIntOr(PENDING_CHERRIES, 0);
        heat = tag.getIntOr(HEAT, 0);
        depthMode = DepthMode.byOrdinal(tag.getIntOr(DEPTH_MODE, 0));
        floorY = tag.getInt(FLOOR_Y).orElse(null);
        asteroidQueue.clear();
        for (int id : tag.getIntArray(ASTEROID_QUEUE).orElse(new int[0])) {
            asteroidQueue.add(id);
        }
        spaceScanTicks = tag.getIntOr(SPACE_SCAN, 0);
        analyzeId = tag.getIntOr(ANALYZE_ID, -1);
        analyzeTicks = tag.getIntOr(ANALYZE_TICKS, 0);
        ticketedChunk = tag.getLong(TICKET_CHUNK).map(ChunkPos::unpack).orElse(null);
        baseTickets.clear();
        tag.read(BASE_TICKETS, Codec.LONG_STREAM).ifPresent(chunks -> chunks.forEach(chunk -> baseTickets.add(ChunkPos.unpack(chunk))));
        tag.readChild(FLUIDS, fluidStorage);
    }
}
