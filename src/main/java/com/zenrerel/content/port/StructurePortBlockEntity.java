/*
 * Port block entity with no storage of its own: each handler call finds the structure core through
 * MultiblockFrames.findCore, caches it for LOOK_INTERVAL ticks and forwards to the core's handler.
 * Item extraction and fluid insertion are capped by Budget objects that refill at the core's rate.
 * Each budget is charged inside the transfer's transaction, so an aborted transfer costs nothing.
 * Per-side wrappers are built lazily and kept in EnumMaps, and sides whose IO mode cannot connect
 * get no handler. The server tick also moves resources with neighbours and, for tiered ports,
 * resyncs the TIER property.
 */
package com.zenrerel.content.port;

import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.io.TransferUtil;
import com.enderio.enderio.foundation.storage.SidedResourceHandler;
import com.zenrerel.content.MultiblockFrames;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.init.ModBlockEntities;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of a structure port: exposes its structure core's items, fluids and energy on the
 * port's sides, with item extraction and fluid insertion limited by the core's rates.
 *
 * <p>The core is looked up at most once per {@linkplain #CORE_RECHECK_TICKS interval}, and again
 * right after {@link #forgetCore()} or when the cached core was removed.
 */
public class StructurePortBlockEntity extends MachineBlockEntity {
    /** Ticks between item and fluid transfers with neighbours. */
    private static final int ITEM_TRANSFER_INTERVAL = 2;
    /**
     * Fluids move less often than items (every 5 ticks against every 2), so the fluid budget must
     * hold more ticks of rate.
     */
    private static final int FLUID_TRANSFER_INTERVAL = 5;

    /** Ticks between tier rechecks and core lookups. */
    private static final int LOOK_INTERVAL = 20;

    /** Ticks of unused rate a throughput budget can carry over. */
    private static final int ITEM_BUDGET_TICKS = ITEM_TRANSFER_INTERVAL;
    /**
     * Each carry window equals its transfer interval. With an item rate of 8 and transfers every 2
     * ticks, up to 16 items can leave per transfer, so the full per-tick rate stays reachable.
     */
    private static final int FLUID_BUDGET_TICKS = FLUID_TRANSFER_INTERVAL;

    /**
     * Throughput budget of this port: refills at the given rate per tick, up to {@code carryTicks}
     * ticks' worth, and is charged only by committed transfers.
     */
    private final class Budget extends SnapshotJournal<Long> {
        private final int carryTicks;
        /**
         * MIN_VALUE marks a budget that has never been read. The first read then refills a full
         * carry window instead of computing now minus MIN_VALUE, which would overflow.
         */
        private long tick = Long.MIN_VALUE;
        private long left;

        Budget(int carryTicks) {
            this.carryTicks = carryTicks;
        }

        /** What is left to move this tick; unlimited when the rate is unlimited or there is no level. */
        long available(int rate) {
            if (rate == Integer.MAX_VALUE || StructurePortBlockEntity.this.level == null) {
                return Long.MAX_VALUE;
            }
            long now = StructurePortBlockEntity.this.level.getGameTime();
            if (now != this.tick) {
                // Refill is capped at carryTicks ticks, so an idle gap never banks more. Example
                // with rate 8 and carryTicks 2: the first read gives 16; after using 10, the next
                // tick gives min(16, 6 + 8) = 14; after a 100-tick gap it gives min(16, 6 + 16) =
                // 16.
                long passed = this.tick == Long.MIN_VALUE ? this.carryTicks : Math.min(this.carryTicks, now - this.tick);
                // Long arithmetic keeps rate times carryTicks from overflowing an int when the
                // rate is large but below MAX_VALUE.
                this.left = Math.min((long) rate * this.carryTicks, this.left + (long) rate * passed);
                this.tick = now;
            }
            return this.left;
        }

        void use(int amount, TransactionContext transaction) {
            if (amount > 0) {
                // The snapshot is taken before the subtraction, so an aborted transaction restores
                // the earlier amount through revertToSnapshot. A zero or negative amount takes no
                // snapshot and changes nothing.
                updateSnapshots(transaction);
                this.left -= amount;
            }
        }

        @Override
        protected Long createSnapshot() {
            return this.left;
        }

        @Override
        protected void revertToSnapshot(Long snapshot) {
            this.left = snapshot;
        }
    }

    /**
     * There is one budget per resource, shared by every side wrapper around the same handler, so
     * all faces of the port together stay within the core's rate.
     */
    private final Budget itemBudget = new Budget(ITEM_BUDGET_TICKS);
    private final Budget fluidBudget = new Budget(FLUID_BUDGET_TICKS);

    private final ResourceHandler<ItemResource> items = new PortHandler<>(
            ItemResource.EMPTY, PortedMultiblock::getPortItemHandler) {
        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            PortedMultiblock core = core();
            ResourceHandler<ItemResource> target = core == null ? null : core.getPortItemHandler();
            // The core is resolved here directly rather than through target(), because it is also
            // needed for its rate and for onPortOutputLimited.
            if (target == null || index >= target.size() || amount <= 0) {
                return 0;
            }
            // Extraction is limited by the core's item rate.
            long allowed = itemBudget.available(core.getPortItemRate());
            if (allowed <= 0) {
                // Items are waiting but the rate is used up: let the core know.
                if (!target.getResource(index).isEmpty()) {
                    // Only a non-empty slot counts, so an empty core never reports itself as
                    // limited.
                    core.onPortOutputLimited();
                }
                return 0;
            }
            // amount is an int, so the smaller of it and allowed always fits the cast. The budget
            // is charged with what was actually extracted, not what was asked for.
            int extracted = target.extract(index, resource, (int) Math.min(amount, allowed), transaction);
            itemBudget.use(extracted, transaction);
            return extracted;
        }
    };

    private final ResourceHandler<FluidResource> fluids = new PortHandler<>(
            FluidResource.EMPTY, PortedMultiblock::getPortFluidHandler) {
        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            PortedMultiblock core = core();
            ResourceHandler<FluidResource> target = core == null ? null : core.getPortFluidHandler();
            if (target == null || index >= target.size() || amount <= 0) {
                return 0;
            }
            // Insertion is limited by the core's fluid rate; with no budget left nothing goes in.
            long allowed = fluidBudget.available(core.getPortFluidRate());
            // Unlike item extraction, refused fluid is not reported to the core.
            if (allowed <= 0) {
                return 0;
            }
            int inserted = target.insert(index, resource, (int) Math.min(amount, allowed), transaction);
            fluidBudget.use(inserted, transaction);
            return inserted;
        }
    };

    /**
     * Unsided energy handler: with a null side, insert skips the IO-mode check.
     */
    private final EnergyHandler energy = new PortEnergy(null);

    /**
     * Each map is filled on the first request for a side and kept for the block entity's lifetime,
     * so repeated capability queries get the same wrapper.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> sidedItems = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<FluidResource>> sidedFluids = new EnumMap<>(Direction.class);
    private final Map<Direction, EnergyHandler> sidedEnergy = new EnumMap<>(Direction.class);

    public StructurePortBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModBlockEntities.STRUCTURE_PORT.get(), worldPosition, blockState, true);
    }

    private StructurePortBlock.Structure structure() {
        // If the block is not a StructurePortBlock, LAUNCH_PAD is used, whose flags allow all
        // three resources.
        return this.getBlockState().getBlock() instanceof StructurePortBlock port
                ? port.getStructure() : StructurePortBlock.Structure.LAUNCH_PAD;
    }

    @Nullable
    public ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        if (!this.structure().items) {
            return null;
        }
        // A null side returns the raw handler with no IO-mode filtering.
        if (side == null) {
            return this.items;
        }
        // A side whose IO mode cannot connect returns null even if a wrapper was cached earlier,
        // so a mode change takes effect at once.
        return this.getIOMode(side).canConnect()
                ? this.sidedItems.computeIfAbsent(side, s -> SidedResourceHandler.of(this.items, s, this)) : null;
    }

    @Nullable
    public ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        if (!this.structure().fluids) {
            return null;
        }
        if (side == null) {
            return this.fluids;
        }
        return this.getIOMode(side).canConnect()
                ? this.sidedFluids.computeIfAbsent(side, s -> SidedResourceHandler.of(this.fluids, s, this)) : null;
    }

    @Nullable
    public EnergyHandler getEnergyStorage(@Nullable Direction side) {
        if (!this.structure().energy) {
            return null;
        }
        if (side == null) {
            return this.energy;
        }
        return this.getIOMode(side).canConnect()
                ? this.sidedEnergy.computeIfAbsent(side, s -> new PortEnergy(s)) : null;
    }

    protected int distributeResourcesInterval() {
        // Items and fluids have their own intervals, applied in distributeResources.
        return 1;
    }

    protected void distributeResources(Direction side) {
        // With the base interval at 1, each resource is gated here by canAct with its own
        // interval.
        if (canAct(ITEM_TRANSFER_INTERVAL)) {
            // The port's own sided capability is fetched first, so a side with no handler skips
            // the transfer.
            ResourceHandler<ItemResource> self = getSelfCapability(Capabilities.Item.BLOCK, side);
            ResourceHandler<ItemResource> other = getNeighbouringCapability(Capabilities.Item.BLOCK, side);
            if (self != null && other != null) {
                TransferUtil.distributeItems(getIOMode(side), self, other);
            }
        }

        if (canAct(FLUID_TRANSFER_INTERVAL)) {
            ResourceHandler<FluidResource> self = getSelfCapability(Capabilities.Fluid.BLOCK, side);
            ResourceHandler<FluidResource> other = getNeighbouringCapability(Capabilities.Fluid.BLOCK, side);
            if (self != null && other != null) {
                TransferUtil.distributeFluids(getIOMode(side), self, other);
            }
        }
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Tier follows the plating around the port, rechecked every LOOK_INTERVAL ticks.
        if (this.level != null && this.level.getGameTime() % LOOK_INTERVAL == 0
                && this.getBlockState().getBlock() instanceof TieredPortBlock port) {
            QuarryTier tier = port.tierAround(this.level, this.worldPosition);
            // setBlock runs only when the tier actually changed, which avoids a block update every
            // LOOK_INTERVAL ticks. UPDATE_ALL notifies neighbours and clients of the new state.
            if (this.getBlockState().getValue(TieredPortBlock.TIER) != tier) {
                this.level.setBlock(this.worldPosition,
                        this.getBlockState().setValue(TieredPortBlock.TIER, tier), Block.UPDATE_ALL);
            }
        }
    }

    public boolean isActive() {
        // A port is never active and has no menu; it only forwards to the core.
        return false;
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return null;
    }

    /**
     * Holds the result of the last findCore, narrowed to PortedMultiblock. A core that is not a
     * PortedMultiblock is stored as null.
     */
    @Nullable
    private PortedMultiblock core;

    /** Far enough in the past that the next lookup always runs, without overflowing the subtraction. */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /** Game time of the last core lookup; its result, found or not, is kept until the next recheck. */
    private long coreTick = NEVER;

    /** How often the core is looked up again. */
    private static final int CORE_RECHECK_TICKS = LOOK_INTERVAL;

    /** How many times this port has really searched for its core, as opposed to answered from cache. */
    private int coreLookups;

    @Nullable
    private PortedMultiblock core() {
        // Without a level nothing can be looked up, and the cache is left untouched.
        if (this.level == null) {
            return null;
        }
        // A new lookup runs once CORE_RECHECK_TICKS have passed, when game time has gone back
        // below coreTick, or when the cached block entity was removed. After forgetCore, now minus
        // NEVER is huge, so the first test fires. Example: after a lookup at tick 100, calls at
        // ticks 101 to 119 use the cache and the call at tick 120 searches.
        long now = this.level.getGameTime();
        // Also look again right away if the cached core was removed.
        if (now - this.coreTick >= CORE_RECHECK_TICKS
                || now < this.coreTick
                || (this.core instanceof BlockEntity be && be.isRemoved())) {
            this.core = MultiblockFrames.findCore(this.level, this.worldPosition) instanceof PortedMultiblock ported
                    ? ported : null;
            this.coreTick = now;
            this.coreLookups++;
        }
        return this.core;
    }

    /** Forget the cached core, so the next request looks it up again. */
    public void forgetCore() {
        // Only the timestamp is reset. The old core stays in the field but is not returned,
        // because the next core() call with a level searches first.
        this.coreTick = NEVER;
    }

    /** How many times this port has searched for its core rather than used a cached answer. */
    public int getCoreLookups() {
        return this.coreLookups;
    }

    /** Delegates to the core's handler while a core is found. */
    private class PortHandler<T extends Resource> implements ResourceHandler<T> {
        /**
         * The resource reported for slots the core does not have, such as ItemResource.EMPTY.
         */
        private final T empty;
        private final Function<PortedMultiblock, @Nullable ResourceHandler<T>> lookup;

        PortHandler(T empty, Function<PortedMultiblock, @Nullable ResourceHandler<T>> lookup) {
            this.empty = empty;
            this.lookup = lookup;
        }

        @Nullable
        private ResourceHandler<T> target() {
            // Every query re-resolves the core, so results follow the structure as it changes; the
            // cache in core() keeps this cheap.
            PortedMultiblock core = StructurePortBlockEntity.this.core();
            return core == null ? null : this.lookup.apply(core);
        }

        @Override
        public int size() {
            ResourceHandler<T> target = this.target();
            return target == null ? 0 : target.size();
        }

        @Override
        public T getResource(int index) {
            ResourceHandler<T> target = this.target();
            // A missing core, a missing handler or an index past the core's size all read as an
            // empty slot.
            return target == null || index >= target.size() ? this.empty : target.getResource(index);
        }

        @Override
        public long getAmountAsLong(int index) {
            ResourceHandler<T> target = this.target();
            return target == null || index >= target.size() ? 0 : target.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(int index, T resource) {
            ResourceHandler<T> target = this.target();
            return target == null || index >= target.size() ? 0 : target.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(int index, T resource) {
            ResourceHandler<T> target = this.target();
            // Short-circuit order matters: target.size() is read only once target is known to be
            // non-null.
            return target != null && index < target.size() && target.isValid(index, resource);
        }

        @Override
        public int insert(int index, T resource, int amount, TransactionContext transaction) {
            ResourceHandler<T> target = this.target();
            // The item handler uses this insert unchanged, with no budget, because only item
            // extraction is rate-limited. The fluid handler overrides insert and keeps this
            // extract.
            return target == null || index >= target.size() ? 0 : target.insert(index, resource, amount, transaction);
        }

        @Override
        public int extract(int index, T resource, int amount, TransactionContext transaction) {
            ResourceHandler<T> target = this.target();
            return target == null || index >= target.size() ? 0 : target.extract(index, resource, amount, transaction);
        }
    }

    /** Passes energy into the core; extraction is never exposed. */
    private class PortEnergy implements EnergyHandler {
        @Nullable
        private final Direction side;

        PortEnergy(@Nullable Direction side) {
            this.side = side;
        }

        @Nullable
        private EnergyHandler target() {
            PortedMultiblock core = StructurePortBlockEntity.this.core();
            return core == null ? null : core.getPortEnergyStorage();
        }

        @Override
        public long getAmountAsLong() {
            EnergyHandler target = this.target();
            return target == null ? 0 : target.getAmountAsLong();
        }

        @Override
        public long getCapacityAsLong() {
            EnergyHandler target = this.target();
            return target == null ? 0 : target.getCapacityAsLong();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // A sided handler refuses energy when its face's IO mode does not allow input, while
            // the unsided handler always forwards.
            if (this.side != null && !StructurePortBlockEntity.this.getIOMode(this.side).canInput()) {
                return 0;
            }
            EnergyHandler target = this.target();
            return target == null ? 0 : target.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // Energy can never be pulled out through a port, whatever the side's IO mode.
            return 0;
        }
    }

}
