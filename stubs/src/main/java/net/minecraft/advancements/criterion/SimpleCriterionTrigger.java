// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements.criterion;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/** A trigger that keeps its listeners per player and awards those whose conditions match. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

    @Override
    public final void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.computeIfAbsent(advancements, a -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        Set<Listener<T>> listeners = players.get(advancements);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) players.remove(advancements);
        }
    }

    /** Awards every listening criterion of the player whose player predicate and {@code test} match. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        Set<Listener<T>> listeners = players.get(advancements);
        if (listeners == null || listeners.isEmpty()) return;
        List<Listener<T>> matched = new ArrayList<>();
        for (Listener<T> listener : listeners) {
            T instance = listener.trigger();
            Optional<ContextAwarePredicate> predicate = instance.player();
            if ((predicate.isEmpty() || predicate.get().matches(player)) && test.test(instance)) matched.add(listener);
        }
        for (Listener<T> listener : matched) listener.run(advancements);
    }

    /** Conditions that may also test the player. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
