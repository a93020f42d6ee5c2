// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A looked-at block: its state, its block entity (if any) and the server data about it. */
public class BlockAccessor implements Accessor<BlockHitResult> {
    private final Level level;
    private final Player player;
    private final BlockHitResult hit;
    private final BlockState state;
    private final @Nullable BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, Player player, BlockHitResult hit, CompoundTag serverData) {
        this.level = level;
        this.player = player;
        this.hit = hit;
        // This stub reads the state and block entity from the level once, here; Jade's own
        // accessor takes them from whoever builds it instead.
        this.state = level.getBlockState(hit.getBlockPos());
        this.blockEntity = level.getBlockEntity(hit.getBlockPos());
        this.serverData = serverData;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public BlockHitResult getHitResult() {
        return hit;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    public BlockState getBlockState() {
        return state;
    }

    public Block getBlock() {
        return state.getBlock();
    }

    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }
}
