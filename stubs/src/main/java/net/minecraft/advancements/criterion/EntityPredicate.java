// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import java.util.List;
import java.util.Optional;

/** Conditions on an entity; the stand-in reads the entity type ({@code "type"}). */
public record EntityPredicate(Optional<Identifier> type) {
    public static final Codec<EntityPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("type").forGetter(EntityPredicate::type)
    ).apply(i, EntityPredicate::new));
    /** In an advancement: an entity predicate, wrapped as a context-aware predicate. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = CODEC.xmap(
            p -> new ContextAwarePredicate(List.of(p)), c -> c.entities().isEmpty() ? new EntityPredicate(Optional.empty()) : c.entities().getFirst());

    public boolean matches(Entity entity) {
        return type.isEmpty() || type.get().equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }
}
