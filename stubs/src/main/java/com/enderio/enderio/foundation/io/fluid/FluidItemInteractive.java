// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.io.fluid;

import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A machine whose tanks a player fills and empties with a fluid container in hand. */
public interface FluidItemInteractive {
    /**
     * Pours the held container into the tank, or when it holds nothing the tank may take, fills
     * the container from the tank. Returns whether any fluid moved.
     */
    default boolean handleFluidItemInteraction(Player player, InteractionHand hand, ItemStack stack,
            FluidStorage storage, SingleResourceSlotKey<FluidResource> tank) {
        ResourceHandler<FluidResource> item = stack.getCapability(Capabilities.Fluid.ITEM,
                ItemAccess.forPlayerInteraction(player, hand));
        int index = tank.index(storage);
        if (item == null || index < 0) return false;
        // Container -> tank.
        for (int i = 0; i < item.size(); i++) {
            FluidResource fluid = item.getResource(i);
            if (fluid.isEmpty()) continue;
            try (Transaction tx = Transaction.openRoot()) {
                int room = storage.getCapacityAsInt(tank, fluid) - storage.getAmountAsInt(tank);
                int out = item.extract(i, fluid, room, tx);
                if (out > 0 && storage.insert(index, fluid, out, tx) == out) {
                    tx.commit();
                    return true;
                }
            }
        }
        // Tank -> container.
        FluidResource held = storage.getResource(tank);
        if (held.isEmpty()) return false;
        try (Transaction tx = Transaction.openRoot()) {
            int in = item.insert(held, storage.getAmountAsInt(tank), tx);
            if (in > 0 && storage.extract(index, held, in, tx) == in) {
                tx.commit();
                return true;
            }
        }
        return false;
    }
}
