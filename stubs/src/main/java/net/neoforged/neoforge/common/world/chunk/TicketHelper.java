// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The forced chunks of one controller in a loading level, as handed to its validation callback. */
public final class TicketHelper {
    private final Map<BlockPos, TicketSet> blockTickets;

    TicketHelper(Map<BlockPos, TicketSet> blockTickets) {
        this.blockTickets = blockTickets;
    }

    /** The tickets by owning block, as they were when the callback started (a copy: safe to remove while iterating). */
    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(blockTickets));
    }

    /** Drops every ticket of the owner. */
    public void removeAllTickets(BlockPos owner) {
        blockTickets.remove(owner);
    }

    /** Drops one ticket of the owner. */
    public void removeTicket(BlockPos owner, long chunk, boolean ticking) {
        TicketSet set = blockTickets.get(owner);
        if (set != null) {
            (ticking ? set.ticking() : set.nonTicking()).remove(chunk);
            if (set.isEmpty()) {
                blockTickets.remove(owner);
            }
        }
    }
}
