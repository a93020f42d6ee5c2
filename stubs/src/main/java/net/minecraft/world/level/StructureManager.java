// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds the structures generated in a level's chunks. */
public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    /** The structure starts recorded in the chunk (when it has been generated) that pass the test. */
    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> test) {
        // Finds only starts recorded in this chunk; Minecraft also follows the chunk's structure
        // references to starts in other chunks.
        ChunkAccess chunk = level.getChunkSource().chunkMap.getGeneratedChunk(pos.pack());
        List<StructureStart> found = new ArrayList<>();
        if (chunk != null) {
            chunk.getAllStarts().forEach((structure, start) -> {
                if (test.test(structure) && start.isValid()) found.add(start);
            });
        }
        return found;
    }
}
