// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * State kept for one block: saved through {@link ValueOutput}, loaded through {@link ValueInput},
 * synced to clients through its update tag.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    /**
     * Unlike Minecraft, whose constructor throws when the type does not accept the given state,
     * this stub takes any state.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public @Nullable Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public boolean hasLevel() { return level != null; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    // --- saving and loading ---

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /**
     * Only loadAdditional runs here, while Minecraft's version also reads the saved data
     * components into the block entity.
     */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /**
     * Only saveAdditional runs here, while Minecraft's version also writes the block entity's data
     * components.
     */
    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** A block entity of the type the tag names, loaded from the tag; null for an unknown type. */
    public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag,
            HolderLookup.Provider registries) {
        // Any failure to create or load propagates here, unlike Minecraft, which catches it, logs
        // it and returns null.
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        if (be != null) be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
        return be;
    }

    public ProblemReporter.PathElement problemPath() {
        return () -> "@" + worldPosition;
    }

    // --- changes and syncing ---

    public void setChanged() {
        if (level != null) setChanged(level, worldPosition, blockState);
    }

    /**
     * Only the level hears of the change here, while Minecraft also updates comparator output for
     * a block that is not air.
     */
    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
        level.blockEntityChanged(pos);
    }

    /** What a client needs to mirror this block entity; empty unless a block entity says more. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Reads an update tag on the client (a NeoForge extension). */
    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    // --- lifecycle ---

    public boolean isRemoved() { return remove; }

    public void setRemoved() { remove = true; }

    public void clearRemoved() { remove = false; }

    /** Called before the block is replaced, while the block entity is still in the level. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Called when the block entity joins a loaded chunk (a NeoForge extension). */
    public void onLoad() {
    }

    /** Called when its chunk unloads, before {@link #setRemoved()} (a NeoForge extension). */
    public void onChunkUnloaded() {
    }

    // --- data components (an item form of the block) ---

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Takes what this block entity keeps from the item it was placed from. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
    }

    /** The components the item form of this block entity carries. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }
}
