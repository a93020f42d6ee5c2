// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's memory of the players it has seen. */
public class CachedUserNameToIdResolver implements UserNameToIdResolver {
    /**
     * The cache lives only in memory in this stub, and a miss stays empty. Minecraft saves it to
     * disk and can ask the profile service.
     */
    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();

    @Override
    public void add(NameAndId entry) {
        NameAndId old = byId.put(entry.id(), entry);
        if (old != null) byName.remove(old.name().toLowerCase(Locale.ROOT));
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }

    @Override
    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    @Override
    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}
