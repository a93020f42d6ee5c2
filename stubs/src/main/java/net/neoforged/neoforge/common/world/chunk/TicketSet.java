// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

/** The chunks (packed positions) one owner forces: those kept loaded only, and those also ticking. */
public record TicketSet(LongSet nonTicking, LongSet ticking) {
    public boolean isEmpty() {
        return nonTicking.isEmpty() && ticking.isEmpty();
    }
}
