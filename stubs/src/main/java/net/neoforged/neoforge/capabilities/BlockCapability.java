// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A capability of blocks in the world, with a context (usually the side). It keeps the providers
 * registered through {@link RegisterCapabilitiesEvent}: per block, and per block entity type.
 */
public final class BlockCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> CREATED = new HashMap<>();

    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders =
            new IdentityHashMap<>();

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of this name, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> cap = CREATED.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
        if (cap.typeClass != typeClass || cap.contextClass != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
        }
        return (BlockCapability<T, C>) cap;
    }

    /** A capability whose context is the side it is asked from (null: no side). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /** A capability without a context. */
    public static <T> BlockCapability<T, @Nullable Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public Identifier name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    void addBlockProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addBlockEntityProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * The capability at the position: the block's providers, then those of its block entity's type,
     * the first non-null answer wins. A null state or block entity is looked up in the level.
     */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state,
                                     @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : blockProviders.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        // Here every block provider is asked before any block entity provider; NeoForge turns each
        // block entity provider into a provider for that type's valid blocks, so both kinds are
        // asked in the order they were registered.
        if (blockEntity != null && !blockEntity.isRemoved()) {
            for (ICapabilityProvider<BlockEntity, C, T> provider
                    : blockEntityProviders.getOrDefault(blockEntity.getType(), List.of())) {
                T found = provider.getCapability(blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
