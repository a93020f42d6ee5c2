// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: how to make one, and which blocks may hold it. */
public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new, Blocks.CHEST);
    /**
     * Only two sign blocks are accepted here, while Minecraft's sign type also accepts the other
     * woods' signs and wall signs.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN =
            register("sign", SignBlockEntity::new, Blocks.OAK_SIGN, Blocks.DARK_OAK_SIGN);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this(factory, Set.of(validBlocks));
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<T> factory,
            Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new BlockEntityType<>(factory, blocks));
    }

    public @Nullable T create(BlockPos pos, BlockState state) {
        // A state the type does not accept gives null here, while in Minecraft the block entity
        // constructor throws for such a state.
        return isValid(state) ? factory.create(pos, state) : null;
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @SuppressWarnings("unchecked")
    public @Nullable T getBlockEntity(BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.getType() == this ? (T) be : null;
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this) + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
