// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A part as defined: its boxes, its pose and its named children. */
public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    /** Adds (or replaces) a child and returns it. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        // Replacing a child here drops the old child's children, whereas Minecraft's
        // PartDefinition moves the replaced child's children onto the new one.
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        PartDefinition child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeDefinition cube : cubes) {
            baked.add(cube.bake(texWidth, texHeight));
        }
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        children.forEach((name, child) -> bakedChildren.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked, bakedChildren);
        part.loadPose(partPose);
        return part;
    }
}
