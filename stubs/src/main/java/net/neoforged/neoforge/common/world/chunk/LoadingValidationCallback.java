// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.server.level.ServerLevel;

/** Checks a controller's forced chunks when a level loads, removing those no longer wanted. */
@FunctionalInterface
public interface LoadingValidationCallback {
    void validateTickets(ServerLevel level, TicketHelper ticketHelper);
}
