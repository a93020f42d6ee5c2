// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements.criterion;

import net.minecraft.world.entity.Entity;

import java.util.List;

/** Conditions checked against the context of a trigger (here: the entity it is about). */
public record ContextAwarePredicate(List<EntityPredicate> entities) {
    public boolean matches(Entity entity) {
        for (EntityPredicate predicate : entities) {
            if (!predicate.matches(entity)) return false;
        }
        return true;
    }
}
