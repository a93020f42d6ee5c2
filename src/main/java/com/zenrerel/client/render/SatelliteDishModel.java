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
 * The satellite dish model. A fixed mount carries the <em>yoke</em>, which turns for yaw; the yoke
 * holds the <em>bowl</em>, which pitches. The bowl is built from two rings of flat panels, with three
 * struts carrying the feed and the spinning emitter in front of it.
 */
public final class SatelliteDishModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ZenreRel.rl("satellite_dish"), "main");

    /** Panels in the inner ring. */
    private static final int INNER_PANELS = 8;
    /** Panels in the outer ring. */
    private static final int OUTER_PANELS = 16;
    /** Struts holding the feed in front of the bowl. */
    private static final int STRUTS = 3;

    public final ModelPart root;
    public final ModelPart yoke;
    public final ModelPart bowl;
    public final ModelPart emitter;
    public final ModelPart[] outerPanels = new ModelPart[OUTER_PANELS];

    public SatelliteDishModel(ModelPart root) {
        this.root = root;
        this.yoke = root.getChild("yoke");
        this.bowl = yoke.getChild("bowl");
        // The emitter hangs under the bowl, so it follows both yaw and pitch. The renderer relies
        // on this root, yoke, bowl chain.
        this.emitter = bowl.getChild("emitter");
        for (int i = 0; i < OUTER_PANELS; i++) {
            // Names must match the outer_ children built in createLayer for every index below
            // OUTER_PANELS, or the lookup fails. Each entry is the rotated holder, not the panel
            // box.
            this.outerPanels[i] = bowl.getChild("outer_" + i);
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("mount", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 4.0F, 12.0F), PartPose.ZERO);

        // The yoke: a turntable with two arms holding the bowl's axle.
        PartDefinition yoke = root.addOrReplaceChild("yoke", CubeListBuilder.create()
                        .texOffs(0, 47).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 2.0F, 12.0F)
                        .texOffs(48, 32).addBox(-7.0F, 2.0F, -1.5F, 2.0F, 19.0F, 3.0F)
                        .texOffs(48, 32).addBox(5.0F, 2.0F, -1.5F, 2.0F, 19.0F, 3.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));

        // The axle lies along X between the arms; the bowl pitches about it.
        PartDefinition bowl = yoke.addOrReplaceChild("bowl", CubeListBuilder.create()
                        .texOffs(22, 61).addBox(-6.0F, -1.0F, -1.0F, 12.0F, 2.0F, 2.0F)
                        .texOffs(0, 61).addBox(-3.0F, -3.0F, -1.0F, 6.0F, 6.0F, 5.0F)
                        .texOffs(64, 32).addBox(-4.0F, -4.0F, 4.0F, 8.0F, 8.0F, 1.0F),
                PartPose.offset(0.0F, 20.0F, 0.0F));

        // Inner ring: panels spread evenly around the bowl's axis, each tilted forward.
        float innerArc = Mth.TWO_PI / INNER_PANELS;
        for (int i = 0; i < INNER_PANELS; i++) {
            bowl.addOrReplaceChild("inner_" + i, CubeListBuilder.create(), PartPose.rotation(0.0F, 0.0F, i * innerArc))
                    .addOrReplaceChild("panel", CubeListBuilder.create()
                            .texOffs(64, 41)
                            .addBox(-3.0F, 0.0F, -0.5F, 6.0F, 9.0F, 1.0F), PartPose.offsetAndRotation(
                            0.0F, 3.0F, 4.5F, 15.0F * Mth.DEG_TO_RAD, 0.0F, 0.0F));
        }

        // Outer ring: offset by half a step and tilted further forward.
        float rimArc = Mth.TWO_PI / OUTER_PANELS;
        for (int i = 0; i < OUTER_PANELS; i++) {
            // Each panel is 22.5° from the next, starting at 11.25°. The pivot sits at radius 11.5
            // and Z 6.8, past the inner panels' reach of about 3 + 9.
            bowl.addOrReplaceChild("outer_" + i, CubeListBuilder.create(), PartPose.rotation(0.0F, 0.0F, (i + 0.5F) * rimArc))
                    .addOrReplaceChild("panel", CubeListBuilder.create()
                            .texOffs(80, 41)
                            .addBox(-4.0F, 0.0F, -0.5F, 8.0F, 9.0F, 1.0F), PartPose.offsetAndRotation(
                            0.0F, 11.5F, 6.8F, 32.0F * Mth.DEG_TO_RAD, 0.0F, 0.0F));
        }

        // Struts from the rim inward to the feed.
        float strutArc = Mth.TWO_PI / STRUTS;
        for (int i = 0; i < STRUTS; i++) {
            // Three struts 120° apart. The 63.4° tilt (tan ≈ 2) sends each 20-long beam 18 inward
            // for 9 forward, so from radius 18 at Z 11 it ends near the axis at Z 20, inside the
            // feed.
            bowl.addOrReplaceChild("strut_" + i, CubeListBuilder.create(), PartPose.rotation(0.0F, 0.0F, i * strutArc))
                    .addOrReplaceChild("beam", CubeListBuilder.create()
                            .texOffs(0, 72).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 20.0F), PartPose.offsetAndRotation(
                            0.0F, 18.0F, 11.0F, 63.4F * Mth.DEG_TO_RAD, 0.0F, 0.0F));
        }

        // Feed on the bowl's axis, where the struts meet.
        bowl.addOrReplaceChild("feed", CubeListBuilder.create()
                .texOffs(42, 72).addBox(-2.0F, -2.0F, 19.0F, 4.0F, 4.0F, 3.0F), PartPose.ZERO);

        // Pose ZERO puts the emitter's pivot on the bowl's axis, so its zRot spins it in place.
        // Its boxes start at Z 21.5 to 22, just in front of the feed, which ends at Z 22.
        bowl.addOrReplaceChild("emitter", CubeListBuilder.create()
                        .texOffs(0, 96).addBox(-1.0F, -1.0F, 22.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(16, 96).addBox(-1.5F, -0.5F, 21.5F, 3.0F, 1.0F, 1.0F)
                        .texOffs(16, 96).addBox(-0.5F, -1.5F, 21.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 128, 128);
    }
}
