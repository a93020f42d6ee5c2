// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

import java.util.Set;

/** A player's progress on one advancement: done once every criterion is. */
public record AdvancementProgress(Set<String> criteria, Set<String> done) {
    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }
}
