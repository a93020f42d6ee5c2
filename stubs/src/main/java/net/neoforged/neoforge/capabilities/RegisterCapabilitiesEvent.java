// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;

/** Posted on the mod bus once registries are filled, to attach capability providers. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private static boolean ownRegistered;

    /** The first event also registers NeoForge's own providers: the fluid handler of every bucket. */
    public RegisterCapabilitiesEvent() {
        // Only the buckets' fluid handler is registered here; NeoForge also gives vanilla blocks
        // such as chests and furnaces their item handlers, which this stub leaves out.
        synchronized (RegisterCapabilitiesEvent.class) {
            if (!ownRegistered) {
                ownRegistered = true;
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item instanceof BucketItem || item == Items.BUCKET) {
                        registerItem(Capabilities.Fluid.ITEM, (stack, access) -> new BucketResourceHandler(access), item);
                    }
                }
            }
        }
    }

    /** Provides the capability for every block entity of the type. */
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.addBlockEntityProvider(blockEntityType, provider);
    }

    /** Provides the capability for the blocks, with or without a block entity. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("No blocks given for " + capability);
        }
        for (Block block : blocks) {
            capability.addBlockProvider(block, provider);
        }
    }

    /** Provides the capability for stacks of the items. */
    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... items) {
        if (items.length == 0) {
            throw new IllegalArgumentException("No items given for " + capability);
        }
        for (ItemLike item : items) {
            capability.addProvider(item.asItem(), provider);
        }
    }
}
