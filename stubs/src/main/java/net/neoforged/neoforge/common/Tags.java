// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** The shared {@code c:} tags; their contents come from the {@code data/c/tags} files. */
public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));

        private Blocks() {
        }
    }

    public static final class Fluids {
        public static final TagKey<Fluid> EXPERIENCE = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "experience"));

        private Fluids() {
        }
    }
}
