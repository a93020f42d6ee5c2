// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

/**
 * A request to keep a chunk at a ticket level (lower is stronger: 33 loads the chunk, 32 ticks
 * its block entities; each step away from the chunk adds one). Equal when type and level match.
 */
public class Ticket {
    private final TicketType type;
    private final int ticketLevel;
    private long ticksLeft;

    public Ticket(TicketType type, int ticketLevel) {
        this.type = type;
        this.ticketLevel = ticketLevel;
        resetTicksLeft();
    }

    public TicketType getType() { return type; }

    public int getTicketLevel() { return ticketLevel; }

    public void resetTicksLeft() { ticksLeft = type.timeout(); }

    public void decreaseTicksLeft(long ticks) {
        if (type.hasTimeout()) ticksLeft -= ticks;
    }

    public boolean isTimedOut() { return type.hasTimeout() && ticksLeft < 0; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ticket t && t.type == type && t.ticketLevel == ticketLevel;
    }

    @Override
    public int hashCode() { return System.identityHashCode(type) * 31 + ticketLevel; }

    @Override
    public String toString() { return "Ticket[" + type + " " + ticketLevel + "]"; }
}
