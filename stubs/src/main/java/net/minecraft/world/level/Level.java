// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A dimension's world: blocks in chunks (through {@link #getChunkSource()}), ticking block
 * entities, the entities added to it, and the game time. The server's and the client's levels
 * both extend it.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** Directions in the order neighbour shapes are updated. */
    private static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionTypeRegistration;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingBlockEntityTickers = new ArrayList<>();
    private boolean tickingBlockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType,
            boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionTypeRegistration = dimensionType;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    // --- identity ---

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public DimensionType dimensionType() { return dimensionTypeRegistration.value(); }

    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionTypeRegistration; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public @Nullable MinecraftServer getServer() { return null; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    @Override
    public int getHeight() { return dimensionType().height(); }

    @Override
    public int getMinY() { return dimensionType().minY(); }

    /**
     * Fixed at 63 in every dimension in this stub; in Minecraft the server level takes its sea
     * level from its chunk generator.
     */
    @Override
    public int getSeaLevel() { return 63; }

    public abstract List<? extends Player> players();

    @Override
    public abstract ChunkSource getChunkSource();

    // --- chunks ---

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return getChunkSource().getChunk(x, z, status, require);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunkSource().hasChunk(x, z);
    }

    /** Whether block entities in the chunk tick now. */
    public boolean shouldTickBlocksAt(long chunkPos) {
        // Always true in this stub; on the server, Minecraft lets block entities tick only in
        // chunks within block-ticking range.
        return true;
    }

    private @Nullable LevelChunk chunkFor(BlockPos pos) {
        return getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, true);
    }

    // --- blocks ---

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunk chunk = chunkFor(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = chunkFor(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        LevelChunk chunk = chunkFor(blockEntity.getBlockPos());
        if (chunk != null) chunk.addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkFor(pos);
        if (chunk != null) chunk.removeBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = chunkFor(pos);
        if (chunk == null) return false;
        BlockState old = chunk.setBlockState(pos, state, flags);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                updateNeighbourShapes(pos, state, neighbourFlags, recursionLeft - 1);
            }
            // UPDATE_NEIGHBORS notifies no neighbour in this stub; in Minecraft it also calls
            // neighborChanged on the surrounding blocks.
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    /** Lets each neighbour answer the change of the block at {@code pos} through its updateShape. */
    public void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            if (isOutsideBuildHeight(neighborPos)) continue;
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, random);
            Block.updateOrDestroy(neighbor, updated, this, neighborPos, flags, recursionLeft);
        }
    }

    /** Called after a block state changed; the server tells its listeners. */
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** Tells watchers (the clients) that a block changed. */
    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        // Sent for every destroyed block here, fire included; Minecraft skips this event for fire
        // blocks.
        levelEvent(null, net.minecraft.world.level.block.LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** The redstone power reaching {@code pos} from the neighbour on {@code direction}'s side. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own signal counts in this stub; Minecraft also lets a
        // redstone-conducting block pass on the strongest direct signal it receives.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** Whether any neighbour sends redstone power into {@code pos}. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }

    /** Marks the chunk of a changed block entity as changed. */
    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.markUnsaved();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -30_000_000 || z < -30_000_000 || x >= 30_000_000 || z >= 30_000_000) return getSeaLevel() + 1;
        LevelChunk chunk = getChunkSource().getChunk(x >> 4, z >> 4, true);
        return chunk == null ? getMinY() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    // --- block entity ticking ---

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        (tickingBlockEntities ? pendingBlockEntityTickers : blockEntityTickers).add(ticker);
    }

    /** Ticks every ticking block entity once; removed ones are dropped. */
    public void tickBlockEntities() {
        tickingBlockEntities = true;
        if (!pendingBlockEntityTickers.isEmpty()) {
            blockEntityTickers.addAll(pendingBlockEntityTickers);
            pendingBlockEntityTickers.clear();
        }
        var it = blockEntityTickers.iterator();
        while (it.hasNext()) {
            TickingBlockEntity ticker = it.next();
            if (ticker.isRemoved()) {
                it.remove();
            } else {
                // Every live ticker ticks here; Minecraft's loop also skips tickers whose position
                // fails shouldTickBlocksAt.
                ticker.tick();
            }
        }
        tickingBlockEntities = false;
    }

    // --- entities ---

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Always accepts, even a removed or already added entity; Minecraft's server level refuses
        // such an entity and returns false.
        entities.add(entity);
        return true;
    }

    /** Entities added to this level and its players. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.removeIf(Entity::isRemoved);
        all.addAll(players());
        return all;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // --- sounds and particles: nothing is played or drawn here ---

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
            double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z,
            double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
    }

    // --- NeoForge extensions ---

    /** The capability the block at {@code pos} offers for {@code context}, or null. */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state,
            @Nullable BlockEntity blockEntity, @Nullable C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    @Override
    public void close() {
        getChunkSource().close();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
