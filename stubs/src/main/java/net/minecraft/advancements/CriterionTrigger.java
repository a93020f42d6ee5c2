// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import net.minecraft.server.PlayerAdvancements;

/** An event that can complete advancement criteria for the players listening to it. */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    Codec<T> codec();

    /** A player's open criterion: when the trigger fires and matches, it is awarded. */
    record Listener<T extends CriterionTriggerInstance>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements advancements) {
            advancements.award(advancement, criterion);
        }
    }
}
