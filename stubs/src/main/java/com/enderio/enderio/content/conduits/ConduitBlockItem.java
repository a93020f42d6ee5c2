// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The item of a conduit: places a conduit bundle holding the conduit named in its data. */
public class ConduitBlockItem extends BlockItem {
    public ConduitBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** {@code count} items of the given conduit. */
    public static ItemStack getStackFor(Holder<Conduit<?, ?>> conduit, int count) {
        ItemStack stack = new ItemStack(EIOItems.CONDUIT.get(), count);
        stack.set(EIODataComponents.CONDUIT, conduit.unwrapKey().orElseThrow());
        return stack;
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ResourceKey<Conduit<?, ?>> conduit = context.getItemInHand().get(EIODataComponents.CONDUIT);
        InteractionResult result = super.place(context);
        Level level = context.getLevel();
        if (conduit != null && result.consumesAction()
                && level.getBlockEntity(context.getClickedPos()) instanceof ConduitBundleBlockEntity bundle) {
            level.registryAccess().lookupOrThrow(EnderIORegistries.Keys.CONDUIT).get(conduit)
                    .ifPresent(holder -> bundle.addConduit(holder, context.getClickedFace().getOpposite(), context.getPlayer()));
        }
        return result;
    }
}
