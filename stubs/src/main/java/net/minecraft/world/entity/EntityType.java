// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** A registered kind of entity. */
public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item");
    public static final EntityType<Player> PLAYER = register("player");

    private EntityType() {
    }

    private static <T extends Entity> EntityType<T> register(String name) {
        // A kind here carries only its registry key, with no factory, size or category, unlike
        // Minecraft's entity types.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>());
    }

    @Override
    public String toString() {
        return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]";
    }
}
