// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

/** Puts the vanilla fluids, blocks, block entity types, ticket types and items into their registries. */
public final class Bootstrap {
    private static volatile boolean done;

    public static synchronized void bootStrap() {
        // This stub only forces these five classes to load, while Minecraft's bootstrap also does
        // further setup and checks.
        if (done) return;
        done = true;
        // Reading a field of each class runs its static initialiser, which registers its entries.
        java.util.List.of(Fluids.EMPTY, Blocks.AIR, BlockEntityType.CHEST, TicketType.UNKNOWN, Items.AIR)
                .forEach(java.util.Objects::requireNonNull);
    }

    private Bootstrap() {}
}
