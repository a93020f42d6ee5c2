// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A chunk that belongs to a level. While loaded its block entities live in the level and tick
 * through their blocks' tickers; while unloaded they are kept as saved tags.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final Map<BlockPos, Ticker> tickers = new HashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
        super(pos, level, biome);
        this.level = level;
    }

    public Level getLevel() { return level; }

    public boolean isLoaded() { return loaded; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        LevelChunkSection section = sections[getSectionIndex(y)];
        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        BlockState old = section.setBlockState(x, y & 15, z, state);
        if (old == state) return null;
        Block block = state.getBlock();
        // Unlike Minecraft's LevelChunk, which here also updates the light engine when a section
        // turns empty or non-empty or when light properties change, this stub does no lighting
        // work.
        updateHeightmaps(x, y, z, state);
        boolean blockChanged = old.getBlock() != block;
        boolean sideEffects = (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (old.hasBlockEntity() && (blockChanged || !state.hasBlockEntity())) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !level.isClientSide() && sideEffects) be.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        if (blockChanged && !level.isClientSide() && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0
                && level instanceof ServerLevel serverLevel) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, moved);
        }
        if (section.getBlockState(x, y & 15, z).getBlock() != block) return null;
        if (!level.isClientSide() && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(level, pos, old, moved);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.isRemoved() || !be.getType().isValid(state)) {
                be = ((EntityBlock) block).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
                updateBlockEntityTicker(be);
            }
        }
        unsaved = true;
        return old;
    }

    /** Sets a state during generation or from the network: no side effects, no block entity. */
    public void setBlockStateRaw(int x, int y, int z, BlockState state) {
        sections[getSectionIndex(y)].setBlockState(x & 15, y & 15, z & 15, state);
        updateHeightmaps(x, y, z, state);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be == null) {
            CompoundTag tag = pendingBlockEntities.remove(pos);
            if (tag != null) {
                be = BlockEntity.loadStatic(pos.immutable(), getBlockState(pos), tag, level.registryAccess());
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        // Minecraft's getBlockEntity(BlockPos) by default never creates a missing block entity and
        // returns null for one marked removed. This stub creates one in a loaded chunk whose state
        // has a block entity, and returns a removed one as it is.
        if (be == null && loaded && getBlockState(pos).hasBlockEntity()) {
            BlockState state = getBlockState(pos);
            be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
            if (be != null) addAndRegisterBlockEntity(be);
        }
        return be;
    }

    public void addAndRegisterBlockEntity(BlockEntity be) {
        setBlockEntity(be);
        if (loaded) {
            updateBlockEntityTicker(be);
            be.onLoad();
        }
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!state.hasBlockEntity()) return;
        // Minecraft also refuses a block entity whose type is not valid for the state at its
        // position, and otherwise syncs the entity's cached state to that state. This stub does
        // neither.
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        pendingBlockEntities.remove(pos);
        if (be != null) be.setRemoved();
        Ticker ticker = tickers.remove(pos);
        if (ticker != null) ticker.dead = true;
    }

    /** (Re)binds the block entity to its block's ticker, if the block has one. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void updateBlockEntityTicker(T be) {
        Ticker old = tickers.remove(be.getBlockPos());
        if (old != null) old.dead = true;
        BlockState state = be.getBlockState();
        if (!loaded || !(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker<T> ticker = entityBlock.getTicker(level, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) {
            Ticker wrapper = new Ticker(be, (BlockEntityTicker<BlockEntity>) ticker);
            tickers.put(be.getBlockPos(), wrapper);
            level.addBlockEntityTicker(wrapper);
        }
    }

    /** Brings the chunk into its level: block entities come back and start ticking. */
    public void setLoaded(boolean loaded) {
        // Minecraft's setLoaded only sets the flag, and block entities are registered and cleared
        // through separate calls. This stub does that work here.
        if (loaded == this.loaded) return;
        this.loaded = loaded;
        if (loaded) {
            for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
                be.setLevel(level);
                be.clearRemoved();
                updateBlockEntityTicker(be);
                be.onLoad();
            }
            // Saved block entities come back through getBlockEntity, which registers each one.
            for (BlockPos pos : new ArrayList<>(pendingBlockEntities.keySet())) getBlockEntity(pos);
        } else {
            for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
                be.onChunkUnloaded();
                pendingBlockEntities.put(be.getBlockPos(), be.saveWithFullMetadata(level.registryAccess()));
                be.setRemoved();
            }
            blockEntities.clear();
            tickers.values().forEach(t -> t.dead = true);
            tickers.clear();
        }
    }

    /** Whether anything but generation touched the chunk, so it must be kept when unloaded. */
    public boolean hasChanges() {
        return unsaved || !pendingBlockEntities.isEmpty() || !blockEntities.isEmpty();
    }

    /** The level's handle on one ticking block entity. */
    private final class Ticker implements TickingBlockEntity {
        private final BlockEntity blockEntity;
        private final BlockEntityTicker<BlockEntity> ticker;
        private boolean dead;

        Ticker(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            if (dead || blockEntity.isRemoved() || !blockEntity.hasLevel()) return;
            BlockPos pos = blockEntity.getBlockPos();
            if (!level.shouldTickBlocksAt(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4))) return;
            BlockState state = getBlockState(pos);
            if (blockEntity.getType().isValid(state)) ticker.tick(level, pos, state, blockEntity);
        }

        @Override
        public boolean isRemoved() {
            return dead || blockEntity.isRemoved();
        }

        @Override
        public BlockPos getPos() {
            return blockEntity.getBlockPos();
        }
    }
}
