package com.zenrerel.content.radar;

import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.launchpad.UplinkStatus;
import com.zenrerel.init.ModBlockEntities;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The ground radar's state: the link to a launch station, its powered and scanning flags,
 * and the client-side antenna animation and effects.
 */
public class GroundRadarBlockEntity extends BlockEntity {
    /** Antenna rotor pivot, relative to the block's corner. */
    public static final Vec3 ANTENNA_PIVOT = new Vec3(0.5, 1.6875, 0.5);
    /** Distance from the pivot to the horn — the antenna arm length. */
    public static final double HORN_DISTANCE = 0.6875;

    private static final String STATION = "Station";
    private static final String POWERED = "Powered";
    private static final String SCANNING = "Scanning";
    private static final String SPACE_SCAN = "SpaceScan";
    private static final int SYNC_INTERVAL = 5;
    private static final int VALIDATE_INTERVAL = 20;
    /** Tracking turn-rate ceilings, degrees per tick. */
    private static final float MAX_YAW_STEP = 6.0F;
    private static final float MAX_PITCH_STEP = 4.0F;
    /** Idle sweep: steady azimuth crawl at a slight elevation. */
    private static final float SWEEP_SPEED = 1.2F;
    private static final float SWEEP_PITCH = 12.0F;
    /** Space-scan sweep: a fast spin with a pitch bob around this elevation. */
    private static final float SPACE_SWEEP_SPEED = 14.0F;
    private static final float SPACE_PITCH = 55.0F;

    @Nullable
    private BlockPos stationPos;
    private boolean powered;
    private boolean scanning;
    private boolean spaceScanning;

    // Client-only turn state, eased toward the synced intent every tick.
    private float yaw;
    private float prevYaw;
    private float pitch = SWEEP_PITCH;
    private float prevPitch = SWEEP_PITCH;
    /** Current turntable speed (deg/tick), eased toward the target speed (windup/wind-down). */
    private float spinSpeed = SWEEP_SPEED;
    private boolean wasSpaceScanning;

