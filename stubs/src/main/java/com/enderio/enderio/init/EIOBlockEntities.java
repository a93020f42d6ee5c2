// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.machines.tank.FluidTankBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EnderIO's block entity types that this mod's world uses. */
public final class EIOBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "enderio");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConduitBundleBlockEntity>> CONDUIT_BUNDLE =
            BLOCK_ENTITY_TYPES.register("conduit_bundle",
                    () -> new BlockEntityType<>(ConduitBundleBlockEntity::new, EIOBlocks.CONDUIT_BUNDLE.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidTankBlockEntity>> PRESSURIZED_FLUID_TANK =
            BLOCK_ENTITY_TYPES.register("pressurized_fluid_tank",
                    () -> new BlockEntityType<>(FluidTankBlockEntity::new, EIOBlocks.PRESSURIZED_FLUID_TANK.get()));

    private EIOBlockEntities() {
    }
}
