// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

/** A 16-wide column of sections, with heightmaps, block entities and structure starts. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    protected ChunkStatus status = ChunkStatus.EMPTY;
    protected boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Holder<Biome> biome) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(biome);
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    @Override
    public int getMinY() { return levelHeightAccessor.getMinY(); }

    @Override
    public int getHeight() { return levelHeightAccessor.getHeight(); }

    public ChunkStatus getPersistedStatus() { return status; }

    public void setPersistedStatus(ChunkStatus status) { this.status = status; }

    public void markUnsaved() { unsaved = true; }

    /** The state at chunk-local x and z (any bits above 15 are dropped) and world y. */
    public BlockState getBlockState(int x, int y, int z) {
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(x & 15, y & 15, z & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets a state and returns the one it replaced, or null when nothing changed. */
    public abstract @Nullable BlockState setBlockState(BlockPos pos, BlockState state, int flags);

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /** The y of the highest block the heightmap accepts in the local column x, z. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        // Unlike Minecraft, which leaves a heightmap made here unprimed, this stub primes it at
        // once, so it already reflects the chunk's blocks.
        return heightmaps.computeIfAbsent(type, t -> {
            Heightmap map = new Heightmap(this, t);
            map.prime();
            return map;
        });
    }

    /** Recomputes every heightmap (after generation). */
    public void primeHeightmaps() {
        for (Heightmap.Types type : Heightmap.Types.values()) {
            Heightmap map = new Heightmap(this, type);
            map.prime();
            heightmaps.put(type, map);
        }
    }

    protected void updateHeightmaps(int x, int y, int z, BlockState state) {
        for (Heightmap map : heightmaps.values()) map.update(x & 15, y, z & 15, state);
    }

    /** The biome of the 4x4x4 cell at quart coordinates (block coordinate >> 2). */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQuart = getMinY() >> 2;
        int maxQuart = minQuart + (getHeight() >> 2) - 1;
        int qy = Math.clamp(quartY, minQuart, maxQuart);
        return sections[getSectionIndex(qy << 2)].getNoiseBiome(quartX & 3, qy & 3, quartZ & 3);
    }

    public Map<Structure, StructureStart> getAllStarts() { return structureStarts; }

}
