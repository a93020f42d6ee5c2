// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered layer definitions, baked into fresh model parts on request. */
public class EntityModelSet {
    public static final EntityModelSet EMPTY = new EntityModelSet(Map.of());

    private final Map<ModelLayerLocation, LayerDefinition> roots;

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = roots;
    }

    /** A new part tree for the layer; each call gives parts of its own, so poses are not shared. */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
