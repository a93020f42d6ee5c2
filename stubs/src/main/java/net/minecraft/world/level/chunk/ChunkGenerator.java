// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The stand-in's plain deterministic generator. Overworld: bedrock, deepslate below y 0, stone
 * above with a few ores, three layers of dirt under grass near sea level, water up to sea level.
 * Nether: netherrack floor and roof with lava below y 32. End: end stone islands over the void.
 */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final RandomState.Kind kind;

    public ChunkGenerator(BiomeSource biomeSource, RandomState.Kind kind) {
        this.biomeSource = biomeSource;
        this.kind = kind;
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    public RandomState.Kind kind() { return kind; }

    public int getSeaLevel() {
        return switch (kind) {
            case OVERWORLD -> 63;
            case NETHER -> 32;
            case END -> 0;
        };
    }

    /** One above the highest block the heightmap type would see in a freshly generated column. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int solidTop = switch (kind) {
            case OVERWORLD -> random.surfaceY(x, z);
            case NETHER -> 127;
            case END -> {
                int[] island = random.endIsland(x, z);
                yield island == null ? level.getMinY() - 1 : island[1];
            }
        };
        boolean seesFluid = type != Heightmap.Types.OCEAN_FLOOR_WG && type != Heightmap.Types.OCEAN_FLOOR;
        if (seesFluid && kind == RandomState.Kind.OVERWORLD) solidTop = Math.max(solidTop, getSeaLevel() - 1);
        return solidTop + 1;
    }

    /** Fills a new chunk with biomes and blocks, primes its heightmaps, and marks it generated. */
    public void generate(ChunkAccess chunk, RandomState random) {
        fillBiomes(chunk, random);
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                switch (kind) {
                    case OVERWORLD -> overworldColumn(chunk, random, baseX + lx, baseZ + lz);
                    case NETHER -> netherColumn(chunk, random, baseX + lx, baseZ + lz);
                    case END -> endColumn(chunk, random, baseX + lx, baseZ + lz);
                }
            }
        }
        chunk.primeHeightmaps();
        // This stub goes straight to FULL in one call, while Minecraft builds a chunk through a
        // sequence of statuses, each generation step run separately.
        chunk.setPersistedStatus(ChunkStatus.FULL);
    }

    private void fillBiomes(ChunkAccess chunk, RandomState random) {
        int qx0 = QuartPos.fromBlock(chunk.getPos().getMinBlockX());
        int qz0 = QuartPos.fromBlock(chunk.getPos().getMinBlockZ());
        LevelChunkSection[] sections = chunk.getSections();
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                for (int i = 0; i < sections.length; i++) {
                    int qy0 = QuartPos.fromBlock(chunk.getSectionYFromSectionIndex(i) << 4);
                    for (int qy = 0; qy < 4; qy++) {
                        Holder<Biome> biome = biomeSource.getNoiseBiome(qx0 + qx, qy0 + qy, qz0 + qz, random.sampler());
                        sections[i].setNoiseBiome(qx, qy, qz, biome);
                    }
                }
            }
        }
    }

    private static void set(ChunkAccess chunk, int x, int y, int z, Block block) {
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(x & 15, y & 15, z & 15, block.defaultBlockState());
    }

    private static void set(ChunkAccess chunk, int x, int y, int z, BlockState state) {
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(x & 15, y & 15, z & 15, state);
    }

    private void overworldColumn(ChunkAccess chunk, RandomState random, int x, int z) {
        int minY = chunk.getMinY();
        int top = random.surfaceY(x, z);
        int sea = getSeaLevel();
        for (int y = minY; y <= Math.max(top, sea - 1); y++) {
            Block block;
            if (y <= minY + 4 && y <= minY + (int) (random.unit(10, x, y, z) * 5)) {
                block = Blocks.BEDROCK;
            } else if (y < top - 3) {
                block = ore(random, x, y, z, y < 0);
            } else if (y < top) {
                block = Blocks.DIRT;
            } else if (y == top) {
                block = top >= sea - 1 ? Blocks.GRASS_BLOCK : Blocks.DIRT;
            } else {
                block = Blocks.WATER;
            }
            set(chunk, x, y, z, block);
        }
    }

    /** Stone or deepslate, or now and then an ore in it. */
    private static Block ore(RandomState random, int x, int y, int z, boolean deep) {
        double r = random.unit(11, x, y, z);
        if (r < 0.010 && y > -32) return deep ? Blocks.DEEPSLATE_COAL_ORE : Blocks.COAL_ORE;
        if (r < 0.017) return deep ? Blocks.DEEPSLATE_IRON_ORE : Blocks.IRON_ORE;
        if (r < 0.022 && y > -16 && y < 96) return deep ? Blocks.DEEPSLATE_COPPER_ORE : Blocks.COPPER_ORE;
        if (r < 0.024 && y < 32) return deep ? Blocks.DEEPSLATE_GOLD_ORE : Blocks.GOLD_ORE;
        if (r < 0.027 && y < 16) return deep ? Blocks.DEEPSLATE_REDSTONE_ORE : Blocks.REDSTONE_ORE;
        if (r < 0.028 && y < 32) return deep ? Blocks.DEEPSLATE_LAPIS_ORE : Blocks.LAPIS_ORE;
        if (r < 0.029 && y < 16) return deep ? Blocks.DEEPSLATE_DIAMOND_ORE : Blocks.DIAMOND_ORE;
        if (r < 0.0293 && y > 64) return Blocks.EMERALD_ORE;
        if (r < 0.033 && !deep) return r < 0.030 ? Blocks.GRANITE : r < 0.0315 ? Blocks.DIORITE : Blocks.ANDESITE;
        if (r < 0.035 && deep) return Blocks.TUFF;
        if (r < 0.036) return Blocks.GRAVEL;
        return deep ? Blocks.DEEPSLATE : Blocks.STONE;
    }

    private void netherColumn(ChunkAccess chunk, RandomState random, int x, int z) {
        int floor = random.netherFloorY(x, z);
        int roof = random.netherRoofY(x, z);
        for (int y = 0; y <= 127; y++) {
            Block block;
            if (y <= 4 && y <= (int) (random.unit(12, x, y, z) * 5)
                    || y >= 123 && y >= 127 - (int) (random.unit(13, x, y, z) * 5)) {
                block = Blocks.BEDROCK;
            } else if (y <= floor || y >= roof) {
                double r = random.unit(14, x, y, z);
                block = r < 0.015 ? Blocks.NETHER_QUARTZ_ORE : r < 0.023 ? Blocks.NETHER_GOLD_ORE
                        : r < 0.0235 && y > 8 && y < 24 ? Blocks.ANCIENT_DEBRIS
                        : r < 0.03 && y >= roof ? Blocks.GLOWSTONE : Blocks.NETHERRACK;
            } else if (y < getSeaLevel()) {
                block = Blocks.LAVA;
            } else {
                continue;
            }
            set(chunk, x, y, z, block);
        }
    }

    private void endColumn(ChunkAccess chunk, RandomState random, int x, int z) {
        int[] island = random.endIsland(x, z);
        if (island == null) return;
        for (int y = Math.max(island[0], chunk.getMinY()); y <= island[1]; y++) {
            set(chunk, x, y, z, Blocks.END_STONE.defaultBlockState());
        }
    }
}
