// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * A kind of chunk ticket: how many ticks it lasts (0: until removed) and what it does (flags).
 * Kinds are told apart by identity.
 */
public final class TicketType {
    public static final int FLAG_PERSIST = 1;
    public static final int FLAG_LOADING = 2;
    public static final int FLAG_SIMULATION = 4;
    public static final int FLAG_KEEP_DIMENSION_ACTIVE = 8;
    public static final int FLAG_CAN_EXPIRE_IF_UNLOADED = 16;
    public static final long NO_TIMEOUT = 0L;

    /**
     * Only these three types are registered in this stub. Minecraft registers many more.
     */
    public static final TicketType PLAYER_LOADING = register("player_loading", NO_TIMEOUT, FLAG_LOADING);
    public static final TicketType FORCED = register("forced", NO_TIMEOUT,
            FLAG_PERSIST | FLAG_LOADING | FLAG_SIMULATION | FLAG_KEEP_DIMENSION_ACTIVE);
    public static final TicketType UNKNOWN = register("unknown", 1L, FLAG_LOADING | FLAG_CAN_EXPIRE_IF_UNLOADED);

    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }

    private static TicketType register(String name, long timeout, int flags) {
        return Registry.register(BuiltInRegistries.TICKET_TYPE, Identifier.withDefaultNamespace(name), new TicketType(timeout, flags));
    }

    public long timeout() { return timeout; }

    public int flags() { return flags; }

    public boolean persist() { return (flags & FLAG_PERSIST) != 0; }

    public boolean doesLoad() { return (flags & FLAG_LOADING) != 0; }

    public boolean doesSimulate() { return (flags & FLAG_SIMULATION) != 0; }

    public boolean hasTimeout() { return timeout > 0; }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.TICKET_TYPE.getKey(this);
        return "TicketType[" + (id != null ? id : "unregistered") + "]";
    }
}
