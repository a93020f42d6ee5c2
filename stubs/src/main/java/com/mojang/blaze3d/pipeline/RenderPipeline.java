// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** Names a GPU pipeline; nothing is drawn here, so only its identity matters. */
public record RenderPipeline(Identifier location) {
}
