/*
 * Builds the Quarry Controller's container menu, which carries the block entity's state to the
 * screen. The server constructor binds each sync slot to a live read from the block entity, and
 * the client constructor registers standalone slots in the same order, so each client slot takes
 * the value of the server slot at the same position. The getters turn the synced ints and strings
 * back into typed values: nonzero as true, thousandths as fractions, and semicolon-joined strings
 * as lists that stay cached until the string changes. Both constructors end with addSlots, so the
 * item slot layout matches on both sides.
 */
package com.zenrerel.content.controller;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.network.menu.StringSyncSlot;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageSyncSlot;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.enderio.enderio.foundation.menu.PoweredMachineMenu;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModMenus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the Quarry Controller: output grid, filter and capacitor slots, plus the machine
 * state synced to the screen.
 */
public class QuarryControllerMenu extends PoweredMachineMenu<QuarryControllerBlockEntity> {

    // Orbit and transfer info from the block entity, one sync slot per index.
    public static final int ORBIT_SLOTS = 12;
    /**
     * Twelve int slots whose meanings come only from their index, as the getters further down map
     * them; index 6 carries a fraction scaled to thousandths.
     */
    private final IntSyncSlot[] orbit = new IntSyncSlot[ORBIT_SLOTS];

    public QuarryControllerMenu(int containerId, Inventory playerInventory,
                                QuarryControllerBlockEntity be) {
        // The block entity is handed to the superclass here; the client constructor instead passes
        // a buffer and the accepted block entity types.
        super(ModMenus.QUARRY_CONTROLLER.get(), containerId, playerInventory, be);

        // Server side: every slot reads its value live from the block entity.
        this.hasTarget = addSyncSlot(IntSyncSlot.readOnly(() -> be.getWorkChunk() != null ? 1 : 0));
        // Without a work chunk both coordinates sync as 0, so getTargetChunk needs hasTarget to
        // tell a real chunk at 0,0 apart from no chunk at all.
        this.targetX = addSyncSlot(IntSyncSlot.readOnly(() -> be.getWorkChunk() != null ? be.getWorkChunk().x() : 0));
        this.targetZ = addSyncSlot(IntSyncSlot.readOnly(() -> be.getWorkChunk() != null ? be.getWorkChunk().z() : 0));
        // Booleans travel as 1 or 0 because the slot only carries ints; the client getters treat
        // any nonzero value as true.
        this.running = addSyncSlot(IntSyncSlot.readOnly(() -> be.isRunning() ? 1 : 0));
        this.blocksMined = addSyncSlot(IntSyncSlot.readOnly(be::getBlocksMined));
        this.cursorY = addSyncSlot(IntSyncSlot.readOnly(be::getCursorY));
        this.walling = addSyncSlot(IntSyncSlot.readOnly(() -> be.isBuildingWall() ? 1 : 0));
        // The encoded queue is expected as "x,z" pairs joined by ';', which is the format getQueue
        // splits back into chunk positions.
        this.queue = addSyncSlot(StringSyncSlot.readOnly(be::getTargetChunksEncoded));
        this.chunkIndex = addSyncSlot(IntSyncSlot.readOnly(be::getChunkIndex));
        this.maxChunks = addSyncSlot(IntSyncSlot.readOnly(() -> be.getTier().maxChunks()));
        // An unlinked obelisk syncs as 0 blocks per tick rather than leaving the value stale.
        this.blocksPerTick = addSyncSlot(IntSyncSlot.readOnly(() -> {
            var obelisk = be.getObelisk();
            return obelisk != null ? obelisk.getBlocksPerTick() : 0;
        }));
        this.ownUsage = addSyncSlot(IntSyncSlot.readOnly(be::getOwnUsage));
        // Only the ordinal crosses the wire, so getDepthMode relies on DepthMode.byOrdinal to map
        // it back, and both sides must share the same enum order.
        this.depthMode = addSyncSlot(IntSyncSlot.readOnly(() -> be.getDepthMode().ordinal()));
        this.floorY = addSyncSlot(IntSyncSlot.readOnly(be::getFloorY));
        this.voidMode = addSyncSlot(IntSyncSlot.readOnly(() -> be.isVoidMode() ? 1 : 0));
        // The asteroid ids are joined with ';', for example [3, 7] becomes "3;7", and an empty
        // queue becomes the empty string, which getAsteroidQueue parses to an empty list.
        this.asteroidQueue = addSyncSlot(StringSyncSlot.readOnly(() -> be.getAsteroidQueue().stream()
                .map(String::valueOf).collect(Collectors.joining(";"))));
        this.spaceScan = addSyncSlot(IntSyncSlot.readOnly(be::getSpaceScanTicks));
        // Config values are read through their suppliers each time, so the screen follows a
        // changed config without reopening the menu.
        this.spaceScanTotal = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.VOID_SCAN_TICKS::get));
        this.scanStalled = addSyncSlot(IntSyncSlot.readOnly(() -> be.isScanStalled() ? 1 : 0));
        // -1 covers two cases, no linked pad and a pad without a void satellite up; otherwise the
        // pad's dew amount is sent.
        this.satelliteDew = addSyncSlot(IntSyncSlot.readOnly(() -> {
            var pad = be.getLinkedPad();
            return pad != null && pad.isVoidSatelliteUp() ? pad.getSatelliteDew() : -1;
        }));
        this.dewCapacity = addSyncSlot(IntSyncSlot.readOnly(SatelliteItem::dewCapacity));
        this.scanDew = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.VOID_SCAN_DEW::get));
        this.antennaSent = addSyncSlot(IntSyncSlot.readOnly(be::getAntennaSent));
        // -1 = no linked pad.
        this.padEnergy = addSyncSlot(IntSyncSlot.readOnly(() -> {
            var pad = be.getLinkedPad();
            return pad != null ? pad.getEnergy().getEnergyStored() : -1;
        }));
        this.padCapacity = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.RADAR_CAPACITY::get));
        this.scanEnergy = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.VOID_SCAN_ENERGY::get));
        this.analyzeEnergy = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.VOID_ANALYZE_ENERGY::get));
        this.analyzeTicks = addSyncSlot(IntSyncSlot.readOnly(QuarryConfig.VOID_ANALYZE_TICKS::get));
        this.analyzeId = addSyncSlot(IntSyncSlot.readOnly(be::getAnalyzeId));
        // A 0-1 fraction is scaled to thousandths and rounded, for example 0.4567 becomes 457 and
        // reads back as 0.457 on the client.
        this.analyzeProgress = addSyncSlot(IntSyncSlot.readOnly(() -> Math.round(be.getAnalyzeProgress() * 1000)));
        this.analyzeStalled = addSyncSlot(IntSyncSlot.readOnly(() -> be.isAnalyzeStalled() ? 1 : 0));
        // Tank contents travel as FluidStorageInfo snapshots, read fresh through the supplier on
        // each sync.
        this.coolant = addSyncSlot(FluidStorageSyncSlot.readOnly(() -> be.getCoolantTank().info()));
        this.xp = addSyncSlot(FluidStorageSyncSlot.readOnly(() -> be.getXpTank().info()));
        this.portItemRate = addSyncSlot(IntSyncSlot.readOnly(be::getPortItemRate));
        this.energyIntake = addSyncSlot(IntSyncSlot.readOnly(be::getEnergyIntake));
        for (int i = 0; i < ORBIT_SLOTS; i++) {
            // The loop variable is copied into a final local because the lambda can capture only
            // effectively final values; each slot then reads its own orbit index.
            final int index = i;
            this.orbit[i] = addSyncSlot(IntSyncSlot.readOnly(() -> be.getOrbitInfo(index)));
        }

        // Item slots are added only after every sync slot, matching the client constructor's
        // order.
        addSlots();
    }

    // Client-side constructor: the block entity is resolved from the buffer.
    public QuarryControllerMenu(int containerId, Inventory playerInventory,
                                RegistryFriendlyByteBuf buf) {
        // The buffer and the accepted block entity type let the superclass resolve the controller
        // on the client side.
        super(ModMenus.QUARRY_CONTROLLER.get(), containerId, playerInventory, buf,
                new BlockEntityType[]{
                        ModBlockEntities.QUARRY_CONTROLLER.get()});

        // Client side: plain slots, in the same order, that receive the server's values.
        this.hasTarget = addSyncSlot(IntSyncSlot.standalone());
        this.targetX = addSyncSlot(IntSyncSlot.standalone());
        this.targetZ = addSyncSlot(IntSyncSlot.standalone());
        this.running = addSyncSlot(IntSyncSlot.standalone());
        this.blocksMined = addSyncSlot(IntSyncSlot.standalone());
        this.cursorY = addSyncSlot(IntSyncSlot.standalone());
        this.walling = addSyncSlot(IntSyncSlot.standalone());
        this.queue = addSyncSlot(StringSyncSlot.standalone());
        this.chunkIndex = addSyncSlot(IntSyncSlot.standalone());
        this.maxChunks = addSyncSlot(IntSyncSlot.standalone());
        this.blocksPerTick = addSyncSlot(IntSyncSlot.standalone());
        this.ownUsage = addSyncSlot(IntSyncSlot.standalone());
        this.depthMode = addSyncSlot(IntSyncSlot.standalone());
        this.floorY = addSyncSlot(IntSyncSlot.standalone());
        this.voidMode = addSyncSlot(IntSyncSlot.standalone());
        this.asteroidQueue = addSyncSlot(StringSyncSlot.standalone());
        this.spaceScan = addSyncSlot(IntSyncSlot.standalone());
        this.spaceScanTotal = addSyncSlot(IntSyncSlot.standalone());
        this.scanStalled = addSyncSlot(IntSyncSlot.standalone());
        this.satelliteDew = addSyncSlot(IntSyncSlot.standalone());
        this.dewCapacity = addSyncSlot(IntSyncSlot.standalone());
        this.scanDew = addSyncSlot(IntSyncSlot.standalone());
        this.antennaSent = addSyncSlot(IntSyncSlot.standalone());
        this.padEnergy = addSyncSlot(IntSyncSlot.standalone());
        this.padCapacity = addSyncSlot(IntSyncSlot.standalone());
        this.scanEnergy = addSyncSlot(IntSyncSlot.standalone());
        this.analyzeEnergy = addSyncSlot(IntSyncSlot.standalone());
        this.analyzeTicks = addSyncSlot(IntSyncSlot.standalone());
        this.analyzeId = addSyncSlot(IntSyncSlot.standalone());
        this.analyzeProgress = addSyncSlot(IntSyncSlot.standalone());
        this.analyzeStalled = addSyncSlot(IntSyncSlot.standalone());
        this.coolant = addSyncSlot(FluidStorageSyncSlot.standalone());
        this.xp = addSyncSlot(FluidStorageSyncSlot.standalone());
        this.portItemRate = addSyncSlot(IntSyncSlot.standalone());
        this.energyIntake = addSyncSlot(IntSyncSlot.standalone());
        // The same twelve orbit slots, in index order, mirror the server's loop.
        for (int i = 0; i < ORBIT_SLOTS; i++) this.orbit[i] = addSyncSlot(IntSyncSlot.standalone());

        addSlots();
    }

    /**
     * Each getter reads a fixed orbit index; moving an index here without changing the block
     * entity's getOrbitInfo would mix up the values.
     */
    public int getTransferRange() { return orbit[0].get(); }
    public int getOrbitDx() { return orbit[1].get(); }
    public int getOrbitDz() { return orbit[2].get(); }
    public int getTransferDx() { return orbit[3].get(); }
    public int getTransferDz() { return orbit[4].get(); }
    public int getTransferState() { return orbit[5].get(); }
    /** Transfer progress 0-1, synced as thousandths. */
    public float getTransferProgress() { return orbit[6].get() / 1000f; }
    public int getPadFuel() { return orbit[7].get(); }
    /**
     * Flags in the orbit array follow the same rule as the other slots: nonzero means true.
     */
    public boolean isRocketReady() { return orbit[8].get() != 0; }
    public int getTransferBaseFuel() { return orbit[9].get(); }
    public int getFuelPerChunk() { return orbit[10].get(); }
    public boolean hasSatelliteInOrbit() { return orbit[11].get() != 0; }

    /**
     * Order fixes the slot indexes: output grid first, then the filter, the capacitor and finally
     * the player inventory.
     */
    private void addSlots() {
        ItemStorage inventory = this.getMachineInventory();

        // One MachineSlot per OUTPUT key, in a 3-wide grid.
        var output = QuarryControllerBlockEntity.OUTPUT;
        for (int i = 0; i < output.count(); i++) {
            // Slots fill row by row at an 18-pixel pitch; for example i = 4 gives column 1 and row
            // 1, so x = 176 and y = 36.
            int x = OUTPUT_X + (i % OUTPUT_COLUMNS) * 18;
            int y = OUTPUT_Y + (i / OUTPUT_COLUMNS) * 18;
            this.addSlot(new MachineSlot(inventory, output.slot(i), x, y));
        }

        // One filter slot.
        this.addSlot(new MachineSlot(inventory, QuarryControllerBlockEntity.FILTER,
                FILTER_X, FILTER_Y));

        addCapacitorSlot(CAPACITOR_X, CAPACITOR_Y);

        addPlayerInventorySlots(PLAYER_INV_X, PLAYER_INV_Y);
    }

    /**
     * The chunk currently being worked, or null when there is none.
     */
    @Nullable
    public ChunkPos getTargetChunk() {
        // A new ChunkPos is built from the two coordinate slots on each call; null is returned
        // only when the hasTarget flag is 0.
        return hasTarget.get() != 0 ? new ChunkPos(targetX.get(), targetZ.get()) : null;
    }

    // Screen-facing accessors reading the synced slots.
    public boolean isRunning() {
        return running.get() != 0;
    }

    public int getBlocksMined() {
        return blocksMined.get();
    }

    public int getCursorY() {
        return cursorY.get();
    }

    public boolean isBuildingWall() {
        return walling.get() != 0;
    }

    /**
     * The chunk queue, parsed from the encoded string sync slot (re-parsed only when the
     * string changes).
     */
    @Nullable
    private String parsedQueueText;
    /**
     * Starts empty with a null text, so a null or unchanged encoded string returns this list
     * without parsing.
     */
    private List<ChunkPos> parsedQueue = List.of();

    public List<ChunkPos> getQueue() {
        var encoded = queue.get();
        // Objects.equals also matches two nulls, so the cache check works before any string has
        // synced.
        if (Objects.equals(encoded, parsedQueueText)) return parsedQueue;
        List<ChunkPos> chunks = new ArrayList<>();
        this.parsedQueueText = encoded;
        // The cache is stored as an unmodifiable view of chunks before the loop runs, so positions
        // added afterwards still show up through parsedQueue.
        this.parsedQueue = Collections.unmodifiableList(chunks);
        if (encoded == null || encoded.isEmpty()) return this.parsedQueue;
        for (var part : encoded.split(";")) {
            int comma = part.indexOf(',');
            // Each part is split at its first comma, for example "2,-3;5,1" yields chunks (2,-3)
            // and (5,1), so every part must contain a comma.
            chunks.add(new ChunkPos(Integer.parseInt(part.substring(0, comma)),
                    Integer.parseInt(part.substring(comma + 1))));
        }
        return this.parsedQueue;
    }

    public int getChunkIndex() {
        return chunkIndex.get();
    }

    /** The tier's chunk cap, computed on the server. */
    public int getMaxChunks() {
        return maxChunks.get();
    }

    public int getOwnUsage() {
        return ownUsage.get();

    }
    public FluidStorageInfo getCoolant() { return coolant.get(); }
    public FluidStorageInfo getXp() { return xp.get(); }

    public int getPortItemRate() { return portItemRate.get(); }

    public int getEnergyIntake() { return energyIntake.get(); }

    /** Void-mode toggle state, replicated so the screen paints it. */
    public boolean isVoidMode() { return voidMode.get() != 0; }

    /** The asteroid queue, parsed only when the synced string changes. */
    @Nullable
    private String parsedAsteroidText;
    private List<Integer> parsedAsteroids = List.of();

    public List<Integer> getAsteroidQueue() {
        String encoded = asteroidQueue.get();
        // Same caching as getQueue, but here the cache fields are set only after the whole string
        // has been parsed.
        if (Objects.equals(encoded, parsedAsteroidText)) return parsedAsteroids;
        List<Integer> ids = new ArrayList<>();
        if (encoded != null && !encoded.isEmpty()) {
            // Each ';'-separated piece must be a plain integer, for example "3;7" gives [3, 7].
            for (var s : encoded.split(";")) ids.add(Integer.parseInt(s));
        }
        this.parsedAsteroidText = encoded;
        this.parsedAsteroids = Collections.unmodifiableList(ids);
        return parsedAsteroids;
    }

    /** Space-scan progress 0-1 for a fill bar, or -1 when no scan is counting down. */
    public float getSpaceScanProgress() {
        int left = spaceScan.get();
        // Clamping the total to at least 1 keeps the division below from dividing by zero.
        int total = Math.max(1, spaceScanTotal.get());
        if (left <= 0) return -1f; // idle / complete — no bar
        // Remaining ticks are capped at the total and then inverted; with a total of 200 and 50
        // left, the bar shows 1 - 50/200 = 0.75.
        return 1f - (float) Math.min(left, total) / total;
    }

    /** The scan countdown's full length in ticks. */
    public int getScanTicksTotal() {
        // Uses the same clamp as getSpaceScanProgress, so the value is never below 1.
        return Math.max(1, spaceScanTotal.get());
    }

    /** Live scan-stall flag. */
    public boolean isScanStalled() {
        return scanStalled.get() != 0;
    }

    /** Dew left on the satellite: -1 when the linked pad has no void satellite up (or no pad is linked). */
    public int getSatelliteDew() {
        return satelliteDew.get();
    }
    public int getDewCapacity() { return dewCapacity.get(); }
    /** Dew a void scan costs (VOID_SCAN_DEW). */
    public int getScanDew() { return scanDew.get(); }
    public int getAntennaSent() { return antennaSent.get(); }
    /** Linked pad's stored FE (-1 = no link). */
    public int getPadEnergy() { return padEnergy.get(); }
    public int getPadCapacity() { return padCapacity.get(); }
    /** FE a void scan costs (VOID_SCAN_ENERGY). */
    public int getScanEnergy() { return scanEnergy.get(); }
    /** FE an analyze costs (VOID_ANALYZE_ENERGY). */
    public int getAnalyzeEnergy() { return analyzeEnergy.get(); }
    public int getAnalyzeTicks() { return analyzeTicks.get(); }
    public int getAnalyzeId() { return analyzeId.get(); }
    /** Analyze progress 0-1 (syncs as thousandths). */
    public float getAnalyzeProgress() { return Math.max(0, analyzeProgress.get()) / 1000f; }
    public boolean isAnalyzeStalled() { return analyzeStalled.get() != 0; }

    /** The current depth setting. */
    public DepthMode getDepthMode() {
        // Turns the synced ordinal back into the enum through byOrdinal.
        return DepthMode.byOrdinal(depthMode.get());
    }

    /** The configured floor Y, replicated so the screen can show it. */
    public int getFloorY() { return floorY.get(); }

    /** The linked obelisk's blocks per tick, 0 without an obelisk. */
    public int getBlocksPerTick() { return blocksPerTick.get(); }

    // GUI layout positions.
    public static final int OUTPUT_X = 158, OUTPUT_Y = 18, OUTPUT_COLUMNS = 3;
    /**
     * Pixel positions and sizes for the screen, shared by the slot layout here and by whatever
     * draws the gauges.
     */
    public static final int GUI_WIDTH = 282;
    public static final int PLAYER_INV_X = 60, PLAYER_INV_Y = 176;

    public static final int FILTER_X = 158, FILTER_Y = 96;
    public static final int ENERGY_X = 219, ENERGY_Y = 18, ENERGY_HEIGHT = 72;
    public static final int CAPACITOR_X = 216, CAPACITOR_Y = 96;
    public static final int COOLANT_X = 234, COOLANT_Y = 18;
    public static final int COOLANT_HEIGHT = 72;
    public static final int XP_X = 249;

    public static final int DEW_X = 264;

    /**
     * Every sync slot field is final and assigned exactly once in each constructor, in the order
     * the addSyncSlot calls run.
     */
    private final IntSyncSlot hasTarget, targetX, targetZ;
    private final IntSyncSlot running, blocksMined, cursorY, walling;
    private final StringSyncSlot queue;
    private final IntSyncSlot chunkIndex, maxChunks, blocksPerTick;
    private final IntSyncSlot ownUsage;
    private final IntSyncSlot depthMode, floorY, voidMode;
    private final StringSyncSlot asteroidQueue;
    private final IntSyncSlot spaceScan, spaceScanTotal, scanStalled, satelliteDew, dewCapacity, scanDew, antennaSent;
    private final IntSyncSlot padEnergy, padCapacity, scanEnergy, analyzeEnergy, analyzeTicks, analyzeId, analyzeProgress, analyzeStalled;
    private final FluidStorageSyncSlot coolant, xp;
    private final IntSyncSlot portItemRate, energyIntake;
}
