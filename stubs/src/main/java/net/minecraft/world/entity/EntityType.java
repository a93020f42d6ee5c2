// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** A registered kind of entity. */
public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity.class);
    public static final EntityType<Player> PLAYER = register("player", Player.class);

    private final Class<T> baseClass;

    private EntityType(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    private static <T extends Entity> EntityType<T> register(String name, Class<T> baseClass) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(baseClass));
    }

    public Class<T> getBaseClass() {
        return baseClass;
    }

    /** The entity as this type, or null when it is of another type. */
    @Nullable
    public T tryCast(Entity entity) {
        return entity.getType() == this ? baseClass.cast(entity) : null;
    }

    @Override
    public String toString() {
        return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]";
    }
}
