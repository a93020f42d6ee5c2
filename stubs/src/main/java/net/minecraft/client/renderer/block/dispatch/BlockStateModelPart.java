// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** One part of a block model: its faces culled against each side, and (null side) the unculled ones. */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);

    boolean useAmbientOcclusion();
}
