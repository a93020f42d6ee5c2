// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.Identifier;

/** Which advancement criteria a player has done; the open ones listen to their triggers. */
public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> done = new HashMap<>();

    /** Listens to the trigger of every criterion of the manager's advancements not yet done. */
    public void reload(ServerAdvancementManager manager) {
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            holder.value().criteria().forEach((name, criterion) -> {
                if (!getOrStartProgress(holder).done().contains(name)) listen(criterion, holder, name, true);
            });
        }
    }

    private <T extends CriterionTriggerInstance> void listen(Criterion<T> criterion, AdvancementHolder holder, String name,
            boolean on) {
        CriterionTrigger.Listener<T> listener = new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name);
        if (on) criterion.trigger().addPlayerListener(this, listener);
        else criterion.trigger().removePlayerListener(this, listener);
    }

    /** Records the criterion and stops listening for it; true when it was not done before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Only the criterion is recorded: finishing an advancement gives no rewards or
        // announcement here, unlike Minecraft.
        boolean added = done.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
        Criterion<?> c = advancement.value().criteria().get(criterion);
        if (added && c != null) listen(c, advancement, criterion, false);
        return added;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        // This stub builds a fresh progress object on each call, whereas Minecraft keeps one per
        // advancement and returns that.
        return new AdvancementProgress(advancement.value().criteria().keySet(),
                done.getOrDefault(advancement.id(), Set.of()));
    }
}
