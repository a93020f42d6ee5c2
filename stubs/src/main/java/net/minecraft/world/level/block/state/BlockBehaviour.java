// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour shared by every block; blocks override the protected members. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    /**
     * There is no check that the properties carry an id, while Minecraft's constructor throws when
     * no block id was set.
     */
    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    /** Answers a neighbour's change at {@code direction}; the default keeps the state. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is empty for non-colliding or air blocks, while Minecraft's default outline shape
        // is always a full cube and only its collision shape becomes empty without collision.
        return properties.hasCollision && !properties.isAir ? Shapes.block() : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty()
                || !context.getItemInHand().is(state.getBlock().asItem()));
    }

    /**
     * The player is ignored here: Minecraft divides the player's dig speed by the hardness and
     * then by 30 with the right tool or 100 without it. Here the numerator is 1 and the divisor is
     * always 30, so hardness 1.5 gives 1 / 1.5 / 30, about 0.022 per tick, for any player and
     * tool.
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.getDestroySpeed(level, pos);
        return speed < 0 ? 0 : speed == 0 ? 1 : 1 / speed / 30;
    }

    /** The id the properties were given when the block was registered, if any. */
    protected final @Nullable ResourceKey<Block> propertiesId() {
        return properties.id;
    }

    /** The block whose item the plain loot drops: this one, the one it drops like, or none. */
    protected final @Nullable Block lootBlock() {
        return properties.noLootTable ? null : properties.dropsLike != null ? properties.dropsLike : (Block) this;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** The redstone power the block sends towards {@code direction}; no block here emits any. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** The settings a block is built from. */
    public static class Properties {
        @Nullable ResourceKey<Block> id;
        Function<BlockState, MapColor> mapColor = s -> MapColor.NONE;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean requiresCorrectToolForDrops;
        boolean noLootTable;
        @Nullable Block dropsLike;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        private Properties() {}

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = s -> color;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties dropsLike(Block block) {
            this.dropsLike = block;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }
    }

    /** The state-side view of a block: each call hands on to the owning block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private static final java.util.List<BlockState> BY_ID = new java.util.ArrayList<>();
        private final int id;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
            synchronized (BY_ID) {
                this.id = BY_ID.size();
                BY_ID.add(asState());
            }
        }

        /** The process-wide id of this state, shared by the server and the client. */
        public static int idOf(BlockState state) {
            return ((BlockStateBase) state).id;
        }

        public static BlockState byId(int id) {
            synchronized (BY_ID) {
                return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : BY_ID.getFirst();
            }
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }

        public boolean is(Block block) { return owner == block; }

        public boolean is(TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
        }

        public boolean is(Holder<Block> block) { return block.value() == owner; }

        public boolean isAir() { return owner.properties.isAir; }

        public boolean liquid() { return owner.properties.liquid; }

        public boolean canOcclude() { return owner.properties.canOcclude; }

        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }

        public FluidState getFluidState() { return owner.getFluidState(asState()); }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor.apply(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        /** Whether the block stops movement: it has collision and is neither air nor liquid. */
        public boolean blocksMotion() {
            // Minecraft bases this on whether the state counts as solid and excludes cobwebs and
            // bamboo saplings, while here any colliding state that is neither air nor liquid
            // blocks motion.
            return owner.properties.hasCollision && !isAir() && !liquid();
        }

        public boolean canBeReplaced() { return owner.properties.replaceable; }

        public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }

        public RenderShape getRenderShape() { return owner.getRenderShape(asState()); }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
            return owner.getAnalogOutputSignal(asState(), level, pos, direction);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(asState(), level, pos, direction);
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }
    }
}
