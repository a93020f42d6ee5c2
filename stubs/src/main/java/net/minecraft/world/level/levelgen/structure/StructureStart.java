// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

/** A structure placed in the world, made of pieces. */
public final class StructureStart {
    private final Structure structure;
    private final List<StructurePiece> pieces;

    /**
     * Minecraft's start also takes a chunk position and a reference count.
     */
    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() { return structure; }

    public List<StructurePiece> getPieces() { return pieces; }

    public boolean isValid() { return !pieces.isEmpty(); }
}
