// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

/** The conditions of one advancement criterion, as its trigger reads them. */
public interface CriterionTriggerInstance {
}
