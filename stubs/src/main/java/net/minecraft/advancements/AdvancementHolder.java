// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/** An advancement with its id. */
public record AdvancementHolder(Identifier id, Advancement value) {
}
