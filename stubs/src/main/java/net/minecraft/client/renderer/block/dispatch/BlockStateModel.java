// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The model of one block state: it hands out its parts (a variant may pick by the random). */
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> output);
}
