// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A dimension's fixed traits: its build height and whether it has a sky and a ceiling. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight) {
    /**
     * Keeps five of Minecraft's DimensionType fields; the others, such as fixed time, coordinate
     * scale and ambient light, are absent.
     */
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384, 384);
    public static final DimensionType NETHER = new DimensionType(false, true, 0, 256, 128);
    public static final DimensionType END = new DimensionType(false, false, 0, 256, 256);

    /** Where a dimension's files live below the world folder. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD) return worldFolder;
        if (dimension == Level.END) return worldFolder.resolve("DIM1");
        if (dimension == Level.NETHER) return worldFolder.resolve("DIM-1");
        return worldFolder.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                .resolve(dimension.identifier().getPath());
    }
}
