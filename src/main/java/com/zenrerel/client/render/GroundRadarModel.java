/*
 * Builds and wraps the ground radar's model as a three-level chain: the turret holds the antenna,
 * and the antenna holds the horn. A yaw set on the turret carries the antenna and horn round with
 * it, and a pitch set on the antenna tilts the reflector, arm and horn together. The mast height
 * and the arm length come from the block entity's pivot and horn constants, so the model and the
 * block entity agree on where the horn is.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.radar.GroundRadarBlockEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The radar on top of the ground radar block: a <em>turret</em> that turns for yaw, carrying the
 * <em>antenna</em>, which pitches about its pivot and holds the reflector and the arm out to the
 * <em>horn</em>. The origin is the centre of the block's top face.
 */
public final class GroundRadarModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ZenreRel.rl("ground_radar"), "main");

    /**
     * Height of the antenna pivot above the block top, in pixels: the pivot of
     * {@link GroundRadarBlockEntity#ANTENNA_PIVOT} is 0.6875 blocks above the top face.
     */
    private static final float PIVOT_Y = (float) ((GroundRadarBlockEntity.ANTENNA_PIVOT.y - 1.0) * 16.0);
    /** Distance from the pivot to the horn, in pixels: {@link GroundRadarBlockEntity#HORN_DISTANCE}. */
    private static final float HORN_Z = (float) (GroundRadarBlockEntity.HORN_DISTANCE * 16.0);

    public final ModelPart root;
    /** Turns with the radar's yaw (yRot); yaw 0 aims the horn along +Z. */
    public final ModelPart turret;
    /** Pitches with the radar's elevation (xRot, negated so positive pitch aims up). */
    public final ModelPart antenna;
    /** The feed horn at the arm's tip, drawn in its own emissive pass. */
    public final ModelPart horn;

    /**
     * Each lookup goes through the part found before it, so the horn is found only as the
     * antenna's child, matching the nesting built in createLayer.
     */
    public GroundRadarModel(ModelPart root) {
        this.root = root;
        // The renderers rely on this root, turret, antenna, horn chain.
        this.turret = root.getChild("turret");
        this.antenna = turret.getChild("antenna");
        this.horn = antenna.getChild("horn");
    }

    /**
     * The mast and arm lengths follow PIVOT_Y and HORN_Z, so changing ANTENNA_PIVOT or
     * HORN_DISTANCE resizes those boxes and their texture regions. With the 11 px pivot, the mast
     * runs from 2 to 11 as a 2 x 9 x 2 box whose region is 8 x 11 from (32, 0).
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // In the antenna's frame, the reflector spans z 0 to 1 behind the arm. The arm runs from z
        // 1 to HORN_Z - 1, and the horn box spans HORN_Z - 1 to HORN_Z + 1, so the three meet end
        // to end with no gap or overlap.
        PartDefinition root = mesh.getRoot();

        // A turntable plate and a mast up to the pivot.
        PartDefinition turret = root.addOrReplaceChild("turret", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, 0F, -4F, 8F, 2F, 8F)
                        .texOffs(32, 0).addBox(-1F, 2F, -1F, 2F, PIVOT_Y - 2F, 2F),
                PartPose.ZERO);

        // At the pivot: the hinge, the reflector facing +Z and the arm reaching out to the horn.
        PartDefinition antenna = turret.addOrReplaceChild("antenna", CubeListBuilder.create()
                        .texOffs(44, 12).addBox(-2F, -1F, -1F, 4F, 2F, 2F)
                        .texOffs(0, 12).addBox(-5F, -4F, 0F, 10F, 8F, 1F)
                        .texOffs(24, 12).addBox(-0.5F, -0.5F, 1F, 1F, 1F, HORN_Z - 2F),
                PartPose.offset(0F, PIVOT_Y, 0F));

        // The horn is centred on the arm's tip, where getHornPos puts the beams' start.
        antenna.addOrReplaceChild("horn", CubeListBuilder.create()
                        .texOffs(44, 18).addBox(-1.5F, -1.5F, -1F, 3F, 3F, 2F),
                PartPose.offset(0F, 0F, HORN_Z));

        // Every texOffs region above fits inside this 64 x 32 texture.
        return LayerDefinition.create(mesh, 64, 32);
    }
}
