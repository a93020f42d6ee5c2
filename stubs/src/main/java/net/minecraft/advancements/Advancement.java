// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;

import java.util.Map;
import java.util.Optional;

/** An advancement as read from data: its parent and its criteria (display and rewards are not kept). */
public record Advancement(Optional<Identifier> parent, Map<String, Criterion<?>> criteria) {
    /**
     * Requirements are ignored here; the game reads them from data.
     */
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria)
    ).apply(i, Advancement::new));
}
