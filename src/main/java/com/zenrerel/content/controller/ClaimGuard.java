package com.zenrerel.content.controller;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Asks protection mods whether the quarry may break or place blocks, by posting
 * the block events with a fake player carrying the quarry owner's profile.
 */
public final class ClaimGuard {

    /** The profile used when the quarry has no owner. */
    private static final GameProfile NO_OWNER = new GameProfile(
            UUID.fromString("5c1a6f0e-8d0b-4e5e-9a43-e1a5e0c0a7a1"), "[Ender Laser Quarry]");

    /**
     * The fake player for claim checks: with an owner it carries the owner's
     * profile, otherwise a fixed profile of the quarry.
     */
    public static FakePlayer player(ServerLevel level, @Nullable UUID owner) {
        return FakePlayerFactory.get(level, profile(level, owner));
    }

    private static GameProfile profile(ServerLevel level, @Nullable UUID owner) {
        // Quarries without an owner are all checked under the same fixed profile.
        if (owner == null) {
            return NO_OWNER;
        }
        // The name comes from the server's name cache. An owner missing there keeps its UUID with
        // the quarry's name.
        String name = level.getServer().services().nameToIdCache().get(owner)
                .map(NameAndId::name).orElse(null);
        return new GameProfile(owner, name != null ? name : "[Ender Laser Quarry]");
    }

    /** Whether the player may break the block, as far as the break event says. */
    public static boolean mayBreak(ServerLevel level, BlockPos pos, BlockState state, FakePlayer player) {
        // A break is denied as soon as any listener cancels the event.
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }

    /** Whether the player may place a block at the position, as far as the place event says. */
    public static boolean mayPlace(ServerLevel level, BlockPos pos, FakePlayer player) {
        // The snapshot is the block at pos that would be replaced; the block below is passed as
        // the one placed against.
        BlockSnapshot replaced = BlockSnapshot.create(level.dimension(), level, pos);
        BlockState below = level.getBlockState(pos.below());
        return !NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(replaced, below, player)).isCanceled();
    }

    /**
     * Whether the player may mine the chunk, checked once at the top block of
     * its middle column (sea level and stone when the chunk isn't loaded).
     */
    public static boolean mayQueue(ServerLevel level, ChunkPos chunk, FakePlayer player) {
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // getChunkNow never loads a chunk; it returns null when the chunk isn't loaded.
        LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x(), chunk.z());
        int surface = loaded != null
                ? loaded.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) - 1
                : level.getSeaLevel();
        BlockPos probe = new BlockPos(x, surface, z);
        BlockState state = loaded != null ? loaded.getBlockState(probe) : Blocks.STONE.defaultBlockState();
        // Air is checked as stone, so protection listeners see a real block being broken.
        return mayBreak(level, probe, state.isAir() ? Blocks.STONE.defaultBlockState() : state, player);
    }

    private ClaimGuard() {}
}
