/*
 * Defines the rocket's geometry and wraps the baked root with handles to its two fairing halves.
 * createLayer stacks the body boxes, adds four fins a quarter turn apart, and hangs the fairings
 * at FAIRING_BASE on either side, on a 128 by 128 texture. The constructor looks up the fairings
 * by the child names createLayer uses. setFairingOpen then turns them in opposite directions about
 * their hinges.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The rocket model: a body, four fins and two fairings hinged at the top of the body.
 */
public final class RocketModel {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ZenreRel.rl("rocket"), "main");

    public final ModelPart root;
    /**
     * Looked up by name in the constructor, so these names must match the ones in createLayer.
     */
    public final ModelPart fairingLeft;
    public final ModelPart fairingRight;

    /** Height at which the fairings hinge. */
    public static final float FAIRING_BASE = 61F;

    public RocketModel(ModelPart root) {
        this.root = root;
        this.fairingLeft = root.getChild("fairing_left");
        this.fairingRight = root.getChild("fairing_right");
    }

    /** 0 is closed, 1 has each fairing swung out by 110 degrees. */
    public void setFairingOpen(float open) {
        // For example, open 0.5 gives 55 degrees, about 0.96 radians.
        float angle = open * 110F * Mth.DEG_TO_RAD;
        // The opposite signs make the two halves swing apart, mirror images of each other.
        fairingLeft.zRot = angle;
        fairingRight.zRot = -angle;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The boxes stack from y 0 to 61: 0 to 4, 4 to 6, 6 to 30, 30 to 33, 33 to 59 and 59 to
        // 61. The top band ends at FAIRING_BASE, where the fairings sit. Each of the two bands is
        // 0.2 wider on every side than the body.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 80).addBox(-4F, 0F, -4F, 8F, 4F, 8F)
                .texOffs(32, 80).addBox(-3F, 4F, -3F, 6F, 2F, 6F)
                .texOffs(0, 0).addBox(-6F, 6F, -6F, 12F, 24F, 12F)
                .texOffs(0, 64).addBox(-6.2F, 30F, -6.2F, 12.4F, 3F, 12.4F)
                .texOffs(48, 0)
                .addBox(-6F, 33F, -6F, 12F, 26F, 12F)
                .texOffs(64, 64).addBox(-6.2F, 59F, -6.2F, 12.4F, 2F, 12.4F),
                PartPose.ZERO);

        // Four fins, a quarter turn apart.
        for (int i = 0; i < 4; i++) {
            // Fin i is turned i times 90 degrees about the vertical axis. Its boxes start at z =
            // 6, the body's outer face, and reach out to z = 14 at the bottom and z = 10 at the
            // top.
            root.addOrReplaceChild("fin_" + i, CubeListBuilder.create()
                            .texOffs(64, 80).addBox(-0.5F, 2F, 6F, 1F, 18F, 8F)
                            .texOffs(84, 80).addBox(-0.5F, 20F, 6F, 1F, 6F, 4F),
                    PartPose.rotation(0F, (float) Math.PI / 2F * i, 0F));
        }

        // Each fairing half steps in towards the centre line as it rises.
        root.addOrReplaceChild("fairing_left", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(0F, 0F, -6.5F, 6.5F, 12F, 13F)
                        .texOffs(0, 92).addBox(1.5F, 12F, -5F, 5F, 5F, 10F)
                        .texOffs(0, 108).addBox(3F, 17F, -3.5F, 3.5F, 4F, 7F)
                        .texOffs(28, 108).addBox(4.5F, 21F, -2F, 2F, 3F, 4F)
                        .texOffs(44, 108).addBox(5.5F, 24F, -1F, 1F, 3F, 2F),
                PartPose.offset(-6.5F, FAIRING_BASE, 0F));
        // Mirrors the left half. Local x from -6.5 to 0, offset by +6.5, covers 0 to 6.5, while
        // the left half covers -6.5 to 0. Each hinge sits on the outer edge, and the stepped boxes
        // stay flush with the centre line.
        root.addOrReplaceChild("fairing_right", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-6.5F, 0F, -6.5F, 6.5F, 12F, 13F)
                        .texOffs(0, 92).addBox(-6.5F, 12F, -5F, 5F, 5F, 10F)
                        .texOffs(0, 108).addBox(-6.5F, 17F, -3.5F, 3.5F, 4F, 7F)
                        .texOffs(28, 108).addBox(-6.5F, 21F, -2F, 2F, 3F, 4F)
                        .texOffs(44, 108).addBox(-6.5F, 24F, -1F, 1F, 3F, 2F),
                PartPose.offset(6.5F, FAIRING_BASE, 0F));

        // The 128 by 128 texture size matches the texture offsets used above, which go up to 108.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
