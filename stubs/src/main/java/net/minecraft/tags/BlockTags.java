// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The game's block tags the mod names; their members come from tag data. */
public final class BlockTags {
    /**
     * Only these block tags are declared here, unlike Minecraft's full set.
     */
    public static final TagKey<Block> WART_BLOCKS = create("wart_blocks");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
