// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The advancements read from every {@code data/<ns>/advancement/<path>.json}. */
public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads the advancement files again; one that does not parse is logged and left out. */
    public void reload() {
        // Unlike Minecraft, which also builds an advancement tree of parents and children, this
        // stub keeps only the parsed advancements by id.
        advancements.clear();
        MinecraftServer.findDataFiles("advancement").forEach((id, json) -> {
            DataResult<Advancement> read = Advancement.CODEC.parse(JsonOps.INSTANCE, json);
            read.result().ifPresentOrElse(a -> advancements.put(id, new AdvancementHolder(id, a)),
                    () -> LOGGER.error("Bad advancement {}: {}", id, read.error().map(e -> e.message()).orElse("")));
        });
    }

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
