// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.serialization.MapCodec;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block; its states are made once from the properties it declares. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_SKIP_ON_PLACE = 512;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;
    public static final int UPDATE_LIMIT = 512;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private @Nullable String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called after a player or another placer put this block down. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** Called before a player breaks the block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The state comes back untouched, without the break particles or game event that
        // Minecraft's version sets off.
        return state;
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier id = propertiesId() != null ? propertiesId().identifier() : BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The state with each side answered by its current neighbour, as placement does. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState updated = state;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            updated = updated.updateShape(level, level, pos, direction, neighbor, level.getBlockState(neighbor),
                    level.getRandom());
        }
        return updated;
    }

    /** Sets {@code updated} in place of {@code old}, or breaks the block when it became air. */
    public static void updateOrDestroy(BlockState old, BlockState updated, LevelAccessor level, BlockPos pos,
            int flags, int recursionLeft) {
        if (updated != old) {
            if (updated.isAir()) {
                if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                level.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    /**
     * Only the very instance Shapes.block() counts as full here, whereas Minecraft compares the
     * shapes, so an equal full cube built some other way also counts there.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return shape == Shapes.block();
    }

    public static int getId(@Nullable BlockState state) {
        return state == null ? 0 : BlockStateBase.idOf(state);
    }

    public static BlockState stateById(int id) {
        return BlockStateBase.byId(id);
    }

    private static final Map<Block, Optional<JsonObject>> LOOT_TABLES = new ConcurrentHashMap<>();

    /**
     * What the block drops: what its loot table {@code data/<ns>/loot_table/blocks/<path>.json}
     * says (item entries, rolls, {@code copy_components} from the block entity; no explosion
     * here, so {@code survives_explosion} holds), or without a table its own item (or that of the
     * block it drops like) carrying the block entity's components.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        Block block = state.getBlock();
        Optional<JsonObject> table = LOOT_TABLES.computeIfAbsent(block, Block::readLootTable);
        if (table.isPresent()) return rollLoot(table.get(), blockEntity);
        Block loot = block.lootBlock();
        if (state.isAir() || loot == null) return List.of();
        ItemStack stack = new ItemStack(loot.asItem());
        if (stack.isEmpty()) return List.of();
        if (blockEntity != null) stack.applyComponents(blockEntity.collectComponents());
        return List.of(stack);
    }

    private static Optional<JsonObject> readLootTable(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        InputStream in = id == null ? null : Block.class.getClassLoader()
                .getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (in == null) return Optional.empty();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<ItemStack> rollLoot(JsonObject table, @Nullable BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray()) {
            // Only a plain number of rolls is read here, and bonus_rolls is skipped, while
            // Minecraft also takes number providers such as uniform ranges.
            int rolls = pool.getAsJsonObject().get("rolls").getAsInt();
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    // Each roll adds every item entry here, with no weights, conditions, tool or
                    // entity. Minecraft picks one weighted entry per roll and resolves other entry
                    // types such as minecraft:alternatives, which add nothing here.
                    if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())));
                    for (JsonElement f : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                        JsonObject function = f.getAsJsonObject();
                        if (function.get("function").getAsString().equals("minecraft:copy_components")
                                && function.get("source").getAsString().equals("block_entity") && blockEntity != null) {
                            stack.applyComponents(blockEntity.collectComponents());
                        }
                    }
                    if (!stack.isEmpty()) drops.add(stack);
                }
            }
        }
        return drops;
    }

    /** Drops what the block drops into the world at {@code pos}. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        // Only the items are dropped, without the after-break effects, such as experience, that
        // Minecraft's version follows them with.
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            // The item lands exactly at the block centre, with no random offset, no pickup delay
            // and no block-drop game rule check, unlike Minecraft.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
