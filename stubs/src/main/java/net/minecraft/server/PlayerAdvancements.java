// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** Which advancement criteria a player has done. */
public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> done = new HashMap<>();

    /** Records the criterion; true when it was not done before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return done.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

}
