// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkSource;

/** A level that can be read and written. */
public interface LevelAccessor extends LevelReader, LevelWriter, ScheduledTickAccess {
    RandomSource getRandom();

    @Nullable MinecraftServer getServer();

    ChunkSource getChunkSource();

    long getGameTime();

    /** Plays a sound or particles at a position for the players around (nothing is rendered here). */
    void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }
}
