// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The client's copy of a level. It mirrors the server's level as the network would: whole chunks
 * when they load, then each block the server reports changed, with block entities carried by their
 * update tags.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess,
                       Holder<DimensionType> dimensionType) {
        super(dimension, registryAccess, dimensionType, true);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The local player, when it is in this level. */
    @Override
    public List<? extends Player> players() {
        // Other players never appear in this list, unlike Minecraft's ClientLevel, which lists
        // every player it tracks in the level.
        Player player = Minecraft.getInstance().player;
        return player != null && player.level() == this ? List.of(player) : List.of();
    }

    /** The game redraws the changed section here; nothing is drawn ahead of a frame in this stand-in. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Every block entity in the received chunks (what a frame draws). */
    public List<BlockEntity> blockEntitiesForRender() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : chunkSource.getLoadedChunks()) {
            all.addAll(chunk.getBlockEntities().values());
        }
        return all;
    }

    /**
     * Brings this level level with the server's: chunks the server has loaded and this level lacks
     * are copied whole, chunks it unloaded are dropped, then the blocks it changed since the last
     * call are copied; the game time follows the server's.
     */
    public void mirror(ServerLevel server) {
        setGameTime(server.getGameTime());
        Set<Long> serverChunks = new HashSet<>();
        for (LevelChunk chunk : server.getChunkSource().getLoadedChunks()) {
            long key = chunk.getPos().pack();
            serverChunks.add(key);
            if (chunkSource.getChunk(chunk.getPos().x(), chunk.getPos().z(), false) == null) {
                copyChunk(server, chunk);
            }
        }
        for (LevelChunk chunk : chunkSource.getLoadedChunks()) {
            if (!serverChunks.contains(chunk.getPos().pack())) {
                chunkSource.drop(chunk.getPos());
            }
        }
        for (BlockPos pos : server.getChunkSource().takeChangedBlocks()) {
            LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
            if (chunk != null) {
                chunk.setBlockState(pos, server.getBlockState(pos), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                copyBlockEntity(server, pos);
            }
        }
    }

    /** Copies a server chunk's blocks and biomes into this level, then its block entities. */
    private void copyChunk(ServerLevel server, LevelChunk source) {
        ChunkPos pos = source.getPos();
        LevelChunk copy = new LevelChunk(this, pos, source.getNoiseBiome(0, 0, 0));
        LevelChunkSection[] from = source.getSections();
        LevelChunkSection[] to = copy.getSections();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        for (int i = 0; i < from.length; i++) {
            for (int qy = 0; qy < 4; qy++) {
                for (int qz = 0; qz < 4; qz++) {
                    for (int qx = 0; qx < 4; qx++) {
                        to[i].setNoiseBiome(qx, qy, qz, from[i].getNoiseBiome(qx, qy, qz));
                    }
                }
            }
            if (from[i].hasOnlyAir()) {
                continue;
            }
            int baseY = getMinY() + i * 16;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        copy.setBlockStateRaw(minX + x, baseY + y, minZ + z, from[i].getBlockState(x, y, z));
                    }
                }
            }
        }
        // Added after the chunk is in the level, so each block entity is made for the client and starts ticking.
        List<BlockPos> withEntities = List.copyOf(source.getBlockEntities().keySet());
        chunkSource.replaceWithPacketData(copy);
        for (BlockPos at : withEntities) {
            copyBlockEntity(server, at);
        }
    }

    /** Gives the client's block entity at the position the server's update tag, as the network carries it. */
    private void copyBlockEntity(ServerLevel server, BlockPos pos) {
        BlockEntity source = server.getBlockEntity(pos);
        if (source == null) {
            return;
        }
        BlockEntity target = getBlockEntity(pos);
        if (target != null) {
            target.handleUpdateTag(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(),
                    source.getUpdateTag(server.registryAccess())));
        }
    }
}
