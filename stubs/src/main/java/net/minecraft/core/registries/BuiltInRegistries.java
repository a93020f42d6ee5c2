// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.registries;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * The registries built into the game. Vanilla entries register themselves when their holder
 * classes load (blocks in {@code Blocks}, items in {@code Items}...); mods fill them through
 * NeoForge's {@code RegisterEvent}. {@link #REGISTRY} holds every one by key.
 */
public final class BuiltInRegistries {
    public static final WritableRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final DefaultedRegistry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "minecraft:air");
    public static final DefaultedRegistry<Item> ITEM = registerDefaulted(Registries.ITEM, "minecraft:air");
    public static final DefaultedRegistry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "minecraft:empty");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registerSimple(Registries.RECIPE_SERIALIZER);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = registerSimple(Registries.TRIGGER_TYPE);
    public static final Registry<TicketType> TICKET_TYPE = registerSimple(Registries.TICKET_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * The game passes each registry a bootstrap that fills in its vanilla entries; this stub
     * creates every registry empty, so entries appear only as holder classes such as
     * DataComponents or ParticleTypes load and register themselves.
     */
    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        return internalRegister(key, new MappedRegistry<>(key));
    }

    private static <T> DefaultedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key));
    }

    @SuppressWarnings("unchecked")
    private static <T, R extends WritableRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
        REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) key, registry, RegistrationInfo.BUILT_IN);
        return registry;
    }
}
