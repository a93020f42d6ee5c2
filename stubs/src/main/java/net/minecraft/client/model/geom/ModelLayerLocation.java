// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The name a model's layer definition is registered under. */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
