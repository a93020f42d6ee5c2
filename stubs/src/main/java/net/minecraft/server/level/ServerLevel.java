// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/** A dimension on the server: its chunks, tickets, saved data and players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final StructureManager structureManager;
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem, long seed) {
        super(dimension, server.registryAccess(), stem.type(), false);
        this.server = server;
        this.seed = seed;
        Path folder = DimensionType.getStorageFolder(dimension, server.getWorldPath(LevelResource.ROOT));
        DimensionDataStorage data = new DimensionDataStorage(folder.resolve(LevelResource.DATA.getId()), server.registryAccess());
        this.chunkSource = new ServerChunkCache(this, stem.generator(), new RandomState(stem.generator().kind(), seed), data);
        this.structureManager = new StructureManager(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public DimensionDataStorage getDataStorage() { return chunkSource.getDataStorage(); }

    public StructureManager structureManager() { return structureManager; }

    public long getSeed() { return seed; }

    @Override
    public int getSeaLevel() { return chunkSource.getGenerator().getSeaLevel(); }

    @Override
    public boolean shouldTickBlocksAt(long chunkPos) { return chunkSource.isBlockTicking(chunkPos); }

    /** Where new players appear: the surface at the origin. */
    public BlockPos getSharedSpawnPos() {
        // This is always the surface at x 0, z 0 in this stub. Minecraft takes the spawn point
        // from the world's saved data.
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    /** One game tick: time, chunk loading, block entities, entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only game time, chunks, block entities, entities and players advance here. Minecraft's
        // tick also moves day time, weather and raids.
        gameTime++;
        chunkSource.tick(hasTimeLeft, true);
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                entities.remove(entity);
            } else if (entity.level() == this) {
                entity.tick();
            }
        }
        for (ServerPlayer player : List.copyOf(players)) player.tick();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    /** Adds a player (joining or arriving from another dimension). */
    public void addNewPlayer(ServerPlayer player) {
        // Only this list changes in this stub. Minecraft also adds the player as an entity to the
        // level.
        if (!players.contains(player)) players.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        // Only the list entry goes here. Minecraft also takes the player out of the level's entity
        // storage.
        players.remove(player);
    }

    /** Saves the level's saved data. */
    public void save(boolean flush) {
        chunkSource.save(flush);
    }
}
