// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

/** Where a plugin registers its client tooltip components. */
public interface IWailaClientRegistration {
    /** The component runs for blocks that are instances of {@code blockClass}. */
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
