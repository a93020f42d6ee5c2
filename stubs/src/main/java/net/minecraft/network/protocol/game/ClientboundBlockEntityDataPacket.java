// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.function.BiFunction;

/** A block entity's update tag, sent to the client. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    /**
     * This stub keeps the tag but has no getter for it, whereas Minecraft's packet exposes it
     * through getTag.
     */
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** The packet of {@code blockEntity}'s update tag. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return create(blockEntity, BlockEntity::getUpdateTag);
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity, BiFunction<BlockEntity, RegistryAccess, CompoundTag> tagGetter) {
        RegistryAccess registries = blockEntity.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), tagGetter.apply(blockEntity, registries));
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleBlockEntityData(this);
    }
}
