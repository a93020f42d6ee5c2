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
 * The survey satellite as a parts model: hull box, two comms antennas, two folding solar wings with
 * nav lights at their tips, two radiators, a beacon, the nose scanner strip, the emitter ring, end
 * rods and the mirror. {@link #setWings} poses the deployment, and {@link #animate} sways the
 * antennas and spins the emitter ring.
 */
public final class SatelliteModel {

    /**
     * Holds the name the satellite layer is registered under; createLayer supplies its geometry.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ZenreRel.rl("satellite"), "main");

    // Device-part geometry the renderer reads back.
    public static final float MIRROR_DROP = 9.0f;
    /**
     * The scanner strip is built from this value and spans y LENS_Y to LENS_Y + 2, so with
     * MIRROR_DROP 9 its top edge sits at -4.5.
     */
    public static final float LENS_Y = -MIRROR_DROP * 0.5f;
    /**
     * The geometry here never reads this; it is the middle of the scanner strip, which spans z 5
     * to 7, and must be moved by hand if that box moves.
     */
    public static final float LENS_Z = 6.0f;
    /**
     * Sets both the array length and the child names segment0 to segment7; createLayer and the
     * constructor loop must agree, or getChild throws on a missing name.
     */
    public static final int RING_SEGMENTS = 8;

    /** Nozzle offsets from the hull centre. */
    public static final float[][] NOZZLES = {{-4, -4}, {4, -4}, {-4, 4}, {4, 4}};

    /** Wing panel side, mirrored on both axes: the panels spread in X. */
    private static final float PANEL = 12.0f;
    /** Outer panel fold angle while stowed. */
    private static final float OUTER_FOLD = 3.054326f;
    /** Tilt of the two comms antennas. */
    private static final float DISH_TILT = 0.61086524f;

    public final ModelPart root;
    public final ModelPart wingLeft, wingRight;
    /** Each wing is an inner panel carrying an outer panel at its outboard edge. */
    public final ModelPart panelLeft, panelRight;
    public final ModelPart outerLeft, outerRight;
    public final ModelPart antenna, antenna2;
    public final ModelPart radiatorFront, radiatorBack;
    public final ModelPart beacon;
    public final ModelPart scanner;
    /** Nav lights, mounted on the outer panels so they fold out with the wings. */
    public final ModelPart navLeft, navRight;
    /** The two emitter rods under the hull. */
    public final ModelPart endRods;
    /** The spinning emitter ring. */
    public final ModelPart ring;
    /** The segments of the emitter ring. */
    public final ModelPart[] ringSegments = new ModelPart[RING_SEGMENTS];
    public final ModelPart mirror;
    /** The reflective face of the mirror. */
    public final ModelPart mirrorSurface;

    /**
     * Child names and nesting must match createLayer exactly: panels under their wing, outer
     * panels under the panels, nav lights under the outer panels. The hull, "bus", has no field
     * and moves only with root.
     */
    public SatelliteModel(ModelPart root) {
        this.root = root;
        wingLeft = root.getChild("wing_left");
        wingRight = root.getChild("wing_right");
        panelLeft = wingLeft.getChild("panel");
        panelRight = wingRight.getChild("panel");
        outerLeft = panelLeft.getChild("outer");
        outerRight = panelRight.getChild("outer");
        antenna = root.getChild("antenna");
        antenna2 = root.getChild("antenna2");
        radiatorFront = root.getChild("radiator_front");
        radiatorBack = root.getChild("radiator_back");
        beacon = root.getChild("beacon");
        scanner = root.getChild("scanner");
        navLeft = outerLeft.getChild("nav");
        navRight = outerRight.getChild("nav");
        endRods = root.getChild("end_rods");
        ring = root.getChild("ring");
        for (int i = 0; i < RING_SEGMENTS; i++) {
            ringSegments[i] = ring.getChild("segment" + i);
        }
        mirror = root.getChild("mirror");
        mirrorSurface = mirror.getChild("surface");
    }

    /**
     * Deploys the solar arrays. The inner panel tilts toward the sun by {@code sunTilt} as it
     * deploys; the outer panel folds the other way and only opens late in the deployment, so the
     * pair stays folded while stowed and spreads straight out at full deploy.
     */
    public void setWings(float deploy, float sunTilt) {
        // At deploy 0 the wings stand at 90 degrees to the hull arms and at 1 they lie flat;
        // deploy is not clamped here, so values outside 0..1 over-rotate the wings and radiators.
        float fold = (1.0f - deploy) * 90.0f * Mth.DEG_TO_RAD;
        // Outer panels stay at the full fold, about 175 degrees, until deploy passes 0.4 / 1.4,
        // about 0.29, then open linearly to flat at 1; deploy 0.5 gives 0.3, leaving 70% of the
        // fold, about 122 degrees.
        float outer = (1.0f - Mth.clamp(deploy * 1.4f - 0.4f, 0.0f, 1.0f)) * OUTER_FOLD;
        // The left wing extends in -X and the right in +X, so the same fold needs opposite signs
        // to swing both the same way.
        wingLeft.zRot = fold;
        wingRight.zRot = -fold;
        outerLeft.zRot = -outer;
        outerRight.zRot = outer;
        // Scaling by deploy keeps the panels level while stowed and gives the full sunTilt only at
        // full deploy.
        panelLeft.xRot = sunTilt * deploy;
        panelRight.xRot = sunTilt * deploy;

        // Same curve as the wings, 90 degrees stowed to flat deployed; the radiators hinge on
        // opposite faces, hence the opposite signs.
        float radiator = (1.0f - deploy) * 90.0f * Mth.DEG_TO_RAD;
        radiatorFront.xRot = -radiator;
        radiatorBack.xRot = radiator;

        // The emitter ring is scaled down toward the hull axis while stowed and grows out late in
        // the deployment.
        float ringScale = Mth.clamp(deploy * 1.5f - 0.5f, 0.0f, 1.0f);
        // Only X and Z are scaled, about the ring's pivot on the hull axis, so the segments keep
        // their height; ringScale stays 0 until deploy 1/3 and is 0.25 at deploy 0.5.
        ring.xScale = ringScale;
        ring.zScale = ringScale;
    }

    /** Runtime pose that is driven by time rather than by state: the comms antennas sway, the ring turns. */
    public void animate(float time) {
        // Different rates and a phase offset keep the two antennas from swaying in step; each
        // swings 0.9 radians either side, the first once every 2π / 0.02, about 314 time units.
        antenna.yRot = 0.9f * Mth.sin(time * 0.02f);
        antenna2.yRot = -0.9f * Mth.sin(time * 0.017f + 1.0f);
        // One full turn every 2π / 0.012, about 524 time units.
        ring.yRot = time * 0.012f;
    }

    public static LayerDefinition createLayer() {
        // The texture is 128 by 128; every texOffs region must fit inside it.
        final int tex = 128;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The side arms end at x = ±9, where wing_left and wing_right are offset, so moving one
        // means moving the other. The bottom plate spans y 4 to 5 and the mast below it y 5 to 10;
        // the beacon and end rods start from those faces.
        root.addOrReplaceChild("bus", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5, -4, -5, 10, 8, 10)
                // Seam band around the hull's side faces.
                .texOffs(0, 30).addBox(-5.25f, -1, -5.25f, 10.5f, 2, 10.5f)
                .texOffs(0, 20).addBox(-4, 4, -4, 8, 1, 8)
                .texOffs(56, 30).addBox(-0.5f, 5, -0.5f, 1, 5, 1)
                .texOffs(44, 34).addBox(5, 1, -1, 2, 2, 2)
                // Arms out to the wing hinges at +/-X.
                .texOffs(44, 40).addBox(-9, -0.5f, -0.5f, 4, 1, 1)
                .texOffs(44, 40).addBox(5, -0.5f, -0.5f, 4, 1, 1)
                // Corner blocks on the top face.
                .texOffs(44, 30).addBox(-5, -5, -5, 2, 1, 2)
                .texOffs(44, 30).addBox(3, -5, -5, 2, 1, 2)
                .texOffs(44, 30).addBox(-5, -5, 3, 2, 1, 2)
                .texOffs(44, 30).addBox(3, -5, 3, 2, 1, 2)
                .texOffs(48, 0).addBox(-3, -6, -3, 6, 2, 6),
                PartPose.ZERO);

        // Two comms antennas, each a mast carrying a dish, tilted away from each other.
        root.addOrReplaceChild("antenna", CubeListBuilder.create()
                .texOffs(56, 30).addBox(-0.5f, 0, -0.5f, 1, 4, 1)
                .texOffs(0, 44).addBox(-4, 4, -4, 8, 1, 8)
                .texOffs(56, 30).addBox(-0.5f, 5, -0.5f, 1, 3, 1),
                PartPose.offsetAndRotation(0, 5, -3, -DISH_TILT, 0, 0));
        // The smaller second antenna.
        root.addOrReplaceChild("antenna2", CubeListBuilder.create()
                .texOffs(56, 30).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                .texOffs(0, 44).addBox(-3, 3, -3, 6, 1, 6)
                .texOffs(56, 30).addBox(-0.5f, 4, -0.5f, 1, 2, 1),
                PartPose.offsetAndRotation(0, 5, 3, DISH_TILT, 0, 0));

        // Radiators hinged on the +/-Z faces; setWings folds them.
        float radiatorHingeY = 2f;
        // Both radiators hinge at y 2 on the hull's z = ±5 faces, and each box extends away from
        // the hull: +Z for the front, -Z for the back.
        root.addOrReplaceChild("radiator_front", CubeListBuilder.create()
                .texOffs(64, 96).addBox(-4, -0.25f, 0, 8, 0.5f, 6),
                PartPose.offset(0, radiatorHingeY, 5));
        root.addOrReplaceChild("radiator_back", CubeListBuilder.create()
                .texOffs(64, 96).addBox(-4, -0.25f, -6, 8, 0.5f, 6),
                PartPose.offset(0, radiatorHingeY, -5));

        // Solar wings: each wing hinges at the end of its hull arm, and carries an inner panel with
        // an outer panel hinged at its outboard edge; the nav light sits at the outer tip.
        PartDefinition wl = root.addOrReplaceChild("wing_left", CubeListBuilder.create(),
                PartPose.offset(-9, 0, 0));
        // The panel spans z -6 to 6, centred on the hinge line, and x -12 to 0 outboard of it; the
        // thinner box is a backing layer at y -0.75 to -0.5 with its own texture.
        PartDefinition pl = wl.addOrReplaceChild("panel", CubeListBuilder.create()
                .texOffs(0, 56).addBox(-PANEL, -0.25f, -6, PANEL, 0.5f, PANEL)
                .texOffs(0, 96).addBox(-PANEL, -0.75f, -6, PANEL, 0.25f, PANEL), PartPose.ZERO);
        // The outer half sits at the inner panel's -X tip, hinging along its inboard edge.
        PartDefinition wlOut = pl.addOrReplaceChild("outer", CubeListBuilder.create()
                .texOffs(0, 56).addBox(-PANEL, -0.25f, -6, PANEL, 0.5f, PANEL)
                .texOffs(0, 96).addBox(-PANEL, -0.75f, -6, PANEL, 0.25f, PANEL),
                PartPose.offset(-PANEL - 0.5f, 0, 0));
        // The light spans x -13.5 to -12 in the outer panel's frame, just past its tip; the right
        // one mirrors it at 12 to 13.5.
        wlOut.addOrReplaceChild("nav", CubeListBuilder.create()
                .texOffs(96, 96).addBox(-PANEL - 1.5f, -0.75f, -0.75f, 1.5f, 1.5f, 1.5f), PartPose.ZERO);

        PartDefinition wr = root.addOrReplaceChild("wing_right", CubeListBuilder.create(),
                PartPose.offset(9, 0, 0));
        PartDefinition pr = wr.addOrReplaceChild("panel", CubeListBuilder.create()
                .texOffs(0, 56).addBox(0, -0.25f, -6, PANEL, 0.5f, PANEL)
                .texOffs(0, 96).addBox(0, -0.75f, -6, PANEL, 0.25f, PANEL), PartPose.ZERO);
        // Mirror of the left wing: boxes run 0 to +12 and the outer hinge sits at +12.5, leaving
        // the same 0.5 gap between the panels.
        PartDefinition wrOut = pr.addOrReplaceChild("outer", CubeListBuilder.create()
                .texOffs(0, 56).addBox(0, -0.25f, -6, PANEL, 0.5f, PANEL)
                .texOffs(0, 96).addBox(0, -0.75f, -6, PANEL, 0.25f, PANEL),
                PartPose.offset(PANEL + 0.5f, 0, 0));
        wrOut.addOrReplaceChild("nav", CubeListBuilder.create()
                .texOffs(96, 96).addBox(PANEL, -0.75f, -0.75f, 1.5f, 1.5f, 1.5f), PartPose.ZERO);

        // The beacon at the foot of the bottom mast, and the scanner strip on the +Z nose.
        root.addOrReplaceChild("beacon", CubeListBuilder.create()
                .texOffs(60, 30).addBox(-1, 10, -1, 2, 2, 2), PartPose.ZERO);
        // Spans z 5 to 7, standing 2 out of the hull's +Z face; its y comes from LENS_Y so the
        // lens point the renderer reads stays on it.
        root.addOrReplaceChild("scanner", CubeListBuilder.create()
                .texOffs(96, 32).addBox(-2, LENS_Y, 5, 4, 2, 2), PartPose.ZERO);

        // The emitter ring: RING_SEGMENTS straight segments evenly spaced around the hull axis.
        PartDefinition ringPart = root.addOrReplaceChild("ring", CubeListBuilder.create(),
                PartPose.offset(0, -2.5f, 0));
        // Each segment is turned 45 degrees from the last. Its inner face at radius 7.2 clears the
        // hull corners at 5√2 ≈ 7.07, and the length 6.8 is about the chord at the outer face, 2 ×
        // 8.2 × tan 22.5° ≈ 6.79, so neighbours meet. A new RING_SEGMENTS needs that length worked
        // out again.
        for (int i = 0; i < RING_SEGMENTS; i++) {
            ringPart.addOrReplaceChild("segment" + i, CubeListBuilder.create()
                    .texOffs(96, 100).addBox(-3.4f, -0.5f, 7.2f, 6.8f, 1, 1),
                    PartPose.rotation(0, i * Mth.TWO_PI / RING_SEGMENTS, 0));
        }

        // Two end rods hanging under the hull, each a small base plate and a long rod.
        root.addOrReplaceChild("end_rods", CubeListBuilder.create()
                .texOffs(96, 96).addBox(-3.75f, 5.0f, -0.75f, 1.5f, 0.5f, 1.5f)
                .texOffs(96, 96).addBox(-3.5f, 5.5f, -0.5f, 1, 7, 1)
                .texOffs(96, 96).addBox(2.25f, 5.0f, -0.75f, 1.5f, 0.5f, 1.5f)
                .texOffs(96, 96).addBox(2.5f, 5.5f, -0.5f, 1, 7, 1),
                PartPose.ZERO);

        // The mirror: a square plate with edge skirts on all four sides and a centre post.
        PartDefinition mir = root.addOrReplaceChild("mirror", CubeListBuilder.create()
                .texOffs(0, 72).addBox(-6, 0, -6, 12, 1, 12)
                .texOffs(0, 86).addBox(-7, 0, -3, 1, 1, 6)
                .texOffs(0, 86).addBox(6, 0, -3, 1, 1, 6)
                .texOffs(16, 86).addBox(-3, 0, -7, 6, 1, 1)
                .texOffs(16, 86).addBox(-3, 0, 6, 6, 1, 1)
                .texOffs(32, 86).addBox(-1, 1, -1, 2, 3, 2),
                PartPose.ZERO);
        // A single reflective face on the plate.
        mir.addOrReplaceChild("surface", CubeListBuilder.create()
                .texOffs(64, 72).addBox(-5.5f, -0.4f, -5.5f, 11, 0.4f, 11),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, tex, tex);
    }
}
