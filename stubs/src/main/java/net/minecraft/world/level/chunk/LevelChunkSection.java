// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of a chunk: its block states and its 4x4x4 biome cells. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes) {
        this.states = states;
        this.biomes = biomes;
        states.count((state, n) -> {
            if (!state.isAir()) nonEmptyBlockCount += n;
        });
    }

    /** An all-air section in one biome. */
    public LevelChunkSection(Holder<Biome> biome) {
        this(new PalettedContainer<>(4, Blocks.AIR.defaultBlockState()), new PalettedContainer<>(2, biome));
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Sets a state at section-local coordinates and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        // Counts only non-air blocks and takes no lock; Minecraft's section also counts ticking
        // blocks and fluids and, by default, locks the container while setting.
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    /** The biome of a 4x4x4 cell, in cell coordinates 0..3. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    public void setNoiseBiome(int x, int y, int z, Holder<Biome> biome) {
        biomes.set(x, y, z, biome);
    }
}
