package com.zenrerel.content.launchpad;

import com.enderio.core.common.storage.ExternalResourceStorageView;
import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.io.fluid.FluidItemInteractive;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;
import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tank;
import com.zenrerel.content.Transfers;
import com.zenrerel.content.asteroid.AsteroidField;
import com.zenrerel.content.controller.MinimapSnapshot;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.obelisk.CrystalGlow;
import com.zenrerel.content.port.PortedMultiblock;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.zenrerel.content.satellite.RocketItem;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModDataComponents;
import com.zenrerel.init.ModTickets;
import com.zenrerel.init.ModTriggers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The launch pad: holds the rocket and satellite, the rocket-fuel and dew tanks, and runs
 * the flights that deploy, recover, resupply and move the satellite.
 *
 * <p>Flight runs on a server-owned clock ({@link FlightPhase}), calculated from
 * {@code phaseStart} and {@code level.getGameTime()}. The phase and its start are synced,
 * so the renderer derives the rocket and satellite positions from the game time plus
 * {@code partialTick}.
 */
public class LaunchPadBlockEntity extends MachineBlockEntity
        implements FluidItemInteractive, MultiConfigurable, PortedMultiblock {
    /** The rocket waiting to launch. */
    public static final SingleResourceSlotKey<ItemResource> ROCKET = new SingleResourceSlotKey<>();
    /** The satellite waiting to get on board. */
    public static final SingleResourceSlotKey<ItemResource> SATELLITE = new SingleResourceSlotKey<>();
    /** The rocket-fuel tank, drained on each launch. */
    public static final SingleResourceSlotKey<FluidResource> FUEL = new SingleResourceSlotKey<>();
    /** The dew tank, drained into void satellites on launch and resupply. */
    public static final SingleResourceSlotKey<FluidResource> DEW = new SingleResourceSlotKey<>();

    /** Blocks allowed on the outer ring of the pad. */
    public static final TagKey<Block> FRAME_BLOCKS = TagKey.create(Registries.BLOCK,
            ZenreRel.rl("launch_pad_frame"));

    /** The pad forms a (2r+1)^2 square around its center. */
    public static final int RADIUS = 2;

    /** Fluids accepted as rocket fuel. */
    public static final TagKey<Fluid> ROCKET_FUEL = TagKey.create(Registries.FLUID,
            ZenreRel.rl("rocket_fuel"));

    /** Fluids that load the satellite with dew. */
    public static final TagKey<Fluid> SPACE_SCAN_FLUID = TagKey.create(Registries.FLUID,
            ZenreRel.rl("space_scan_fluid"));

    /** Point in the pad's local space where the rocket stands. */
    public static final Vec3 LAUNCH_POINT = new Vec3(0.5, 1.0, 0.5);

    public static final float ROCKET_SCALE = 1.25f;

    /** Height above the rocket's position at which the carried satellite is docked. */
    public static final double PAYLOAD_DOCK_HEIGHT = 5.234375;

    /** Horizontal orbit distance around the orbit anchor. */
    public static final double ORBIT_RADIUS = 6.0;

    /** One revolution every 600 ticks. */
    public static final double ORBIT_SPEED = (float) (Math.PI * 2) / 600.0;

    /** Scale of the satellite while docked on the rocket. */
    public static final float SATELLITE_DOCKED_SCALE = 3.0f * 0.25f;

    /** Scale of the satellite in orbit. */
    public static final float SATELLITE_ORBIT_SCALE = 4.0f;

    /** How far below the orbiting satellite the reflector mirror sits. */
    public static final double REFLECTOR_MIRROR_DROP = 2.25;

    /** How far below the orbit the rocket hovers. */
    private static final double HOVER_BELOW_ORBIT = 6.0;

    /** How often the pad checks its structure again. */
    private static final int STRUCTURE_CHECK_INTERVAL = 20;

    /** Longest a scan waits for a single chunk to get loaded. */
    private static final int SCAN_LOAD_WAIT = 20 * 60;

    /** Most chunks handled in one scan step ({@link #scanStep()}). */
    private static final int KNOWN_PER_STEP = 32;

    /** How many ticks the link line flashes after linking. */
    public static final int LINK_FLASH_TICKS = 50;

    // --- NBT ---
    private static final String PHASE = "Phase";
    private static final String MISSION = "Mission";
    private static final String PHASE_START = "PhaseStart";
    private static final String FLIGHT_ROCKET = "FlightRocket";
    private static final String FULL_SAVE = "FullSave";
    private static final String FLUIDS = "Fluids";
    private static final String PAYLOAD = "Payload";
    private static final String CARGO_DEW = "CargoDew";
    private static final String SATELLITE_DEW = "SatelliteDew";
    private static final String ORBITING = "Orbiting";
    /** Synced flags for the items, which clients don't receive themselves. */
    private static final String HAS_PAYLOAD = "HasPayload";
    private static final String IN_ORBIT = "InOrbit";
    private static final String ROCKET_ON_PAD = "RocketOnPad";
    private static final String ALTITUDE = "Altitude";
    private static final String PLATING_OK = "PlatingOk";
    private static final String SKY_OK = "SkyOk";
    private static final String STATION_POS = "StationPos";
    private static final String UPLINK = "Uplink";
    private static final String SCAN_INDEX = "ScanIndex";
    private static final String SCAN_RADIUS = "ScanRadius";
    private static final String BEAM_TARGET = "BeamTarget";
    private static final String BEAM_TIER = "BeamTier";
    private static final String BEAM_GLOW = "BeamGlow";

    /** Tier and kind of the drawn satellite, so the client picks its model. */
    private static final String DRAWN_TIER = "DrawnSatelliteTier";
    private static final String DRAWN_VOID = "DrawnVoid";
    private static final String VOID_UP = "VoidUp";
    private static final String SCAN_IMAGES = "ScanImages";
    private static final String ASTEROIDS = "Asteroids";
    private static final String PAD_CENTER = "PadCenter";
    private static final String MARKED_CENTER = "MarkedCenter";
    private static final String LINK_FLASH = "LinkFlash";
    private static final String ORBIT_DX = "OrbitDx";
    private static final String ORBIT_DZ = "OrbitDz";
    private static final String MOVE_FROM_DX = "MoveFromDx";
    private static final String MOVE_FROM_DZ = "MoveFromDz";
    private static final String MOVE_START = "MoveStart";
    private static final String MOVE_TICKS = "MoveTicks";
    private static final String ARRIVING = "Arriving";
    /** Chosen destination of the transfer flight, and the satellite's range (synced). */
    private static final String TRANSFER_DX = "TransferDx";
    private static final String TRANSFER_DZ = "TransferDz";
    private static final String TRANSFER_RANGE = "TransferRange";

    /** Path of the current flight - captured when launching (the orbit may move mid-flight). */
    private static final String FLIGHT_DX = "FlightDx";
    private static final String FLIGHT_DZ = "FlightDz";

    private static final String RADAR_POS = "RadarPos";

    private static final String ENERGY = "Energy";

    private static final Vec3 UP = new Vec3(0, 1, 0);

    private static final double MAX_ROCKET_TILT = Math.toRadians(55.0);

    /** Energy of the pad: used by the radar uplink, fed by ports and the antenna. */
    public class PadEnergy extends SimpleEnergyHandler {
        PadEnergy() {
            super(QuarryConfig.RADAR_CAPACITY.get(), QuarryConfig.RADAR_MAX_INPUT.get(), 0);
        }

        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }

        public int getEnergyStored() {
            return energy;
        }

        public int getMaxEnergyStored() {
            return capacity;
        }

        public int receiveEnergy(int amount, boolean simulate) {
            return Transfers.insert(this, amount, simulate);
        }

        /**
         * Zero or negative amounts succeed without any change; only real draws count towards radar
         * usage.
         */
        public boolean consume(int amount) {
            if (energy < amount)
                return false;
            if (amount > 0) {
                set(energy - amount);
                radarUsedSum += amount;
            }
            return true;
        }

        /** Antenna feed: ignores the input limit. */
        int receiveAntenna(int amount) {
            // Clamped only by free space, not the input limit. receiveAntennaPower never passes a
            // non-positive amount.
            int taken = Math.min(amount, capacity - energy);
            if (taken > 0)
                set(energy + taken);
            return taken;
        }
    }

    private final FluidStorage fluidStorage;
    private final ResourceHandler<FluidResource> externalFluids;
    private final Tank fuelTank;
    private final Tank dewTank;
    private final PadEnergy energy = new PadEnergy();
    private boolean platingOk, skyOk;

    private FlightPhase phase = FlightPhase.IDLE;
    private FlightPhase.Mission mission = FlightPhase.Mission.DEPLOY;
    private long phaseStart;
    private int orbitAltitude = 150;
    /** The rocket and the satellite cargo on this flight. */
    private ItemStack flightRocket = ItemStack.EMPTY, payload = ItemStack.EMPTY;
    /** Dew carried on a resupply flight, poured into the orbiting satellite. */
    private int cargoDew;
    /** Client copy of the dew in the orbiting void satellite. */
    private int satelliteDew;
    private ItemStack orbiting = ItemStack.EMPTY;
    /** Synced item flags; clients receive these by sync/load. */
    private boolean hasPayload, inOrbit, rocketOnPad;
    /** Tier and kind of the drawn satellite, synced to the client. */
    private QuarryTier drawnSatelliteTier = QuarryTier.BASIC;
    private boolean drawnVoid;
    /** Client copy: is a void satellite in orbit. */
    private boolean voidUp;
    /** The controller linked to this pad. */
    @Nullable
    private BlockPos stationPos;

    /** Ground radar in the pad's ring (synced). */
    @Nullable
    private BlockPos radarPos;

    /** Uplink status, computed by the server and synced to the client. */
    private UplinkStatus uplink = UplinkStatus.NO_SATELLITE;

    /* --- Scan --- */

    /** How many chunks of the current coverage have been scanned. */
    private int scanIndex;

    /** Chunk radius of the scanned area, synced to the client. */
    private int scanRadius = QuarryTier.BASIC.defaultChunkRadius();

    /** Fractional scan steps accumulated per tick. */
    private double scanBudget;

    /** Scanned chunk snapshots (saved). */
    private final ScanImageStore scanImages = new ScanImageStore();

    private final AsteroidField asteroids = new AsteroidField(this::setChanged);

    /** Cycling index for refreshing snapshots once the scan is complete. */
    private int refreshIndex;

    /** When the scan started waiting for an unloaded chunk. */
    private long scanWaitStart = NEVER;

    // --- Relocation ---
    /** Current orbit chunk offset from the pad's chunk; (0,0) = orbits the pad. */
    private int orbitDx, orbitDz;
    /** Previous orbit offset and the timing of the move to the current one. */
    private int moveFromDx, moveFromDz, moveTicks;
    private long moveStart;
    private boolean arriving;

    /** Destination of the transfer flight. */
    private int transferDx, transferDz;
    /** Transfer range of the orbiting satellite. */
    private int transferRange;

    /** The orbit offset at launch, which the rocket flies to. */
    private int flightDx, flightDz;

    /** Whether the pad currently force-loads its own chunk. */
    private boolean selfLoaded;

    /** Block the reflected beam hits, and the tier and glow it is drawn with. */
    @Nullable
    private BlockPos beamTarget;
    private QuarryTier beamTier = QuarryTier.BASIC;
    private CrystalGlow beamGlow = CrystalGlow.LASER;

    /** Whether the structure was checked since loading. */
    private boolean structureChecked;

    /** The center of the recognized pad. */
    @Nullable
    private BlockPos padCenter;

    /** The plating block currently flagged as the center. */
    @Nullable
    private BlockPos markedCenter;
    /**
     * Half of Long.MIN_VALUE, so that "now - NEVER" stays a huge positive number instead of
     * overflowing. Every "now - tick <= linger" test and the link-flash age then read as long
     * expired.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;
    private long linkFlashStart = NEVER;

    // --- Antenna ---
    private static final String ANTENNA_FEEDING = "AntennaFeeding";
    private static final String ANTENNA_POWERED = "AntennaPowered";

    // --- Usage ---
    /** Power usage and input are averaged over this many ticks. */
    private static final int USAGE_WINDOW = 20;

    /** Ticks the antenna counts as feeding after a feed of at least {@link #FEED_SHOW_MIN}. */
    private static final int FEED_LINGER = 20;
    private static final int FEED_SHOW_MIN = 100;

    /** Ticks the antenna counts as powered after any feed. */
    private static final int TRICKLE_LINGER = 40;
    private long antennaFedTick = NEVER;
    private boolean antennaFeeding;
    private long antennaTrickleTick = NEVER;
    private boolean antennaPowered;

    private int radarUsedSum, radarUsage;
    /** Energy fed by the antenna, averaged per tick. */
    private int antennaInSum, antennaInput;

    public LaunchPadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAUNCH_PAD.get(), pos, state, true);
        // Fuel and dew tanks, each accepting only its own fluid tag.
        this.fluidStorage = new FluidStorage(FluidStorageLayout.builder()
                .add(FUEL, SlotTemplates.input(QuarryConfig.PAD_TANK_CAPACITY.get()),
                        slot -> slot.filter((i, f) -> f.is(ROCKET_FUEL)))
                .add(DEW, SlotTemplates.input(QuarryConfig.PAD_DEW_TANK.get()),
                        slot -> slot.filter((i, f) -> f.is(SPACE_SCAN_FLUID)))
                .build()) {
            @Override
            protected void onContentsChanged(int index, FluidStack previousContents) {
                super.onContentsChanged(index, previousContents);
                setChanged();
            }
        };
        this.externalFluids = new ExternalResourceStorageView<>(fluidStorage);

        this.fuelTank = new Tank(fluidStorage, FUEL);
        this.dewTank = new Tank(fluidStorage, DEW);
    }

    // --- Inventory and tanks ---

    protected ItemStorageLayout createInventoryLayout() {
        // Rocket and satellite slots only accept items while the pad is idle.
        return ItemStorageLayout.builder()
                .add(ROCKET, SlotTemplates.input(1), slot -> slot.filter(
                        (i, s) -> s.getItem() instanceof RocketItem && phase == FlightPhase.IDLE))
                .add(SATELLITE, SlotTemplates.input(1), slot -> slot.filter(
                        (i, s) -> s.getItem() instanceof SatelliteItem && phase == FlightPhase.IDLE))
                .build();
    }

    @Override
    protected void onInventoryContentsChanged(int slot) {
        super.onInventoryContentsChanged(slot);
        // Keep the synced rocketOnPad flag in step with the rocket slot.
        if (level != null && !level.isClientSide() && ROCKET.index(getInventory()) == slot) {
            boolean onPad = !getInventory().getStack(ROCKET).isEmpty();
            if (onPad != rocketOnPad) {
                rocketOnPad = onPad;
                syncToClients();
            }
        }
    }

    public FluidStorage getFluidStorage() {
        return fluidStorage;
    }

    public Tank getFuelTank() {
        return fuelTank;
    }

    /** Rocket fuel in the fuel tank. */
    public int getFuel() {
        return fuelTank.getFluidAmount();
    }

    public Tank getDewTank() {
        return dewTank;
    }

    @Nullable
    public SingleResourceSlotKey<FluidResource> tankFor(FluidStack fluid) {
        // Null for a fluid that neither tank accepts.
        return fluid.is(ROCKET_FUEL) ? FUEL : fluid.is(SPACE_SCAN_FLUID) ? DEW : null;
    }

    // --- Multiblock structure ---

    /** Re-checks the pad structure, sky, radar and machine states. */
    public void updateStructure() {
        if (level == null || level.isClientSide())
            return;
        BlockPos oldCenter = padCenter;
        boolean nowPlating = updatePadCenter();
        BlockPos center = getPadCenter();
        // Sky: nothing may stand above the pad's center.
        boolean nowSky = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ()) <= center
                .getY() + 1;

        BlockPos nowRadar = findRadar(center);
        // The radar is pointed at this pad on every check, even when it was already linked.
        if (nowRadar != null && level.getBlockEntity(nowRadar) instanceof GroundRadarBlockEntity radar) {
            radar.setStation(worldPosition);
        }
        // Compared before the fields are overwritten below. Any difference triggers one save and
        // sync at the end.
        boolean changed = nowPlating != platingOk || nowSky != skyOk
                || !Objects.equals(oldCenter, padCenter)
                || !Objects.equals(nowRadar, radarPos);
        platingOk = nowPlating;
        skyOk = nowSky;
        radarPos = nowRadar;
        // An incomplete pad clears the center flag from the plating.
        markCenter(platingOk ? center : null);

        // During a flight the rocket is away, so the flag is false whatever the slot holds.
        boolean nowRocketOnPad = phase == FlightPhase.IDLE
                && !getInventory().getStack(ROCKET).isEmpty();
        if (nowRocketOnPad != rocketOnPad) {
            rocketOnPad = nowRocketOnPad;
            changed = true;
        }
        // Altitude only adjusts to the configured value while the orbit is empty.
        if (phase == FlightPhase.IDLE && orbiting.isEmpty()) {
            int wanted = QuarryConfig.ORBIT_ALTITUDE.get();
            if (orbitAltitude != wanted) {
                orbitAltitude = wanted;
                changed = true;
            }
        }
        changed |= updateScanRadius();
        setState(QuarryStates.PAD_INCOMPLETE, !platingOk);
        setState(QuarryStates.NO_SKY, !skyOk);
        // Only reported on a complete pad.
        setState(QuarryStates.NO_RADAR, platingOk && radarPos == null);
        int cost = getLaunchCost();
        // getLaunchCost() is -1 with nothing to deploy, so the empty-tank state only shows while a
        // launch has a cost and the tank holds less than that cost.
        setState(MachineState.EMPTY_TANK,
                phase == FlightPhase.IDLE && cost > 0 && getFuel() < cost);
        if (changed) {
            setChanged();
            syncToClients();
        }
    }

    /**
     * Picks the pad center. During a flight the current center is kept; otherwise the
     * best-scoring candidate wins. Returns whether the pad is complete.
     */
    private boolean updatePadCenter() {
        if (phase != FlightPhase.IDLE && padCenter != null) {
            // 25 is the full (2*RADIUS+1)^2 = 5 x 5 square. During a flight the known center is
            // kept, so the rocket's path and effects do not jump to another candidate.
            return padScore(padCenter) == 25;
        }
        List<BlockPos> candidates = new ArrayList<>();
        if (padCenter != null)
            candidates.add(padCenter);
        candidates.add(defaultCenter());
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++)
                if (Math.max(Math.abs(dx), Math.abs(dz)) == RADIUS)
                    candidates.add(worldPosition.offset(-dx, 0, -dz));

        BlockPos best = null;
        int bestScore = -1;
        for (BlockPos candidate : candidates) {
            int score = padScore(candidate);
            // Strictly greater, so ties keep the earlier candidate: the current center first, then
            // the default one derived from the facing.
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        // best is always set, because the list is never empty and every score is at least 0, above
        // the initial -1.
        padCenter = best.immutable();
        return bestScore == 25;
    }

    /**
     * How many of the 25 pad positions around the candidate are correct. One ground radar
     * on the outer ring counts in place of a frame block.
     */
    private int padScore(BlockPos center) {
        int score = 0;
        boolean radar = false;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (pos.equals(worldPosition)) {
                    score++; // the launch pad itself
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                boolean outer = Math.max(Math.abs(dx), Math.abs(dz)) == RADIUS;
                // Only the first radar seen on the ring stands in for a frame block. Further
                // radars score only if they carry the frame tag.
                if (outer && !radar && state.is(ModBlocks.GROUND_RADAR.get())) {
                    radar = true;
                    score++;
                } else if (outer ? state.is(FRAME_BLOCKS)
                        : state.is(ModBlocks.LAUNCH_PAD_PLATING.get())) {
                    score++;
                }
            }
        }
        return score;
    }

    /**
     * Finds a ground radar on the outer ring. If several are present, the previously linked
     * one is kept.
     */
    @Nullable
    private BlockPos findRadar(BlockPos center) {
        BlockPos found = null;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (Math.max(Math.abs(dx), Math.abs(dz)) != RADIUS)
                    continue;
                if (!(level.getBlockEntity(pos) instanceof GroundRadarBlockEntity))
                    continue;

                if (pos.equals(radarPos))
                    return radarPos;
                if (found == null)
                    found = pos.immutable();
            }
        }
        return found;
    }

    private BlockPos defaultCenter() {
        Direction front = getBlockState().getOptionalValue(BlockStateProperties.HORIZONTAL_FACING)
                .orElse(Direction.NORTH);
        return worldPosition.relative(front.getOpposite(), RADIUS);
    }

    /** Pad center; falls back to the block's own position. */
    public BlockPos getPadCenter() {
        return padCenter != null ? padCenter : worldPosition;
    }

    /** Sets {@link LaunchPadPlatingBlock#CENTER} on the center of the recognized pad and clears the old one. */
    public void markCenter(@Nullable BlockPos center) {
        if (level == null || level.isClientSide())
            return;
        // The old block loses its flag only when the center moves. The flag is set on every call,
        // which restores it if the center plating was replaced; setCenterFlag does nothing when
        // the value already matches.
        if (!Objects.equals(center, markedCenter)) {
            setCenterFlag(markedCenter, false);
            markedCenter = center;
            setChanged();
        }
        setCenterFlag(center, true);
    }

    private void setCenterFlag(@Nullable BlockPos pos, boolean center) {
        if (pos == null)
            return;
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(LaunchPadPlatingBlock.CENTER)
                || state.getValue(LaunchPadPlatingBlock.CENTER) == center)
            return;
        // Sent to clients without neighbor notifications, so toggling the flag does not cascade
        // block updates around the pad.
        level.setBlock(pos, state.setValue(LaunchPadPlatingBlock.CENTER, center), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    public boolean isPlatingComplete() {
        return platingOk;
    }

    public boolean hasSky() {
        return skyOk;
    }

    public boolean isFormed() {
        return platingOk;
    }

    // --- PortedMultiblock ---

    public List<BlockPos> getConfigurables() {
        // Without ports the pad block itself is configured.
        List<BlockPos> ports = findPorts();
        return ports.isEmpty() ? List.of(worldPosition) : ports;
    }

    public IOConfig getDefaultIOConfig() {
        return IOConfig.of(IOMode.DISABLED);
    }

    // --- PortedMultiblock: what the ports are connected to ---

    @Nullable
    @Override
    public ResourceHandler<ItemResource> getPortItemHandler() {
        return ITEM_HANDLER_PROVIDER.getCapability(this, null);
    }

    @Nullable
    @Override
    public ResourceHandler<FluidResource> getPortFluidHandler() {
        return externalFluids; // fuel+dew
    }

    @Nullable
    @Override
    public EnergyHandler getPortEnergyStorage() {
        return energy;
    }

    public PadEnergy getEnergy() {
        return energy;
    }

    /** Stored energy in percent. */
    public int getEnergyPercent() {
        // Long math keeps the product from overflowing. Example: 750 of 1000 gives 75, and a zero
        // capacity gives 0.
        return energy.getMaxEnergyStored() <= 0 ? 0
                : (int) (100L * energy.getEnergyStored() / energy.getMaxEnergyStored());
    }

    /** Feeds antenna power into the pad's energy buffer; returns the amount taken. */
    public int receiveAntennaPower(int max) {
        int taken = max <= 0 ? 0 : energy.receiveAntenna(max);
        if (taken > 0 && level != null) {
            antennaInSum += taken;
            antennaTrickleTick = level.getGameTime();
            if (taken >= FEED_SHOW_MIN)
                antennaFedTick = level.getGameTime();
        }
        return taken;
    }

    public int getRadarUsage() {
        return radarUsage;
    }

    public int getAntennaInput() {
        return antennaInput;
    }

    /** Whether the antenna recently fed a substantial amount. */
    public boolean isAntennaFeeding() {
        return antennaFeeding;
    }

    /** Whether the antenna recently fed any energy. */
    public boolean isAntennaPowered() {
        return antennaPowered;
    }

    private void updatePowerStats(ServerLevel serverLevel) {
        long now = serverLevel.getGameTime();
        // Sums are averaged and reset every USAGE_WINDOW ticks. Integer division truncates, so 30
        // over 20 ticks reads as 1 per tick.
        if (now % USAGE_WINDOW == 0) {
            radarUsage = radarUsedSum / USAGE_WINDOW;
            antennaInput = antennaInSum / USAGE_WINDOW;
            radarUsedSum = 0;
            antennaInSum = 0;
        }
        // Feeding lingers 20 ticks after a feed of at least 100, and powered lingers 40 ticks
        // after any feed. A change in either syncs once.
        boolean feeding = now - antennaFedTick <= FEED_LINGER;
        boolean powered = now - antennaTrickleTick <= TRICKLE_LINGER;
        if (feeding != antennaFeeding || powered != antennaPowered) {
            antennaFeeding = feeding;
            antennaPowered = powered;
            syncToClients();
        }
    }

    @Override
    public List<BlockPos> findPorts() {
        List<BlockPos> ports = new ArrayList<>();
        if (level == null)
            return ports;
        BlockPos center = getPadCenter();
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (level.getBlockEntity(pos) instanceof StructurePortBlockEntity)
                    ports.add(pos);
            }
        return ports;
    }

    // --- Linked controller ---

    @Nullable
    public BlockPos getStationPos() {
        return stationPos;
    }

    /** Sets or clears the linked controller. Linking starts the link flash. */
    public void setStation(@Nullable BlockPos pos) {
        // Linking always restarts the flash and syncs, even to the same controller. Clearing a
        // link that is already clear returns early.
        boolean flash = pos != null && level != null;
        if (flash)
            linkFlashStart = level.getGameTime();
        else if (Objects.equals(stationPos, pos))
            return;
        stationPos = pos == null ? null : pos.immutable();
        setChanged();
        syncToClients();
    }

    /**
     * The linked controller - or {@code null} if it is not loaded, gone, or linked to
     * another pad.
     */
    @Nullable
    public QuarryControllerBlockEntity getStation() {
        if (level == null || stationPos == null || !level.isLoaded(stationPos))
            return null;
        // The link only holds while the controller points back at this pad. A controller re-linked
        // elsewhere yields null here.
        return level.getBlockEntity(stationPos) instanceof QuarryControllerBlockEntity controller
                && worldPosition
                .equals(controller.getPadPos()) ? controller : null;
    }

    @Nullable
    public BlockPos getRadarPos() {
        return radarPos;
    }

    /** The pad's ground radar, or {@code null} if missing or not loaded. */
    @Nullable
    public GroundRadarBlockEntity getRadar() {
        if (level == null || radarPos == null || !level.isLoaded(radarPos))
            return null;
        return level.getBlockEntity(radarPos) instanceof GroundRadarBlockEntity radar ? radar : null;
    }

    // --- Launching ---

    /** Starts a deploy or recover flight; returns the reason on failure, {@code null} on success. */
    @Nullable
    public Component tryLaunch() {
        if (level == null || level.isClientSide())
            return launchError("busy");
        if (phase != FlightPhase.IDLE)
            return launchError("busy");
        // Re-checked first, so refusals use the current structure rather than the last periodic
        // check.
        updateStructure();
        if (!platingOk)
            return launchError("incomplete");
        if (!skyOk)
            return launchError("no_sky");
        ItemStack rocket = getInventory().getStack(ROCKET);
        if (rocket.isEmpty())
            return launchError("no_rocket");
        FlightPhase.Mission newMission = orbiting.isEmpty() ? FlightPhase.Mission.DEPLOY
                : FlightPhase.Mission.RECOVER;
        ItemStack satellite = getInventory().getStack(SATELLITE);
        if (newMission == FlightPhase.Mission.DEPLOY && satellite.isEmpty())
            return launchError("no_satellite");
        if (newMission == FlightPhase.Mission.RECOVER && !satellite.isEmpty())
            return launchError("satellite_slot_full");
        int cost = getLaunchCost();
        if (getFuel() < cost)
            return Component
                    .translatable("message.ender_laser_quarry.launch.no_fuel", getFuel(), cost);
        // Fuel is taken only after every check has passed, so a refused launch costs nothing.
        if (cost > 0)
            fuelTank.drain(cost, false);
        // The flight holds copies, so the slots can be emptied while the items are away.
        flightRocket = rocket.copy();
        getInventory().setStack(ROCKET, ItemStack.EMPTY);
        if (newMission == FlightPhase.Mission.DEPLOY) {
            payload = satellite.copy();
            getInventory().setStack(SATELLITE, ItemStack.EMPTY);
            // Dew is topped up on the flight's copy, so the satellite reaches orbit carrying it.
            loadDew(payload);
        }
        mission = newMission;
        // The rocket flies to the orbit offset at launch time.
        flightDx = orbitDx;
        flightDz = orbitDz;
        refreshSyncedItems();
        setPhase(FlightPhase.COUNTDOWN, level.getGameTime());
        return null;
    }

    private static Component launchError(String key) {
        return Component.translatable(
                "message.ender_laser_quarry.launch." + key);
    }

    /**
     * Starts a transfer flight that moves the orbiting satellite to the chunk offset
     * (dx, dz); returns the reason on failure, {@code null} on success.
     */
    @Nullable
    public Component tryTransfer(int dx, int dz) {
        if (level == null || level.isClientSide())
            return launchError("busy");
        // A satellite that is still arriving blocks new flights until its move ends.
        if (phase != FlightPhase.IDLE || arriving)
            return launchError("busy");
        updateStructure();
        if (!platingOk)
            return launchError("incomplete");
        if (!skyOk)
            return launchError("no_sky");
        if (getInventory().getStack(ROCKET).isEmpty())
            return launchError("no_rocket");
        QuarryTier tier = getSatelliteTier();
        if (tier == null)
            return launchError("transfer_no_satellite");
        if (isVoidSatelliteUp())
            return launchError("transfer_void");
        int range = ((SatelliteItem) orbiting.getItem()).transferRange();
        if (range <= 0)
            return Component
                    .translatable("message.ender_laser_quarry.launch.transfer_tier", tier.displayName());
        // Range is a square limit on the absolute offset from the pad, while the fuel cost uses
        // the straight-line distance from the current orbit. Example: range 4 allows (4, 4), which
        // is about 5.66 chunks from (0, 0).
        if (Math.max(Math.abs(dx), Math.abs(dz)) > range)
            return Component
                    .translatable("message.ender_laser_quarry.launch.transfer_too_far", range);
        // Staying at the current offset is refused before any fuel is taken.
        if (dx == orbitDx && dz == orbitDz)
            return launchError("transfer_same");
        // The quarry must be stopped before its satellite moves.
        QuarryControllerBlockEntity station = getStation();
        if (station != null && station.isRunning())
            return launchError("transfer_stop_quarry");
        int cost = getTransferCost(dx, dz);
        if (getFuel() < cost)
            return Component
                    .translatable("message.ender_laser_quarry.launch.no_fuel", getFuel(), cost);
        if (cost > 0)
            fuelTank.drain(cost, false);
        flightRocket = getInventory().getStack(ROCKET).copy();
        getInventory().setStack(ROCKET, ItemStack.EMPTY);
        transferDx = dx;
        transferDz = dz;
        mission = FlightPhase.Mission.TRANSFER;
        flightDx = orbitDx;
        flightDz = orbitDz; // fly to the current orbit
        refreshSyncedItems();
        setPhase(FlightPhase.COUNTDOWN, level.getGameTime());
        return null;
    }

    /** Distance in chunks between the current orbit and the given offset. */
    public double getTransferDistance(int dx, int dz) {
        // The squares are taken in double, so large offsets do not overflow int.
        return Math.sqrt((double) (dx - orbitDx) * (dx - orbitDx) + (double) (dz - orbitDz) * (dz - orbitDz));
    }

    /**
     * Transfer cost: the base cost plus {@link QuarryConfig#FUEL_PER_TRANSFER_CHUNK} per
     * chunk of distance, rounded up.
     */
    public int getTransferCost(int dx, int dz) {
        // Example: base 100 and 2 per chunk, moving from (0, 0) to (3, 4), is 5 chunks; the cost
        // is 100 + ceil(5 * 2) = 110.
        return getTransferBaseCost()
                + (int) Math.ceil(getTransferDistance(dx, dz) * QuarryConfig.FUEL_PER_TRANSFER_CHUNK.get());
    }

    /** Return fuel of the orbiting satellite, or of the basic tier if none. */
    public int getTransferBaseCost() {
        return orbiting.getItem() instanceof SatelliteItem satellite ? satellite.returnFuel()
                : QuarryTier.BASIC.returnFuel();
    }

    /** Fuel needed for the next launch, or -1 if there is no satellite to deploy. */
    public int getLaunchCost() {
        if (!orbiting.isEmpty())
            return getTransferBaseCost(); // Recovery
        return getInventory().getStack(SATELLITE)
                .getItem() instanceof SatelliteItem satellite
                        ? satellite.launchFuel()
                        : -1;
    }

    /** Fills a void satellite's dew from the dew tank. */
    private void loadDew(ItemStack satellite) {
        if (!SatelliteItem.isVoid(satellite))
            return;
        int have = SatelliteItem.getDew(satellite);
        // Example: capacity 1000, 800 already inside and 500 in the tank drains only 200.
        int take = Math.min(dewTank.getFluidAmount(), SatelliteItem.dewCapacity() - have);
        if (take <= 0)
            return;
        dewTank.drain(take, false);
        SatelliteItem.setDew(satellite, have + take);
    }

    /**
     * Starts a resupply flight that carries dew up to the orbiting void satellite; returns
     * the reason on failure, {@code null} on success.
     */
    @Nullable
    public Component tryResupply() {
        if (level == null || level.isClientSide())
            return launchError("busy");
        if (phase != FlightPhase.IDLE || arriving)
            return launchError("busy");
        updateStructure();
        if (!platingOk)
            return launchError("incomplete");
        if (!skyOk)
            return launchError("no_sky");
        if (getInventory().getStack(ROCKET).isEmpty())
            return launchError("no_rocket");
        if (!SatelliteItem.isVoid(orbiting))
            return launchError("resupply_no_void");
        int space = SatelliteItem.dewCapacity() - SatelliteItem.getDew(orbiting);
        if (space <= 0)
            return launchError("resupply_full");
        if (dewTank.getFluidAmount() <= 0)
            return launchError("resupply_no_dew");
        int cost = getTransferBaseCost();
        if (getFuel() < cost)
            return Component
                    .translatable("message.ender_laser_quarry.launch.no_fuel", getFuel(), cost);
        if (cost > 0)
            fuelTank.drain(cost, false);
        // Carries what fits, limited by the tank. Example: capacity 1000, 300 in the satellite and
        // 500 in the tank loads 500.
        cargoDew = Math.min(space, dewTank.getFluidAmount());
        dewTank.drain(cargoDew, false);
        flightRocket = getInventory().getStack(ROCKET).copy();
        getInventory().setStack(ROCKET, ItemStack.EMPTY);
        mission = FlightPhase.Mission.RESUPPLY;
        flightDx = orbitDx;
        flightDz = orbitDz;
        refreshSyncedItems();
        setPhase(FlightPhase.COUNTDOWN, level.getGameTime());
        return null;
    }

    /** Dew in the orbiting satellite; clients read the synced value. */
    public int getSatelliteDew() {
        // The server reads the item itself; clients only have the synced copy.
        return level == null || level.isClientSide() ? satelliteDew : SatelliteItem.getDew(orbiting);
    }

    /** Takes one scan's worth of dew from the orbiting void satellite; false if it has too little. */
    public boolean consumeScanDew() {
        int need = QuarryConfig.VOID_SCAN_DEW.get();
        int have = SatelliteItem.getDew(orbiting);
        if (!SatelliteItem.isVoid(orbiting) || have < need)
            return false;
        SatelliteItem.setDew(orbiting, have - need);
        setChanged();
        syncToClients();
        return true;
    }

    /** Whether a void satellite is in orbit without enough dew for a scan. */
    public boolean isOutOfDew() {
        return isVoidSatelliteUp() && getSatelliteDew() < QuarryConfig.VOID_SCAN_DEW.get();
    }

    /** Duration of the orbit move in ticks, growing with distance and clamped to 60..300. */
    public static int relocationTicks(double chunks) {
        // Example: 10 chunks give 60 + 60 = 120 ticks. 0 chunks give the minimum of 60, and 40 or
        // more give the cap of 300.
        return (int) Mth.clamp(60 + chunks * 6, 60, 300);
    }

    private void startRelocation(ServerLevel serverLevel, long start) {
        moveFromDx = orbitDx;
        moveFromDz = orbitDz;
        orbitDx = transferDx;
        orbitDz = transferDz;
        // moveStart is the end of orbit operations rather than the current tick, so the move
        // timeline lines up with the phase clock.
        moveStart = start;
        moveTicks = relocationTicks(Math.sqrt((double) (orbitDx - moveFromDx) * (orbitDx - moveFromDx)
                + (double) (orbitDz - moveFromDz) * (orbitDz - moveFromDz)));
        arriving = true;
        // Full scan of the new orbit
        scanIndex = 0;
        refreshIndex = 0;
        scanWaitStart = NEVER;
        setChanged();
        syncToClients();
        serverLevel.playSound(null, getPadCenter(), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 2.0f, 1.3f);
    }

    private void tickArrival(ServerLevel serverLevel) {
        // Arrival completes only once the move's duration has passed. Until then the satellite
        // counts as relocating and does not scan.
        if (!arriving || serverLevel.getGameTime() < moveStart + moveTicks)
            return;
        arriving = false;
        setChanged();
        syncToClients();
        serverLevel.playSound(null, getPadCenter(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 2.0f, 1.2f);
        serverLevel.playSound(null, getPadCenter(), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5f, 1.5f);
        QuarryControllerBlockEntity station = getStation();
        // The controller is told before any players, once per arrival.
        if (station != null)
            station.onSatelliteMoved(this);
        // Tell nearby players and the quarry's owner about the new area.
        ChunkPos area = getOrbitChunk();
        // Side length in chunks: radius 2 gives a 5 x 5 area.
        int across = scanRadius * 2 + 1;
        Component message = Component.translatable("message.ender_laser_quarry.transfer.arrived",
                area.getMiddleBlockX(), area.getMiddleBlockZ(),
                across, across).withStyle(ChatFormatting.AQUA);
        Set<ServerPlayer> told = new HashSet<>();
        for (ServerPlayer player : serverLevel.players()) {
            // Players within 48 blocks of the pad center, plus the quarry owner if online. The set
            // keeps someone who is both from getting the message twice.
            if (player.blockPosition().closerThan(getPadCenter(), 48))
                told.add(player);
        }
        if (station != null && station.getMachineOwner() != null) {
            ServerPlayer owner = serverLevel.getServer().getPlayerList()
                    .getPlayer(station.getMachineOwner());
            if (owner != null)
                told.add(owner);
        }
        told.forEach(p -> p.sendSystemMessage(message));
    }

    // --- Orbit chunk ---

    /** The chunk the satellite orbits - the pad's chunk plus the current offset. */
    public ChunkPos getOrbitChunk() {
        // Based on the pad center's chunk, which can differ from the block's own chunk used for
        // force-loading.
        ChunkPos pad = ChunkPos.containing(getPadCenter());
        return new ChunkPos(pad.x() + orbitDx, pad.z() + orbitDz);
    }

    public int getOrbitDx() {
        return orbitDx;
    }

    public int getOrbitDz() {
        return orbitDz;
    }

    public boolean isRelocating() {
        // A transfer flight counts as relocating from countdown to landing, and afterwards until
        // arrival.
        return arriving
                || (phase != FlightPhase.IDLE && mission == FlightPhase.Mission.TRANSFER);
    }

    /** Progress of the orbit move {@code 0..1}. */
    public float getRelocationProgress(float partialTick) {
        if (!arriving || level == null || moveTicks <= 0)
            return 0;
        return Mth.clamp((level.getGameTime() - moveStart + partialTick) / moveTicks, 0, 1);
    }

    public boolean isArriving() {
        return arriving;
    }

    /** The move direction (normalized, horizontal). Zero outside relocation. */
    public Vec3 getRelocationDirection() {
        Vec3 dir = new Vec3(orbitDx - moveFromDx, 0, orbitDz - moveFromDz);
        // A zero move cannot be normalized, so it gives ZERO instead.
        return !arriving || dir.lengthSqr() < 1.0e-6 ? Vec3.ZERO : dir.normalize();
    }

    /**
     * Progress {@code 0..1} of a transfer flight across countdown, ascent and orbit
     * operations; {@code 0} outside a transfer flight and during descent.
     */
    public float getTransferFlightProgress() {
        if (level == null || mission != FlightPhase.Mission.TRANSFER
                || phase == FlightPhase.IDLE || phase == FlightPhase.DESCENT)
            return 0;
        int total = FlightPhase.COUNTDOWN.duration() + FlightPhase.ASCENT.duration()
                + FlightPhase.ORBIT_OPS.duration();
        int before = switch (phase) {
            case COUNTDOWN -> 0;
            case ASCENT -> FlightPhase.COUNTDOWN.duration();
            case ORBIT_OPS -> FlightPhase.COUNTDOWN.duration() + FlightPhase.ASCENT.duration();
            default -> 0;
        };
        // Example: halfway through the ascent, with countdown 100, ascent 200 and orbit ops 100
        // ticks, progress is (100 + 100) / 400 = 0.5.
        return Mth.clamp((before + getPhaseProgress(0) * phase.duration()) / total, 0, 1);
    }

    /** Whether the pad is idle with a rocket ready to launch. */
    public boolean isRocketReady() {
        return phase == FlightPhase.IDLE && !getInventory().getStack(ROCKET).isEmpty();
    }

    /** The transfer destination during a transfer flight, otherwise the current orbit. */
    public int getTransferTargetDx() {
        return phase != FlightPhase.IDLE && mission == FlightPhase.Mission.TRANSFER ? transferDx : orbitDx;
    }

    public int getTransferTargetDz() {
        return phase != FlightPhase.IDLE && mission == FlightPhase.Mission.TRANSFER ? transferDz : orbitDz;
    }

    public int getTransferRange() {
        return transferRange;
    }

    /** Orbit offset in blocks from the pad, interpolated during relocation. */
    public Vec3 getOrbitAnchor(float partialTick) {
        double dx = orbitDx, dz = orbitDz;
        if (arriving) {
            // Eased, so the anchor starts and stops smoothly. The offsets are in chunks and become
            // blocks below (x16).
            float t = smoothstep(getRelocationProgress(partialTick));
            dx = Mth.lerp(t, moveFromDx, orbitDx);
            dz = Mth.lerp(t, moveFromDz, orbitDz);
        }
        return new Vec3(dx * 16, 0, dz * 16);
    }

    // --- Flight ---

    private void setPhase(FlightPhase newPhase, long start) {
        phase = newPhase;
        phaseStart = start;
        // Each phase change clears the empty-tank state; the next updateStructure sets it again if
        // it still applies.
        setState(MachineState.EMPTY_TANK, false);
        setChanged();
        syncToClients();
    }

    private void tickFlight(ServerLevel serverLevel) {
        if (phase == FlightPhase.IDLE)
            return;
        long now = serverLevel.getGameTime();
        long elapsed = now - phaseStart;

        // Rings at ticks 0, 20, 40 and so on. The tick equal to the duration does not ring, since
        // the phase ends then.
        if (phase == FlightPhase.COUNTDOWN && elapsed % 20 == 0 && elapsed < phase.duration()) {
            serverLevel.playSound(null, getPadCenter(), SoundEvents.NOTE_BLOCK_PLING.value(),
                    SoundSource.BLOCKS, 1.5f, 1.4f);
        }
        // Fires at ticks 0, 5, ..., 25 of the ascent: six scorch passes.
        if (phase == FlightPhase.ASCENT && elapsed < 30 && elapsed % 5 == 0) {
            scorchLaunchArea(serverLevel);
        }
        if (elapsed < phase.duration())
            return;

        // The next phase starts at the scheduled end, not the current tick, so timing does not
        // drift. If ticks were missed, later phases are already overdue, and the flight advances
        // one phase per tick until it catches up.
        long next = phaseStart + phase.duration();
        switch (phase) {
            case COUNTDOWN -> {
                serverLevel.playSound(null, getPadCenter(), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.BLOCKS, 3.0f, 0.5f);
                serverLevel.playSound(null, getPadCenter(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                        SoundSource.BLOCKS, 4.0f, 0.5f);
                setPhase(FlightPhase.ASCENT, next);
            }
            case ASCENT -> setPhase(FlightPhase.ORBIT_OPS, next);
            case ORBIT_OPS -> {
                if (mission == FlightPhase.Mission.DEPLOY) {
                    // The deployed satellite enters orbit here; refreshSyncedItems below then
                    // adopts its radius and range.
                    orbiting = payload;
                    payload = ItemStack.EMPTY;
                } else if (mission == FlightPhase.Mission.RECOVER) {
                    payload = orbiting;
                    orbiting = ItemStack.EMPTY;
                    // A recovered satellite's orbit returns to the pad.
                    if (orbitDx != 0 || orbitDz != 0) {
                        orbitDx = 0;
                        orbitDz = 0;
                        // A moved orbit also restarts the scan, since the covered area changes.
                        scanIndex = 0;
                        refreshIndex = 0;
                    }
                } else if (mission == FlightPhase.Mission.RESUPPLY) {
                    // Dew is added only to a void satellite; cargoDew is cleared in every case.
                    if (SatelliteItem.isVoid(orbiting))
                        SatelliteItem.setDew(orbiting, SatelliteItem.getDew(orbiting) + cargoDew);
                    cargoDew = 0;
                } else {
                    // Transfer flight: the satellite starts moving to its destination.
                    startRelocation(serverLevel, next);
                }
                refreshSyncedItems();
                setPhase(FlightPhase.DESCENT, next);
            }
            case DESCENT -> land(serverLevel);
            case IDLE -> setPhase(FlightPhase.IDLE, now);
        }
    }

    private void land(ServerLevel serverLevel) {
        // Rocket and payload return to their slots; on a recovery the satellite arrives in the
        // satellite slot.
        returnToSlot(ROCKET, flightRocket);
        returnToSlot(SATELLITE, payload);
        flightRocket = ItemStack.EMPTY;
        payload = ItemStack.EMPTY;
        // Recomputed from the slot, since returnToSlot may have dropped the rocket instead of
        // placing it.
        rocketOnPad = !getInventory().getStack(ROCKET).isEmpty();
        refreshSyncedItems();
        serverLevel.playSound(null, getPadCenter(), SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 1.5f, 0.6f);
        serverLevel.playSound(null, getPadCenter(), SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 0.8f);
        setPhase(FlightPhase.IDLE, serverLevel.getGameTime());
    }

    /** Puts a returned item back into its slot, or drops it if the slot is occupied. */
    private void returnToSlot(SingleResourceSlotKey<ItemResource> slot, ItemStack stack) {
        if (stack.isEmpty())
            return;
        if (getInventory().getStack(slot).isEmpty())
            getInventory().setStack(slot, stack);
        else
            Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5, stack);
    }

    /** Sets entities above the pad on fire during takeoff. */
    private void scorchLaunchArea(ServerLevel serverLevel) {
        BlockPos center = getPadCenter();
        // Block centers from (-1, 1, -1) to (1, 3, 1), inflated by 0.5: the full 3 x 3 x 3 block
        // volume right above the pad center.
        AABB area = new AABB(center.offset(-1, 1, -1).getCenter(),
                center.offset(1, 3, 1).getCenter()).inflate(0.5);
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, area)) {
            entity.igniteForSeconds(3);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops everything, clears the center flag and releases the chunk before the block goes.
        dropFlightContents();
        markCenter(null);
        releaseSelfLoading();
    }

    /** Drops the slots, the items in flight and the orbiting satellite. */
    public void dropFlightContents() {
        if (level == null)
            return;
        ItemStack rocketSlot = getInventory().getStack(ROCKET).copy(), satelliteSlot = getInventory().getStack(SATELLITE).copy();
        getInventory().setStack(ROCKET, ItemStack.EMPTY);
        getInventory().setStack(SATELLITE, ItemStack.EMPTY);

        for (ItemStack stack : List.of(rocketSlot, satelliteSlot, flightRocket, payload, orbiting)) {
            if (stack.isEmpty())
                continue;
            Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5,
                    stack.copy());
        }
        // Emptied after dropping, so a second call drops nothing.
        flightRocket = payload = orbiting = ItemStack.EMPTY;
    }

    /** Updates the synced item flags and the scan radius, then saves and syncs. */
    private void refreshSyncedItems() {
        hasPayload = !payload.isEmpty();
        inOrbit = !orbiting.isEmpty();
        updateScanRadius();
        setChanged();
        syncToClients();
    }

    // --- Read (client renderer) ---

    public FlightPhase getPhase() {
        return phase;
    }

    public FlightPhase.Mission getMission() {
        return mission;
    }

    public boolean isFlying() {
        return phase != FlightPhase.IDLE;
    }

    public boolean hasSatelliteInOrbit() {
        return inOrbit;
    }

    public int getOrbitAltitude() {
        return orbitAltitude;
    }

    // --- Uplink ---
    /**
     * Updates the uplink status (satellite, radar, radar energy) and advances the scan while
     * the uplink is online. Once the scan is complete, snapshots are refreshed one by one.
     */
    private void tickUplink() {
        UplinkStatus status;
        if (orbiting.isEmpty()) {
            status = UplinkStatus.NO_SATELLITE;
        } else {
            GroundRadarBlockEntity radar = getRadar();
            if (radar == null)
                status = UplinkStatus.NO_RADAR;
            else if (!radar.consumeUplinkEnergy())
                status = UplinkStatus.NO_POWER;
            else
                status = UplinkStatus.ONLINE;
        }
        if (status != uplink) {
            uplink = status;
            syncToClients();
        }
        setState(QuarryStates.RADAR_NO_POWER,
                status == UplinkStatus.NO_POWER);
        setState(QuarryStates.SATELLITE_NO_DEW,
                isOutOfDew());
        if (beamTarget != null && getReflectorProblem() != null)
            setBeamTarget(null);
        // Void satellites never scan; the status and states above are still updated for them.
        if (status != UplinkStatus.ONLINE || arriving || isVoidSatelliteUp())
            return;

        // The fractional rate is accumulated each tick. At 0.25 steps per tick a step runs every
        // fourth tick; above 1, several steps run in one tick.
        scanBudget += getScanRate();
        while (scanBudget >= 1) {
            scanBudget -= 1;
            if (!isScanComplete()) {
                if (!scanStep()) {
                    // The budget is discarded while a chunk is loading, so waiting ticks do not
                    // pile up into a burst of steps once it arrives.
                    scanBudget = 0;
                    return;
                }
            } else {
                // Incremented before use, so after completion the refresh pass starts at index 1.
                // It wraps at the coverage total and re-captures one chunk per step.
                refreshIndex = (refreshIndex + 1) % getScanTotal();
                int[] offset = ScanCoverage.of(scanRadius).offset(refreshIndex);
                ChunkPos center = getOrbitChunk();
                recordScanImage(new ChunkPos(center.x() + offset[0], center.z() + offset[1]));
            }
        }
    }

    /**
     * Scan steps per tick: larger coverages scan proportionally faster than the basic one,
     * divided by {@link QuarryConfig#SCAN_TICKS_PER_CHUNK}.
     */
    public double getScanRate() {
        int basicTotal = ScanCoverage.of(QuarryTier.BASIC.chunkRadius()).total();
        // Never below 1, so coverages smaller than the basic one scan at the basic pace. Example:
        // a coverage four times the basic total, with SCAN_TICKS_PER_CHUNK at 20, gives 4 / 20 =
        // 0.2 steps per tick.
        double sizeRatio = Math.max(1.0, (double) getScanTotal() / basicTotal);
        return sizeRatio / QuarryConfig.SCAN_TICKS_PER_CHUNK.get();
    }

    /**
     * Scans one loaded chunk, or several chunks that already have a stored snapshot. Waits
     * up to {@link #SCAN_LOAD_WAIT} ticks for an unloaded chunk without a snapshot.
     */
    private boolean scanStep() {
        if (!(level instanceof ServerLevel serverLevel))
            return false;
        boolean advanced = false;
        for (int i = 0; i < KNOWN_PER_STEP && !isScanComplete(); i++) {
            ChunkPos chunk = getScanningChunk();
            if (chunk == null)
                break;
            LevelChunk loaded = serverLevel.getChunkSource().getChunkNow(chunk.x(), chunk.z());
            long now = serverLevel.getGameTime();
            // A chunk that is neither loaded nor already snapshotted holds the scan. The first
            // miss starts the wait clock and requests a load ticket, and later steps retry the
            // same index. After SCAN_LOAD_WAIT ticks (1200, one minute at 20 ticks per second) the
            // condition fails, and the chunk is passed over without a snapshot.
            if (loaded == null && scanImages.get(chunk) == null
                    && (scanWaitStart == NEVER || now - scanWaitStart < SCAN_LOAD_WAIT)) {
                if (scanWaitStart == NEVER)
                    scanWaitStart = now;
                // A radius-0 ticket asks for just that chunk.
                serverLevel.getChunkSource().addTicketWithRadius(ModTickets.SCAN.get(), chunk, 0);
                break;
            }
            if (loaded != null)
                scanImages.put(chunk, MinimapSnapshot.captureChunk(serverLevel, loaded));
            scanWaitStart = NEVER;
            scanIndex++; // also passes chunks that stayed unloaded without a snapshot
            advanced = true;
            // Only a chunk that is unloaded but already has a snapshot lets the loop go on. A
            // freshly captured chunk, or one passed over after the wait, ends the step. So a step
            // captures at most one chunk, but can pass up to KNOWN_PER_STEP remembered ones.
            if (loaded != null || scanImages.get(chunk) == null)
                break;
        }

        if (advanced) {
            setChanged();
            syncToClients();
        }
        // False means the step made no progress: it is waiting on a chunk, or the level is not a
        // server level. tickUplink then drops the rest of this tick's budget.
        return advanced || isScanComplete();
    }

    private void recordScanImage(@Nullable ChunkPos chunk) {
        if (chunk == null || !(level instanceof ServerLevel serverLevel))
            return;
        // Only loaded chunks are refreshed; unloaded ones keep their old snapshot.
        LevelChunk loaded = serverLevel.getChunkSource().getChunkNow(chunk.x(), chunk.z());
        // Marked dirty only when put returns true.
        if (loaded != null && scanImages.put(chunk, MinimapSnapshot.captureChunk(serverLevel, loaded)))
            setChanged();
    }

    /** Re-captures the snapshot of an already scanned chunk. */
    public void updateScanImage(ChunkPos chunk) {
        if (isChunkScanned(chunk))
            recordScanImage(chunk);
    }

    /** Stored snapshot of the chunk, or {@code null} if it is not scanned. */
    @Nullable
    public byte[] getScanImage(ChunkPos chunk) {
        return isChunkScanned(chunk) ? scanImages.get(chunk) : null;
    }

    public ScanImageStore getScanImages() {
        return scanImages;
    }

    public AsteroidField getAsteroids() {
        return asteroids;
    }

    /** Debug: puts the satellite into orbit without a flight. */
    public void debugPlaceInOrbit(ItemStack satellite) {
        orbiting = satellite.copy();
        refreshSyncedItems();
    }

    /** Debug: moves the orbit directly to a chunk offset. */
    public void debugSetOrbit(int dx, int dz) {
        orbitDx = dx;
        orbitDz = dz;
        arriving = false;
        setChanged();
        syncToClients();
    }

    /** Debug: marks the scan as complete. */
    public void debugCompleteScan() {
        scanIndex = getScanTotal();
        setChanged();
        syncToClients();
    }

    public UplinkStatus getUplink() {
        return uplink;
    }

    public int getScannedChunks() {
        return scanIndex;
    }

    public int getScanTotal() {
        return ScanCoverage.of(scanRadius).total();
    }

    public boolean isScanComplete() {
        return scanIndex >= getScanTotal();
    }

    /** Whether the chunk is inside the coverage and already scanned or has a snapshot. */
    public boolean isChunkScanned(ChunkPos chunk) {
        ChunkPos center = getOrbitChunk();
        int index = ScanCoverage.of(scanRadius).indexOf(chunk.x() - center.x(), chunk.z() - center.z());
        // A chunk counts when its coverage index is behind the scan cursor, or when a snapshot
        // from an earlier pass exists. Chunks outside the current coverage (index below 0) never
        // count.
        return index >= 0 && (index < scanIndex || scanImages.get(chunk) != null);
    }

    /** The chunk being scanned right now, or {@code null} if no scan is running. */
    @Nullable
    public ChunkPos getScanningChunk() {
        // No scan runs while the uplink is down, nothing orbits, the satellite is moving, a void
        // satellite is up, or the coverage is done.
        if (uplink != UplinkStatus.ONLINE || !inOrbit || arriving || isVoidSatelliteUp() || isScanComplete())
            return null;
        int[] offset = ScanCoverage.of(scanRadius).offset(scanIndex);
        ChunkPos center = getOrbitChunk();
        return new ChunkPos(center.x() + offset[0], center.z() + offset[1]);
    }

    /** Whether the position is within the horizontal range of the pad center. */
    public boolean isInLinkRange(BlockPos pos, long range) {
        long dx = pos.getX() - getPadCenter().getX(), dz = pos.getZ() - getPadCenter().getZ();
        // Long math keeps the squares from overflowing. Example: range 64 and offset (40, 50) give
        // 1600 + 2500 = 4100 > 4096, so the position is out of range.
        return dx * dx + dz * dz <= range * range;
    }

    /** Scan radius in chunks. */
    public int getScanRadius() {
        return scanRadius;
    }

    /** Tier of the orbiting satellite; {@code null} = none. */
    @Nullable
    public QuarryTier getSatelliteTier() {
        return SatelliteItem.tierOf(orbiting);
    }

    /** Tier of the satellite to draw (client). */
    public QuarryTier getDrawnSatelliteTier() {
        return drawnSatelliteTier;
    }

    public boolean isDrawnVoid() {
        return drawnVoid;
    }

    /** Whether a void satellite is in orbit; clients read the synced value. */
    public boolean isVoidSatelliteUp() {
        return level == null || level.isClientSide() ? voidUp
                : SatelliteItem.isVoid(orbiting);
    }

    /** Follows the orbiting satellite's radius and range. Returns whether a synced value changed. */
    private boolean updateScanRadius() {
        QuarryTier tier = getSatelliteTier();
        // With nothing in orbit the previous range, and below it the previous radius, are kept
        // rather than reset.
        int range = orbiting.getItem() instanceof SatelliteItem satellite ? satellite.transferRange() : transferRange;
        boolean rangeChanged = range != transferRange;
        transferRange = range;
        int radius = tier != null ? tier.chunkRadius() : scanRadius;
        if (radius == scanRadius)
            return rangeChanged;
        scanRadius = radius;
        // A smaller coverage clamps the progress so isScanComplete and the offset lookups stay
        // within the new total. A larger coverage continues from the current index.
        scanIndex = Math.min(scanIndex, ScanCoverage.of(scanRadius).total());
        return true;
    }

    /** Why the reflector can't work right now, or {@code null} if it is ready. */
    @Nullable
    public MachineState getReflectorProblem() {
        // && binds before ||. The reflector is off with no satellite, or during a recovery's orbit
        // operations, when the satellite leaves orbit even though inOrbit is still set.
        if (!inOrbit || phase == FlightPhase.ORBIT_OPS && mission == FlightPhase.Mission.RECOVER)
            return QuarryStates.NO_SATELLITE;
        if (isRelocating())
            return QuarryStates.SATELLITE_MOVING;
        return switch (uplink) {
            case ONLINE -> null;
            case NO_RADAR -> QuarryStates.NO_RADAR;
            case NO_POWER -> QuarryStates.RADAR_NO_POWER;
            default -> QuarryStates.SATELLITE_OFFLINE;
        };
    }

    /** The block the reflected beam hits, or {@code null} if the reflector is off. */
    @Nullable
    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public QuarryTier getBeamTier() {
        return beamTier;
    }

    public CrystalGlow getBeamGlow() {
        return beamGlow;
    }

    public void setBeamTarget(@Nullable BlockPos target) {
        setBeamTarget(target, beamTier, beamGlow);
    }

    public void setBeamTarget(@Nullable BlockPos target, QuarryTier tier, CrystalGlow glow) {
        if (Objects.equals(beamTarget, target) && beamTier == tier && beamGlow == glow)
            return;
        beamTarget = target == null ? null : target.immutable();
        beamTier = tier;
        beamGlow = glow;
        syncToClients();
    }

    /** World position of the reflector mirror, or {@code null} if there is none. */
    @Nullable
    public Vec3 getMirrorWorldPos(float partialTick) {
        Vec3 mirror = getMirrorPos(partialTick);
        return mirror == null ? null : Vec3.atLowerCornerOf(getPadCenter()).add(mirror);
    }

    /** Mirror position relative to the pad center, or {@code null} if there is none. */
    @Nullable
    public Vec3 getMirrorPos(float partialTick) {
        // Hidden during orbit operations of any mission.
        if (!inOrbit || phase == FlightPhase.ORBIT_OPS)
            return null;
        return getOrbitPos(partialTick).add(0, -REFLECTOR_MIRROR_DROP, 0);
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (!(level instanceof ServerLevel serverLevel))
            return;
        // Checks on the first server tick after load, then every STRUCTURE_CHECK_INTERVAL ticks.
        if (!structureChecked || serverLevel.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) {
            structureChecked = true;
            updateStructure();
        }
        // Flight runs first, so a transfer's relocation starts before tickArrival and tickUplink
        // read "arriving" in the same tick.
        tickFlight(serverLevel);
        tickArrival(serverLevel);
        tickUplink();
        updatePowerStats(serverLevel);
        // Registry and self-loading run every 10 ticks, so changes can take up to 10 ticks to
        // apply.
        if (serverLevel.getGameTime() % 10 == 0) {
            updateRegistry(serverLevel);
            tickSelfLoading(serverLevel);
        }
        if (serverLevel.getGameTime() % 10 == 0)
            checkSpyglasses(serverLevel);
    }

    /** Triggers the spyglass advancement for players looking at the orbiting satellite. */
    private void checkSpyglasses(ServerLevel serverLevel) {
        Vec3 satellite = getSatellitePos(0);
        // Only a satellite fully in orbit (transfer 1) counts.
        if (satellite == null || getSatelliteTransfer(0) < 1)
            return;
        if (serverLevel.players().isEmpty())
            return;
        ModTriggers.SPYGLASS_AT_SATELLITE.get()
                .checkPlayers(serverLevel, Vec3.atLowerCornerOf(getPadCenter()).add(satellite));
    }

    public boolean isActive() {
        return phase != FlightPhase.IDLE || uplink == UplinkStatus.ONLINE;
    }

    @Override
    public void clientTick() {
        super.clientTick();
        relocationTrail();
        rocketEffects();
    }

    /** Engine particles and sounds of the rocket during a flight. */
    private void rocketEffects() {
        if (level == null || phase == FlightPhase.IDLE)
            return;
        Vec3 rocketRel = getRocketPos(0);
        if (rocketRel == null)
            return;
        RandomSource random = level.getRandom();
        BlockPos center = getPadCenter();
        Vec3 nozzle = Vec3.atLowerCornerOf(center).add(rocketRel);
        float progress = getPhaseProgress(0);
        // Within 8 blocks above the launch point the rocket counts as near the ground, which adds
        // dust and lowers the roar's volume.
        boolean onGround = rocketRel.y - LAUNCH_POINT.y < 8;
        Vec3 down = getRocketUp(0).scale(-1);

        if (isEngineBurning(0)) {
            // Flame out of the nozzle, along the rocket's axis.
            for (int i = 0; i < 3; i++)
                level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                        nozzle.x + down.x * 0.2 + random.nextGaussian() * 0.15, nozzle.y + down.y * 0.2,
                        nozzle.z + down.z * 0.2 + random.nextGaussian() * 0.15,
                        down.x * 0.6 + random.nextGaussian() * 0.03, down.y * 0.6,
                        down.z * 0.6 + random.nextGaussian() * 0.03);
            level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                    nozzle.x + down.x * 0.6, nozzle.y + down.y * 0.6, nozzle.z + down.z * 0.6,
                    down.x * 0.25 + random.nextGaussian() * 0.05, down.y * 0.25,
                    down.z * 0.25 + random.nextGaussian() * 0.05);
            // Smoke trail during the ascent.
            if (phase == FlightPhase.ASCENT && level.getGameTime() % 2 == 0)
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                        nozzle.x + down.x, nozzle.y + down.y, nozzle.z + down.z,
                        random.nextGaussian() * 0.01, 0.01, random.nextGaussian() * 0.01);
            // Dust spreading over the pad near the ground.
            if (onGround)
                for (int i = 0; i < 4; i++) {
                    double angle = random.nextDouble() * (float) (Math.PI * 2), speed = 0.25 + random.nextDouble() * 0.25;
                    level.addAlwaysVisibleParticle(random.nextBoolean() ? ParticleTypes.CLOUD : ParticleTypes.LARGE_SMOKE,
                            true, center.getX() + 0.5, center.getY() + 1.2, center.getZ() + 0.5,
                            Math.cos(angle) * speed, 0.02, Math.sin(angle) * speed);
                }

            if (level.getGameTime() % 4 == 0)
                level.playLocalSound(nozzle.x, nozzle.y, nozzle.z, SoundEvents.BLAZE_SHOOT,
                        SoundSource.BLOCKS, onGround ? 2.5f : 4.0f, 0.45f + random.nextFloat() * 0.1f, false);
        } else if (phase == FlightPhase.COUNTDOWN && progress > 0.4f) {
            level.addParticle(ParticleTypes.CLOUD, nozzle.x + random.nextGaussian() * 0.4,
                    nozzle.y + 0.3, nozzle.z + random.nextGaussian() * 0.4, 0, 0.05, 0);
        }
    }

    /** Client-side effects for a pad whose own chunk the client may not tick. */
    public void remoteEffects() {
        // Rocket effects run here only while the rocket is away to a remote orbit; relocationTrail
        // checks its own condition.
        relocationTrail();
        if (isRocketAway())
            rocketEffects();
    }

    /** Registers the tracked satellite or rocket position, or removes the pad if there is none. */
    private void updateRegistry(ServerLevel serverLevel) {
        // Tracked while something orbits, the satellite is moving, or the rocket is away to a
        // remote orbit. Otherwise the pad leaves the registry.
        Vec3 tracked = !inOrbit && !arriving && !isRocketAway() ? null : getTrackingTarget(0);
        if (tracked == null) {
            SatelliteRegistry.remove(serverLevel, worldPosition);
            return;
        }
        SatelliteRegistry.update(serverLevel, this,
                Vec3.atLowerCornerOf(getPadCenter()).add(tracked));
    }

    /** Force-loads or releases the pad's own chunk when {@link #wantsSelfLoad()} changes. */
    private void tickSelfLoading(ServerLevel serverLevel) {
        boolean wanted = wantsSelfLoad();
        // Acts only on a change, so the force-load is added or removed once per transition.
        if (wanted == selfLoaded)
            return;
        ChunkPos chunk = ChunkPos.containing(worldPosition);
        ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition,
                chunk.x(), chunk.z(), wanted, false);
        selfLoaded = wanted;
    }

    /** Whether the pad keeps its own chunk loaded: relocating, rocket away, or scanning a remote orbit. */
    public boolean wantsSelfLoad() {
        // && binds tighter: a remote orbit keeps the pad's chunk loaded only until its scan is
        // complete.
        return isRelocating() || isRocketAway()
                || inOrbit && (orbitDx != 0 || orbitDz != 0) && !isScanComplete();
    }

    public void releaseSelfLoading() {
        if (selfLoaded && level instanceof ServerLevel serverLevel) {
            ChunkPos chunk = ChunkPos.containing(worldPosition);
            ZenreRel.CHUNK_TICKETS.forceChunk(serverLevel, worldPosition,
                    chunk.x(), chunk.z(), false, false);
            selfLoaded = false;
        }
        if (level != null)
            SatelliteRegistry.remove(level, worldPosition);
    }

    /** Particle trail and sound behind the satellite while it moves. */
    private void relocationTrail() {
        if (level == null || !arriving)
            return;
        Vec3 satellite = getSatellitePos(0);
        if (satellite == null)
            return;
        Vec3 world = Vec3.atLowerCornerOf(getPadCenter()).add(satellite);
        // Particles start 2.5 blocks behind the satellite and drift back against the move.
        Vec3 back = getRelocationDirection().scale(-2.5);
        RandomSource random = level.getRandom();
        for (int i = 0; i < 2; i++) {
            level.addAlwaysVisibleParticle(
                    random.nextInt(3) == 0 ? ParticleTypes.FIREWORK : ParticleTypes.END_ROD, true,
                    world.x + back.x + random.nextGaussian() * 0.3, world.y + random.nextGaussian() * 0.3,
                    world.z + back.z + random.nextGaussian() * 0.3,
                    back.x * 0.02, -0.01, back.z * 0.02);
        }
        if (level.getGameTime() % 12 == 0)
            level.playLocalSound(world.x, world.y, world.z, SoundEvents.BLAZE_BURN,
                    SoundSource.BLOCKS, 3.0f, 1.6f, false);
    }

    /** Antenna tip of the linked controller, or {@code null} if there is none. */
    @Nullable
    public Vec3 getStationTarget() {
        return stationPos == null || level == null ? null
                : QuarryControllerBlockEntity.antennaTip(stationPos, level.getBlockState(stationPos));
    }

    /** Antenna tip of this pad. */
    public Vec3 getAntennaTip() {
        return QuarryControllerBlockEntity.antennaTip(worldPosition, getBlockState());
    }

    /** Progress {@code 0..1} of the link flash, or {@code -1} if none is running. */
    public float getLinkFlash(float partialTick) {
        if (level == null)
            return -1;
        float age = level.getGameTime() - linkFlashStart + partialTick;
        // The age counts from the last link. Outside 0..LINK_FLASH_TICKS, including the NEVER
        // default, there is no flash. Example: 25 ticks after linking gives 0.5.
        return age >= 0 && age < LINK_FLASH_TICKS ? age / LINK_FLASH_TICKS : -1;
    }

    /** Completion of the current phase {@code 0..1}; 0 when idle. */
    public float getPhaseProgress(float partialTick) {
        if (level == null || phase == FlightPhase.IDLE)
            return 0;
        float elapsed = level.getGameTime() - phaseStart + partialTick;
        return Mth.clamp(elapsed / phase.duration(), 0, 1);
    }

    /** Whether the engine is firing. */
    public boolean isEngineBurning(float partialTick) {
        float progress = getPhaseProgress(partialTick);
        return switch (phase) {
            case COUNTDOWN -> progress > 0.8f;
            case ASCENT -> true;
            case DESCENT -> progress > 0.55f;
            default -> false;
        };
    }

    /** Engine throttle {@code 0..1}. */
    public float getThrottle(float partialTick) {
        float progress = getPhaseProgress(partialTick);
        return switch (phase) {
            // Ramps from 0 to 0.7 over the last 20% of the countdown; progress 0.9 gives 0.35.
            case COUNTDOWN -> progress > 0.8f ? (progress - 0.8f) / 0.2f * 0.7f : 0;
            // Throttles back from 1.0 to 0.6 across the ascent.
            case ASCENT -> 1.0f - progress * 0.4f;
            case DESCENT -> progress > 0.55f ? 0.8f : 0;
            default -> 0;
        };
    }

    /** Height the rocket climbs to below the orbit. */
    public double getHoverAltitude() {
        return orbitAltitude - HOVER_BELOW_ORBIT;
    }

    /**
     * Rocket position relative to the pad center, or {@code null} if no rocket stands on
     * the idle pad.
     */
    @Nullable
    public Vec3 getRocketPos(float partialTick) {
        float progress = getPhaseProgress(partialTick);
        return switch (phase) {
            // The idle pad shows a rocket only if the synced flag says one stands there.
            case IDLE -> rocketOnPad ? LAUNCH_POINT : null;
            case COUNTDOWN -> {
                // The rocket shakes once the engine ignites.
                float shake = progress > 0.8f ? 0.03f : 0;
                // The shake follows game time, so every client sees the same wobble.
                float time = level == null ? 0 : level.getGameTime() + partialTick;
                yield LAUNCH_POINT.add(
                        Mth.sin(time * 2.1f) * shake, 0, Mth.cos(time * 2.7f) * shake);
            }
            case ASCENT, ORBIT_OPS, DESCENT -> rocketPath(phase, progress);
        };
    }

    /** Rocket flight path towards the flight's orbit offset and back. */
    private Vec3 rocketPath(FlightPhase flight, float progress) {
        double hover = getHoverAltitude();
        Vec3 away = new Vec3(flightDx * 16, 0, flightDz * 16);
        return switch (flight) {
            // Horizontal travel waits through the first 20% of the ascent, then eases in over the
            // rest, while the climb eases over the whole phase. Example at progress 0.6:
            // horizontal smoothstep(0.5) = 0.5, vertical smoothstep(0.6) = 0.648.
            case ASCENT -> LAUNCH_POINT.add(away.scale(smoothstep(Mth.clamp((progress - 0.2f) / 0.8f, 0, 1))))
                    .add(0, hover * smoothstep(progress), 0);
            // The horizontal return is done by 75% of the descent, so the last quarter is a
            // vertical landing.
            case DESCENT -> LAUNCH_POINT
                    .add(away.scale(1f - smoothstep(Mth.clamp(progress / 0.75f, 0, 1))))
                    .add(0, hover * (1f - smoothstep(progress)), 0);
            // Orbit ops hold at the target, bobbing 0.15 blocks up and down once per phase.
            default -> LAUNCH_POINT.add(away).add(0, hover + 0.15 * Mth.sin(progress * (float) (Math.PI * 2)), 0);
        };
    }

    /** The rocket's up axis: tilted along its horizontal travel, upright at the start and end. */
    public Vec3 getRocketUp(float partialTick) {
        if (phase != FlightPhase.ASCENT && phase != FlightPhase.DESCENT
                || flightDx == 0 && flightDz == 0)
            return UP;
        float progress = getPhaseProgress(partialTick);
        // Direction of travel from a central difference of 0.01 progress each way, clamped to 0..1
        // at the ends.
        Vec3 velocity = rocketPath(phase, Math.min(1, progress + 0.01f))
                .subtract(rocketPath(phase, Math.max(0, progress - 0.01f)));
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        if (horizontal < 1.0e-4)
            return UP;
        // Straighten up over the last 15% of the ascent and the first 15% of the descent.
        float settle = phase == FlightPhase.ASCENT
                ? Mth.clamp((1 - progress) / 0.15f, 0, 1)
                : Mth.clamp(progress / 0.15f, 0, 1);
        // Tilt from vertical, capped at 55 degrees and eased back to upright by the settle factor.
        double tilt = Math.min(Math.atan2(horizontal, Math.abs(velocity.y)), MAX_ROCKET_TILT)
                * smoothstep(settle);
        // Scales the horizontal part to sin(tilt), so the result is a unit vector. The sign flips
        // for the descent, where the rocket travels back towards the pad.
        double side = Math.sin(tilt) / horizontal * (phase == FlightPhase.ASCENT ? 1 : -1);
        return new Vec3(velocity.x * side, Math.cos(tilt), velocity.z * side);
    }

    /** Whether the rocket is flying to a remote orbit. */
    public boolean isRocketAway() {
        // The countdown is excluded because the rocket is still on the pad.
        return phase != FlightPhase.IDLE && phase != FlightPhase.COUNTDOWN
                && (flightDx != 0 || flightDz != 0);
    }

    /** Position of the orbiting satellite relative to the pad center. */
    public Vec3 getOrbitPos(float partialTick) {
        double angle = getOrbitAngle(partialTick);
        return LAUNCH_POINT.add(getOrbitAnchor(partialTick))
                .add(Math.cos(angle) * ORBIT_RADIUS, orbitAltitude, Math.sin(angle) * ORBIT_RADIUS);
    }

    public double getOrbitAngle(float partialTick) {
        // Derived from game time alone, so server and clients share the same angle. ORBIT_SPEED
        // makes one turn per 600 ticks.
        return level == null ? 0 : (level.getGameTime() + partialTick) * ORBIT_SPEED;
    }

    /**
     * Satellite position relative to the pad center; during deploy or recovery it moves
     * between the rocket's dock and the orbit. {@code null} if there is none.
     */
    @Nullable
    public Vec3 getSatellitePos(float partialTick) {
        // In orbit operations of a mission whose refuelsInOrbit() is false, the satellite moves
        // between dock and orbit. getRocketPos is never null in that phase.
        if (phase == FlightPhase.ORBIT_OPS && !mission.refuelsInOrbit()) {
            Vec3 rocket = getRocketPos(partialTick);
            Vec3 dock = rocket.add(0, PAYLOAD_DOCK_HEIGHT, 0);
            return dock.lerp(getOrbitPos(partialTick), getSatelliteTransfer(partialTick));
        }
        return inOrbit ? getOrbitPos(partialTick) : null;
    }

    /** Transfer {@code 0..1} between the rocket's dock (0) and the orbit (1). */
    public float getSatelliteTransfer(float partialTick) {
        if (phase == FlightPhase.ORBIT_OPS && !mission.refuelsInOrbit()) {
            // Moves during the middle half of orbit ops, from 25% to 75%. Example: progress 0.5
            // gives 0.5.
            float move = smoothstep(Mth.clamp((getPhaseProgress(partialTick) - 0.25f) / 0.5f, 0, 1));
            return mission == FlightPhase.Mission.DEPLOY ? move : 1 - move;
        }
        return inOrbit ? 1 : 0;
    }

    /** How far the fairing is open: 0 (closed) .. 1 (open), during orbit operations only. */
    public float getFairingOpen(float partialTick) {
        if (phase != FlightPhase.ORBIT_OPS)
            return 0;
        float progress = getPhaseProgress(partialTick);
        // Opens over the first 20% and closes over the last 20%, fully open in between.
        if (progress < 0.2f)
            return smoothstep(progress / 0.2f);
        if (progress > 0.8f)
            return smoothstep((1 - progress) / 0.2f);
        return 1;
    }

    /** The satellite position, else the flying rocket's position, else {@code null}. */
    @Nullable
    public Vec3 getTrackingTarget(float partialTick) {
        Vec3 satellite = getSatellitePos(partialTick);
        return satellite != null ? satellite : phase != FlightPhase.IDLE ? getRocketPos(partialTick) : null;
    }

    /** 3t^2 - 2t^3 ease-in-out. */
    private static float smoothstep(float t) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. Callers keep the input
        // within 0..1.
        return t * t * (3 - 2 * t);
    }

    // --- Menu and sync ---

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new LaunchPadMenu(containerId, playerInventory, this);
    }

    /** Updates the machine state only when it changes. */
    private void setState(MachineState state, boolean wanted) {
        if (wanted != getMachineStates().contains(state))
            updateMachineState(state, wanted);
    }

    private void syncToClients() {
        if (level != null && !level.isClientSide())
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // --- Save and load ---

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putChild(FLUIDS, fluidStorage);
        tag.putChild(ENERGY, energy);
        // Marks a disk save; the items below are not part of the client sync.
        tag.putBoolean(FULL_SAVE, true);
        if (!flightRocket.isEmpty())
            tag.store(FLIGHT_ROCKET, ItemStack.CODEC, flightRocket);
        if (!payload.isEmpty())
            tag.store(PAYLOAD, ItemStack.CODEC, payload);
        tag.putInt(CARGO_DEW, cargoDew);
        if (!orbiting.isEmpty())
            tag.store(ORBITING, ItemStack.CODEC, orbiting);
        if (!scanImages.isEmpty())
            tag.store(SCAN_IMAGES, CompoundTag.CODEC, scanImages.save());
        tag.store(ASTEROIDS, CompoundTag.CODEC, asteroids.save());
        tag.storeNullable(MARKED_CENTER, BlockPos.CODEC, markedCenter);
    }

    /** Data saved and synced to clients for rendering and tooltips. */
    @Override
    protected void saveAdditionalSynced(ValueOutput tag) {
        super.saveAdditionalSynced(tag);
        // Enums are stored by ordinal, so reordering FlightPhase, Mission, UplinkStatus,
        // QuarryTier or CrystalGlow changes what saved values load as.
        tag.putInt(PHASE, phase.ordinal());
        tag.putInt(MISSION, mission.ordinal());
        tag.putLong(PHASE_START, phaseStart);
        tag.putBoolean(HAS_PAYLOAD, hasPayload);
        tag.putBoolean(IN_ORBIT, inOrbit);
        tag.putBoolean(ROCKET_ON_PAD, rocketOnPad);
        tag.putInt(ALTITUDE, orbitAltitude);
        tag.putBoolean(PLATING_OK, platingOk);
        tag.putBoolean(SKY_OK, skyOk);
        tag.storeNullable(STATION_POS, BlockPos.CODEC, stationPos);
        tag.storeNullable(RADAR_POS, BlockPos.CODEC, radarPos);
        tag.putInt(UPLINK, uplink.ordinal());
        tag.putInt(SCAN_INDEX, scanIndex);
        tag.putInt(SCAN_RADIUS, scanRadius);
        // The drawn satellite is the payload if there is one, otherwise the orbiting one.
        QuarryTier drawn = SatelliteItem.tierOf(!payload.isEmpty() ? payload : orbiting);
        // 0 when there is no satellite, so the client then draws the tier with ordinal 0.
        tag.putInt(DRAWN_TIER, drawn == null ? 0 : drawn.ordinal());
        tag.putBoolean(DRAWN_VOID, SatelliteItem.isVoid(!payload.isEmpty() ? payload : orbiting));
        tag.putBoolean(VOID_UP, SatelliteItem.isVoid(orbiting));
        tag.putInt(SATELLITE_DEW, SatelliteItem.getDew(orbiting));
        tag.storeNullable(BEAM_TARGET, BlockPos.CODEC, beamTarget);
        tag.putInt(BEAM_TIER, beamTier.ordinal());
        tag.putInt(BEAM_GLOW, beamGlow.ordinal());
        tag.storeNullable(PAD_CENTER, BlockPos.CODEC, padCenter);
        tag.putLong(LINK_FLASH, linkFlashStart);
        tag.putBoolean(ANTENNA_FEEDING, antennaFeeding);
        tag.putBoolean(ANTENNA_POWERED, antennaPowered);
        tag.putInt(ORBIT_DX, orbitDx);
        tag.putInt(ORBIT_DZ, orbitDz);
        tag.putInt(MOVE_FROM_DX, moveFromDx);
        tag.putInt(MOVE_FROM_DZ, moveFromDz);
        tag.putLong(MOVE_START, moveStart);
        tag.putInt(MOVE_TICKS, moveTicks);
        tag.putBoolean(ARRIVING, arriving);
        tag.putInt(TRANSFER_DX, transferDx);
        tag.putInt(TRANSFER_DZ, transferDz);
        tag.putInt(TRANSFER_RANGE, transferRange);
        tag.putInt(FLIGHT_DX, flightDx);
        tag.putInt(FLIGHT_DZ, flightDz);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        tag.readChild(FLUIDS, fluidStorage);
        tag.readChild(ENERGY, energy);
        phase = FlightPhase.byOrdinal(tag.getIntOr(PHASE, 0));
        mission = FlightPhase.Mission.byOrdinal(tag.getIntOr(MISSION, 0));
        phaseStart = tag.getLongOr(PHASE_START, 0);
        hasPayload = tag.getBooleanOr(HAS_PAYLOAD, false);
        inOrbit = tag.getBooleanOr(IN_ORBIT, false);
        rocketOnPad = tag.getBooleanOr(ROCKET_ON_PAD, false);
        orbitAltitude = tag.getIntOr(ALTITUDE, orbitAltitude);
        platingOk = tag.getBooleanOr(PLATING_OK, false);
        skyOk = tag.getBooleanOr(SKY_OK, false);
        stationPos = tag.read(STATION_POS, BlockPos.CODEC).orElse(null);
        radarPos = tag.read(RADAR_POS, BlockPos.CODEC).orElse(null);
        uplink = UplinkStatus.byOrdinal(tag.getIntOr(UPLINK, 0));
        scanIndex = tag.getIntOr(SCAN_INDEX, 0);
        scanRadius = tag.getIntOr(SCAN_RADIUS, scanRadius);
        // floorMod keeps an ordinal outside the enum from throwing: with three tiers, 5 becomes 2
        // and -1 becomes 2.
        drawnSatelliteTier = QuarryTier.values()[Math.floorMod(tag.getIntOr(DRAWN_TIER, 0),
                QuarryTier.values().length)];
        drawnVoid = tag.getBooleanOr(DRAWN_VOID, false);
        voidUp = tag.getBooleanOr(VOID_UP, false);
        satelliteDew = tag.getIntOr(SATELLITE_DEW, 0);
        beamTarget = tag.read(BEAM_TARGET, BlockPos.CODEC).orElse(null);
        beamTier = QuarryTier.values()[Math.floorMod(tag.getIntOr(BEAM_TIER, 0), QuarryTier.values().length)];
        beamGlow = CrystalGlow.values()[Math.floorMod(tag.getIntOr(BEAM_GLOW, 1), CrystalGlow.values().length)];
        padCenter = tag.read(PAD_CENTER, BlockPos.CODEC).orElse(null);
        linkFlashStart = tag.getLongOr(LINK_FLASH, NEVER);
        antennaFeeding = tag.getBooleanOr(ANTENNA_FEEDING, false);
        antennaPowered = tag.getBooleanOr(ANTENNA_POWERED, false);
        orbitDx = tag.getIntOr(ORBIT_DX, 0);
        orbitDz = tag.getIntOr(ORBIT_DZ, 0);
        moveFromDx = tag.getIntOr(MOVE_FROM_DX, 0);
        moveFromDz = tag.getIntOr(MOVE_FROM_DZ, 0);
        moveStart = tag.getLongOr(MOVE_START, 0);
        moveTicks = tag.getIntOr(MOVE_TICKS, 0);
        arriving = tag.getBooleanOr(ARRIVING, false);
        transferDx = tag.getIntOr(TRANSFER_DX, 0);
        transferDz = tag.getIntOr(TRANSFER_DZ, 0);
        transferRange = tag.getIntOr(TRANSFER_RANGE, 0);
        flightDx = tag.getIntOr(FLIGHT_DX, 0);
        flightDz = tag.getIntOr(FLIGHT_DZ, 0);
        // Read only when present, so data without the key leaves the field as it is.
        tag.read(MARKED_CENTER, BlockPos.CODEC).ifPresent(p -> markedCenter = p);
        tag.read(SCAN_IMAGES, CompoundTag.CODEC).ifPresent(scanImages::load);
        tag.read(ASTEROIDS, CompoundTag.CODEC).ifPresent(asteroids::load);
        // Items are read only from a disk save; sync data lacks FULL_SAVE, so clients keep the
        // synced flags as sent. A disk load re-derives both flags from the items.
        if (tag.getBooleanOr(FULL_SAVE, false)) {
            flightRocket = tag.read(FLIGHT_ROCKET, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            payload = tag.read(PAYLOAD, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            cargoDew = tag.getIntOr(CARGO_DEW, 0);
            orbiting = tag.read(ORBITING, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            hasPayload = !payload.isEmpty();
            inOrbit = !orbiting.isEmpty();
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Fuel is kept in the item's fluid component.
        SimpleFluidContent stored = components
                .get(EIODataComponents.ITEM_FLUID_CONTENT);
        // Placing the item restores the fuel tank from the component.
        if (stored != null)
            fuelTank.setFluid(stored.copy());
        // Dew is kept in a separate component.
        SimpleFluidContent dew = components
                .get(ModDataComponents.PAD_DEW.get());
        if (dew != null)
            dewTank.setFluid(dew.copy());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The dropped item keeps no inventory, only the tank contents.
        components.set(DataComponents.CONTAINER, null);
        if (!fuelTank.isEmpty()) {
            components.set(EIODataComponents.ITEM_FLUID_CONTENT,
                    SimpleFluidContent.copyOf(fuelTank.getFluid()));
        }
        if (!dewTank.isEmpty()) {
            components.set(ModDataComponents.PAD_DEW.get(),
                    SimpleFluidContent.copyOf(dewTank.getFluid()));
        }
    }
}
