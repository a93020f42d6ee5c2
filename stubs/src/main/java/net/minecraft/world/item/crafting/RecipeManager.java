// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * The server's recipes, read from {@code data/<namespace>/recipe/<path>.json} on the classpath.
 * Each file names its serializer by {@code "type"}; files of unknown types are skipped.
 */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final HolderLookup.Provider registries;
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** Reads every recipe file again. */
    public void reload() {
        recipes.clear();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        MinecraftServer.findDataFiles("recipe").forEach((id, element) -> {
            // Here a file that is not an object, or whose type is missing or unknown, is skipped,
            // the latter with only a debug message; Minecraft parses every file with its
            // dispatching recipe codec and logs such files as parse errors.
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject json = element.getAsJsonObject();
            Identifier typeId = json.has("type") ? Identifier.tryParse(json.get("type").getAsString()) : null;
            RecipeSerializer<?> serializer = typeId != null ? BuiltInRegistries.RECIPE_SERIALIZER.getValue(typeId) : null;
            if (serializer == null) {
                LOGGER.debug("Skipping recipe {} of unknown type {}", id, json.get("type"));
                return;
            }
            DataResult<? extends Recipe<?>> recipe = serializer.codec().codec().parse(ops, json);
            recipe.result().ifPresentOrElse(
                    value -> add(ResourceKey.create(Registries.RECIPE, id), value),
                    () -> LOGGER.error("Bad recipe {}: {}", id, recipe.error().map(e -> e.message()).orElse("")));
        });
    }

    private <T extends Recipe<?>> void add(ResourceKey<Recipe<?>> key, T recipe) {
        recipes.put(key, new RecipeHolder<>(key, recipe));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
            Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }
}
