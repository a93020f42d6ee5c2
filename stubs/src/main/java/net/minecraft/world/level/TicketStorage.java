// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.Ticket;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The chunk tickets of a level, kept as its saved data (tickets of persistent types are saved).
 * Each change bumps a version the chunk cache watches to recompute chunk levels.
 */
public class TicketStorage extends SavedData {
    public static final SavedDataType<TicketStorage> TYPE = new SavedDataType<>(Identifier.withDefaultNamespace("chunks"),
            TicketStorage::new, CompoundTag.CODEC.xmap(TicketStorage::load, TicketStorage::save));

    private final Long2ObjectMap<List<Ticket>> tickets = new Long2ObjectOpenHashMap<>();
    /**
     * Minecraft's TicketStorage tells chunk-update listeners of each change; this stub only counts
     * changes here, so readers must poll version() to notice them.
     */
    private int version;

    public void addTicket(Ticket ticket, ChunkPos pos) {
        addTicket(pos.pack(), ticket);
    }

    /** Adds the ticket; an equal one already there only has its time reset. */
    public boolean addTicket(long pos, Ticket ticket) {
        List<Ticket> list = tickets.computeIfAbsent(pos, p -> new ArrayList<>());
        int at = list.indexOf(ticket);
        if (at >= 0) {
            list.get(at).resetTicksLeft();
            return false;
        }
        list.add(ticket);
        changed(ticket);
        return true;
    }

    public void removeTicket(Ticket ticket, ChunkPos pos) {
        removeTicket(pos.pack(), ticket);
    }

    public boolean removeTicket(long pos, Ticket ticket) {
        List<Ticket> list = tickets.get(pos);
        if (list == null || !list.remove(ticket)) return false;
        if (list.isEmpty()) tickets.remove(pos);
        changed(ticket);
        return true;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        addTicket(new Ticket(type, ChunkLevel.FULL_CHUNK_LEVEL - radius), pos);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        removeTicket(new Ticket(type, ChunkLevel.FULL_CHUNK_LEVEL - radius), pos);
    }

    private void changed(Ticket ticket) {
        version++;
        if (ticket.getType().persist()) setDirty();
    }

    /** Counts down timed tickets and drops those that ran out. */
    public void purgeStaleTickets() {
        var it = tickets.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            boolean removed = entry.getValue().removeIf(ticket -> {
                ticket.decreaseTicksLeft(1);
                return ticket.isTimedOut();
            });
            if (removed) version++;
            if (entry.getValue().isEmpty()) it.remove();
        }
    }

    public List<Ticket> getTickets(long pos) {
        return tickets.getOrDefault(pos, List.of());
    }

    /** Every chunk with tickets, by packed position. */
    public Long2ObjectMap<List<Ticket>> allTickets() {
        return tickets;
    }

    /** Bumped on every change of the tickets. */
    public int version() {
        return version;
    }

    private static TicketStorage load(CompoundTag tag) {
        TicketStorage storage = new TicketStorage();
        for (CompoundTag entry : tag.getListOrEmpty("tickets").compoundStream().toList()) {
            TicketType type = BuiltInRegistries.TICKET_TYPE.getValue(Identifier.tryParse(entry.getStringOr("type", "")));
            if (type != null) {
                storage.addTicket(entry.getLongOr("chunk_pos", 0L), new Ticket(type, entry.getIntOr("level", ChunkLevel.FULL_CHUNK_LEVEL)));
            }
        }
        return storage;
    }

    private CompoundTag save() {
        ListTag list = new ListTag();
        tickets.forEach((pos, atPos) -> atPos.forEach(ticket -> {
            Identifier id = BuiltInRegistries.TICKET_TYPE.getKey(ticket.getType());
            if (ticket.getType().persist() && id != null) {
                CompoundTag entry = new CompoundTag();
                entry.putLong("chunk_pos", pos);
                entry.putString("type", id.toString());
                entry.putInt("level", ticket.getTicketLevel());
                list.add(entry);
            }
        }));
        CompoundTag tag = new CompoundTag();
        tag.put("tickets", list);
        return tag;
    }
}
