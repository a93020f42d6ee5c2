/*
 * Registers the two chunk ticket types the mod uses for scanning and sampling.
 */
package com.zenrerel.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.TicketType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Chunk ticket types.
 */
public final class ModTickets {

    /**
     * The first TicketType argument is a timeout in ticks: SCAN tickets lapse 100 ticks after
     * being added unless renewed, while SAMPLING passes 0, meaning no timeout, so its tickets stay
     * until removed.
     */
    public static final DeferredRegister<TicketType> TICKETS =
            DeferredRegister.create(Registries.TICKET_TYPE, "ender_laser_quarry");

    /** Ticket used while scanning. */
    public static final DeferredHolder<TicketType, TicketType> SCAN =
            TICKETS.register("scan", () -> new TicketType(100L, 2));

    /** Ticket used while sampling. */
    public static final DeferredHolder<TicketType, TicketType> SAMPLING =
            TICKETS.register("sampling", () -> new TicketType(0L, 2));

    private ModTickets() {}
}
