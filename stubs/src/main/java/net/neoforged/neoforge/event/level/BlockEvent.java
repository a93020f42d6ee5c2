// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

import org.jetbrains.annotations.Nullable;

/** An event about a block in a level, posted on the game bus. */
public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    /**
     * The state is dropped, unlike NeoForge, whose BlockEvent keeps it for getState.
     */
    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** An entity is about to place a block; canceling it keeps the block that was there. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Entity entity;

        /** The snapshot is the block being replaced; the state placed is the one now at its position. */
        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, @Nullable Entity entity) {
            // placedAgainst is ignored, where NeoForge keeps it for getPlacedAgainst.
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getLevel().getBlockState(blockSnapshot.getPos()));
            this.entity = entity;
        }

        public @Nullable Entity getEntity() {
            return entity;
        }
    }
}
