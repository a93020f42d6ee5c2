// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A trigger with its conditions: {@code {"trigger": id, "conditions": {...}}}. */
public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = new Codec<>() {
        public <D> DataResult<D> encode(Criterion<?> input, DynamicOps<D> ops, D prefix) {
            return encodeTyped(input, ops);
        }

        private <D, T extends CriterionTriggerInstance> DataResult<D> encodeTyped(Criterion<T> input, DynamicOps<D> ops) {
            Identifier id = BuiltInRegistries.TRIGGER_TYPES.getKey(input.trigger());
            if (id == null) return DataResult.error(() -> "Unregistered trigger " + input.trigger());
            return input.trigger().codec().encodeStart(ops, input.triggerInstance()).flatMap(conditions ->
                    ops.mapBuilder().add("trigger", ops.createString(id.toString())).add("conditions", conditions).build(ops.empty()));
        }

        public <D> DataResult<Pair<Criterion<?>, D>> decode(DynamicOps<D> ops, D input) {
            return ops.getMap(input).flatMap(map -> decodeMap(ops, map)).map(c -> Pair.of(c, input));
        }

        private <D> DataResult<Criterion<?>> decodeMap(DynamicOps<D> ops, MapLike<D> map) {
            D triggerId = map.get("trigger");
            if (triggerId == null) return DataResult.error(() -> "Criterion has no trigger");
            return Identifier.CODEC.parse(ops, triggerId).flatMap(id -> {
                CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.getValue(id);
                if (trigger == null) return DataResult.error(() -> "Unknown trigger " + id);
                D conditions = map.get("conditions");
                // A missing conditions field is read as an empty map here, whereas the game's
                // codec rejects such a criterion.
                return decodeTyped(trigger, ops, conditions != null ? conditions : ops.createMap(java.util.Map.of()));
            });
        }

        private <D, T extends CriterionTriggerInstance> DataResult<Criterion<?>> decodeTyped(CriterionTrigger<T> trigger, DynamicOps<D> ops, D conditions) {
            return trigger.codec().parse(ops, conditions).map(instance -> new Criterion<>(trigger, instance));
        }
    };
}