    public GroundRadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GROUND_RADAR.get(), pos, state);
    }

    @Nullable
    public BlockPos getStationPos() {
        return this.stationPos;
    }

    public void setStation(@Nullable BlockPos pos) {
        // Setting the same position again skips the save mark and the client sync.
        if (Objects.equals(this.stationPos, pos)) return;
        // Stores an immutable copy, so a mutable position passed in cannot change the link later.
        this.stationPos = pos == null ? null : pos.immutable();
        this.setChanged();
        this.syncToClients();
    }

    /** The linked launch station, or null when unlinked or not loaded. */
    @Nullable
    public LaunchPadBlockEntity getStation() {
        // Returns null for an unloaded station rather than loading its chunk; callers treat that
        // as "not visible now", not "gone".
        if (this.level == null || this.stationPos == null || !this.level.isLoaded(this.stationPos)) return null;
        return this.level.getBlockEntity(this.stationPos) instanceof LaunchPadBlockEntity pad ? pad : null;
    }

    /**
     * The station as a radar sees it: the link must be reciprocal (the station's radar is
     * this block) and the station must exist.
     */
    @Nullable
    public LaunchPadBlockEntity getSatellitePad() {
        LaunchPadBlockEntity station = this.getStation();
        // Reciprocal check: the station's radar position must be this block.
        return station != null && this.worldPosition.equals(station.getRadarPos()) ? station : null;
    }

    /** Whether this radar is linked and the station holds enough energy for an uplink. */
    public boolean isPowered() {
        return this.powered;
    }

    /** Spends station energy for an uplink; false means the station can no longer fund it. */
    public boolean consumeUplinkEnergy() {
        return this.consumeScanEnergy(QuarryConfig.RADAR_UPLINK_USAGE.get());
    }

    /** Spends the given amount of the linked station's energy. */
    public boolean consumeScanEnergy(int amount) {
        LaunchPadBlockEntity station = this.getSatellitePad();
        return station != null && station.getEnergy().consume(amount);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, GroundRadarBlockEntity radar) {
        if (level.isClientSide()) {
            radar.clientTick();
        } else {
            radar.serverTick();
        }
    }

    /**
     * Syncs the four horizontal {@link ConnectedFrameBlock} faces to the blocks beside this
     * one. The block entity polls this as a fallback for neighbor changes.
     */
    public void updateConnections() {
        BlockState state = this.getBlockState();
        // Returns without change when the state lacks the face properties.
        if (!state.hasProperty(ConnectedFrameBlock.NORTH)) return;
        BlockState updated = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState neighbor = this.level.getBlockState(this.worldPosition.relative(direction));
            updated = updated.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                    GroundRadarBlock.joinsPad(neighbor));
        }
        // Block states are shared instances, so a reference comparison shows whether any face
        // changed.
        if (updated != state) {
            // Client update only; no neighbor updates are sent.
            this.level.setBlock(this.worldPosition, updated, Block.UPDATE_CLIENTS);
        }
    }

    private void serverTick() {
        // Work runs only every SYNC_INTERVAL ticks. VALIDATE_INTERVAL must be a multiple of it:
        // with 5 and 20 validation runs every 20 ticks, but with 5 and 7 it would run only every
        // 35.
        if (this.level == null || this.level.getGameTime() % SYNC_INTERVAL != 0) return;
        // Reads the powered flag from the last validation, so the space flag can trail a power
        // change by up to 20 ticks.
        boolean spaceNow = this.computeSpaceScanning();
        if (spaceNow != this.spaceScanning) {
            this.spaceScanning = spaceNow;
            this.syncToClients();
        }
        if (this.level.getGameTime() % VALIDATE_INTERVAL != 0) return;

        // drop a link that is no longer reciprocated
        if (this.stationPos != null && this.level.isLoaded(this.stationPos)
                && this.getSatellitePad() == null) {
            this.setStation(null);
        }
        this.updateConnections();
        LaunchPadBlockEntity station = this.getSatellitePad();
        // At least 1 energy is always required: with an uplink usage of 0, a station holding 0
        // energy still leaves the radar unpowered.
        boolean nowPowered = station != null && station.getEnergy().getEnergyStored()
                >= Math.max(1, QuarryConfig.RADAR_UPLINK_USAGE.get());
        boolean nowScanning = this.computeScanning();
        // Clients are synced only when a flag actually changes.
        if (nowPowered != this.powered || nowScanning != this.scanning) {
            this.powered = nowPowered;
            this.scanning = nowScanning;
            this.syncToClients();
        }
    }

    /** Whether the online station is scanning, or its controller is scanning space or analyzing. */
    private boolean computeScanning() {
        LaunchPadBlockEntity station = this.getSatellitePad();
        if (station == null || station.getUplink() != UplinkStatus.ONLINE) return false;
        // An online station whose void satellite is not up and whose scan is unfinished counts as
        // scanning on its own.
        if (!station.isVoidSatelliteUp() && !station.isScanComplete()) return true;
        QuarryControllerBlockEntity controller = station.getStation();
        if (controller == null) return false;
        // A non-negative analyze id counts as analyzing.
        return (controller.isScanningSpace() && !controller.isScanStalled())
                || (controller.getAnalyzeId() >= 0 && !controller.isAnalyzeStalled());
    }

    /** Whether the station's controller is scanning space (client spin style). */
    private boolean computeSpaceScanning() {
        LaunchPadBlockEntity station = this.getSatellitePad();
        QuarryControllerBlockEntity controller = station != null ? station.getStation() : null;
        return this.powered && controller != null && controller.isScanningSpace()
                && !controller.isScanStalled();
    }

    public boolean isSpaceScanning() {
        return this.spaceScanning;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    private void clientTick() {
        // Previous angles are saved before the power check, so an unpowered rotor renders still
        // instead of repeating the last step.
        this.prevYaw = this.yaw;
        this.prevPitch = this.pitch;
        if (!this.powered) return;
        this.spaceScanEffects();

        // Tracking resumes only after the turntable has wound back down to sweep speed; the 0.01
        // margin absorbs float error.
        if (!this.spaceScanning && !(this.spinSpeed > SWEEP_SPEED + 0.01F)) {
            LaunchPadBlockEntity station = this.getSatellitePad();
            Vec3 flight = station != null ? station.getTrackingTarget(0.0F) : null;
            // Vector from the antenna pivot to the flight position (pad center plus tracking
            // offset), in world coordinates.
            Vec3 horn = flight == null ? null
                    : Vec3.atLowerCornerOf(station.getPadCenter()).add(flight)
                            .subtract(Vec3.atLowerCornerOf(this.worldPosition).add(ANTENNA_PIVOT));
            double flat = horn == null ? 0.0 : Math.sqrt(horn.x * horn.x + horn.z * horn.z);
            float targetPitch = horn == null ? SWEEP_PITCH
                    : Mth.clamp((float) Math.toDegrees(Math.atan2(horn.y, flat)), -10.0F, 90.0F);
            if (horn != null && station.isFlying()) {
                // Directly overhead the horizontal distance is near zero and the azimuth is
                // meaningless, so the current yaw is kept.
                float targetYaw = flat > 0.001
                        ? (float) Math.toDegrees(Math.atan2(horn.x, horn.z)) : this.yaw;
                // Wrapping takes the short way round: yaw 170 toward -170 gives a difference of
                // 20, clamped to 6, so yaw becomes 176.
                float step = Mth.clamp(Mth.wrapDegrees(targetYaw - this.yaw), -MAX_YAW_STEP, MAX_YAW_STEP);
                this.yaw += step;
            } else {
                this.yaw += SWEEP_SPEED;
            }
            this.pitch += Mth.clamp(targetPitch - this.pitch, -MAX_PITCH_STEP, MAX_PITCH_STEP);
            this.wrapYaw();
            return;
        }

        // space scan and the windup/wind-down: the turntable spins up or down
        float targetSpeed = this.spaceScanning ? SPACE_SWEEP_SPEED : SWEEP_SPEED;
        // Spins up faster than it winds down: 1.2 to 14 takes 32 ticks at 0.4, and back down takes
        // 52 ticks at 0.25.
        this.spinSpeed += Mth.clamp(targetSpeed - this.spinSpeed, -0.25F, 0.4F);
        this.yaw += this.spinSpeed;
        float targetPitch = this.spaceScanning
                ? SPACE_PITCH + 10.0F * Mth.sin(this.level.getGameTime() * 0.08F) : SWEEP_PITCH;
        this.pitch += Mth.clamp(targetPitch - this.pitch, -MAX_PITCH_STEP, MAX_PITCH_STEP);
        this.wrapYaw();
    }

    /** Keeps turn state small across long spins so interpolation across the wrap stays smooth. */
    private void wrapYaw() {
        if (this.yaw > 180.0F || this.yaw < -180.0F) {
            float wrapped = Mth.wrapDegrees(this.yaw);
            // prevYaw moves by the same amount so interpolation does not sweep the long way: yaw
            // 183 becomes -177 and prev 177 becomes -183.
            this.prevYaw += wrapped - this.yaw;
            this.yaw = wrapped;
        }
    }

    /**
     * Client-side cues while space-scanning: beacon sounds on start and stop, periodic chimes
     * and an ambient hum while scanning, and sparks at the horn.
     */
    private void spaceScanEffects() {
        // Partial tick 0 gives the angles at the start of this tick.
        Vec3 hornPos = Vec3.atLowerCornerOf(this.worldPosition).add(this.getHornPos(0));
        if (this.spaceScanning && !this.wasSpaceScanning) {
            this.level.playLocalSound(hornPos.x, hornPos.y, hornPos.z, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 0.5F, 1.8F, false);
        } else if (!this.spaceScanning && this.wasSpaceScanning) {
            this.level.playLocalSound(hornPos.x, hornPos.y, hornPos.z, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.BLOCKS, 0.4F, 1.6F, false);
        }
        this.wasSpaceScanning = this.spaceScanning;
        if (!this.spaceScanning) return;

        // a chime every 30 ticks, with a quieter echo 6 ticks later
        long time = this.level.getGameTime();
        // Chime at tick 0 of each 30, echo at tick 6.
        if (time % 30 == 0) {
            this.level.playLocalSound(hornPos.x, hornPos.y, hornPos.z, SoundEvents.NOTE_BLOCK_CHIME.value(),
                    SoundSource.BLOCKS, 0.5F, 1.7F, false);
        } else if (time % 30 == 6) {
            this.level.playLocalSound(hornPos.x, hornPos.y, hornPos.z, SoundEvents.NOTE_BLOCK_CHIME.value(),
                    SoundSource.BLOCKS, 0.2F, 1.7F, false);
        }
        // Hum at tick 15 of every 60.
        if (time % 60 == 15) {
            this.level.playLocalSound(hornPos.x, hornPos.y, hornPos.z, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 0.35F, 1.9F, false);
        }
        if (time % 3 == 0) {
            RandomSource rand = this.level.getRandom();
            this.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    hornPos.x + rand.nextGaussian() * 0.08,
                    hornPos.y + rand.nextGaussian() * 0.08,
                    hornPos.z + rand.nextGaussian() * 0.08,
                    rand.nextGaussian() * 0.03, 0.05, rand.nextGaussian() * 0.03);
        }
    }

    /** Current interpolated rotor azimuth, degrees. */
    public float getYaw(float partialTicks) {
        return Mth.lerp(partialTicks, this.prevYaw, this.yaw);
    }

    /** Current interpolated rotor elevation, degrees. */
    public float getPitch(float partialTicks) {
        return Mth.lerp(partialTicks, this.prevPitch, this.pitch);
    }

    /**
     * Position of the antenna horn relative to the block's corner for the given render frame:
     * the arm tip at the current rotor angles.
     */
    public Vec3 getHornPos(float partialTicks) {
        float yawRad = this.getYaw(partialTicks) * Mth.DEG_TO_RAD;
        float pitchRad = this.getPitch(partialTicks) * Mth.DEG_TO_RAD;
        // Yaw 0 points along +Z and yaw 90 along +X; pitch 90 points straight up. With yaw 0 and
        // pitch 0 the horn is at (0.5, 1.6875, 1.1875).
        Vec3 aim = new Vec3(Mth.sin(yawRad) * Mth.cos(pitchRad), Mth.sin(pitchRad),
                Mth.cos(yawRad) * Mth.cos(pitchRad));
        return ANTENNA_PIVOT.add(aim.scale(HORN_DISTANCE));
    }

    private void syncToClients() {
        if (this.level != null && !this.level.isClientSide()) {
            // The old and new states are the same; the call only triggers the block entity data
            // packet to clients.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // A null station writes no key, and loading turns the missing key back into null.
        output.storeNullable(STATION, BlockPos.CODEC, this.stationPos);
        output.putBoolean(POWERED, this.powered);
        output.putBoolean(SCANNING, this.scanning);
        output.putBoolean(SPACE_SCAN, this.spaceScanning);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.stationPos = input.read(STATION, BlockPos.CODEC).orElse(null);
        this.powered = input.getBooleanOr(POWERED, false);
        this.scanning = input.getBooleanOr(SCANNING, false);
        this.spaceScanning = input.getBooleanOr(SPACE_SCAN, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save doubles as the client payload, carrying the station and the powered,
        // scanning and space flags that client animation reads.
        return this.saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
