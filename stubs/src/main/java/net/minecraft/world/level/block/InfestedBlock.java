// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A stone-like block hiding a silverfish; it mimics its host block. */
public class InfestedBlock extends Block {
    public InfestedBlock(Block hostBlock, BlockBehaviour.Properties properties) {
        // The host block is ignored here, while Minecraft keeps it.
        super(properties);
    }
}
