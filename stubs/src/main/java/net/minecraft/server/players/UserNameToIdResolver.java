// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.players;

import java.util.Optional;
import java.util.UUID;

/** Maps player names and ids both ways. */
public interface UserNameToIdResolver {
    void add(NameAndId entry);

    Optional<NameAndId> get(String name);

    Optional<NameAndId> get(UUID id);
}
