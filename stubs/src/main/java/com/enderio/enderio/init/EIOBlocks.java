// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlock;
import com.enderio.enderio.content.machines.tank.FluidTankBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EnderIO's blocks that this mod's world uses. */
public final class EIOBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("enderio");

    public static final DeferredBlock<ConduitBundleBlock> CONDUIT_BUNDLE = BLOCKS.registerBlock("conduit_bundle",
            ConduitBundleBlock::new, () -> BlockBehaviour.Properties.of().strength(1.5f, 10.0f).noOcclusion());

    public static final DeferredBlock<FluidTankBlock> PRESSURIZED_FLUID_TANK = BLOCKS.registerBlock("pressurized_fluid_tank",
            FluidTankBlock::new, () -> BlockBehaviour.Properties.of().strength(2.5f, 8.0f).noOcclusion());

    private EIOBlocks() {
    }
}
