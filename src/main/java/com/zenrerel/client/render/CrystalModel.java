/*
 * Defines the obelisk's floating crystal model and wraps its baked parts. createLayer builds a gem
 * child and an empty shards pivot that holds four small boxes, and the constructor looks up those
 * two children by name. The renderer turns only the shards pivot, so the gem stays still while the
 * ring spins. The gem has its own field so a glow pass can draw it alone.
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
 * The laser crystal floating over the obelisk: a gem standing on one corner, ringed by four shards
 * that turn on their own. The model is centred on its origin, which the renderer places at the
 * crystal's centre.
 */
public final class CrystalModel {

    /**
     * Key naming this model's layer. The baked part passed to the constructor must come from
     * createLayer's definition, or the named children read below will not be there.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ZenreRel.rl("laser_crystal"), "main");

    /** Shards around the gem. */
    private static final int SHARDS = 4;
    /** Distance of the shards from the gem's axis. */
    private static final float SHARD_RADIUS = 4.5F;
    /** Outward lean of each shard. */
    private static final float SHARD_LEAN = 0.35F;

    public final ModelPart root;
    /** The shard ring; the renderer sets its yRot every frame. */
    public final ModelPart shards;
    /**
     * The gem, a direct child of root at the origin. The glow pass renders it alone, which applies
     * only its own pose, so it must not sit under any moved parent.
     */
    public final ModelPart gem;

    public CrystalModel(ModelPart root) {
        this.root = root;
        // These names must match the children made in createLayer.
        this.shards = root.getChild("shards");
        this.gem = root.getChild("gem");
    }

    /**
     * The part names built here are the ones the constructor reads. On the texture, the 4 px gem
     * cube unwraps to a 16 x 8 region from (0, 0), and each 1 x 5 x 1 shard unwraps to 4 x 6 from
     * (0, 16). All four shards share that one region.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // A 4 px cube turned 45 degrees about X and then about 35.26 degrees about Z, so one of
        // its long diagonals stands upright: the gem stands on a corner.
        root.addOrReplaceChild("gem", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2F, -2F, -2F, 4F, 4F, 4F),
                PartPose.rotation(45F * Mth.DEG_TO_RAD, 0F, 35.26F * Mth.DEG_TO_RAD));

        // An empty part at the origin with no cubes of its own. It exists only as a shared pivot,
        // so a single yRot on it swings all four shards around the gem's vertical axis together.
        PartDefinition shards = root.addOrReplaceChild("shards", CubeListBuilder.create(), PartPose.ZERO);
        for (int i = 0; i < SHARDS; i++) {
            // A quarter turn apart, alternately raised and lowered, each leaning out from the gem.
            float angle = Mth.TWO_PI / SHARDS * i;
            float lift = i % 2 == 0 ? 1.5F : -1.5F;
            // Each shard's yRot equals its placement angle, so the same SHARD_LEAN tilts every
            // shard the same way relative to the gem. The 1 x 5 x 1 box is centred on its offset,
            // so the lean pivots about its middle.
            shards.addOrReplaceChild("shard_" + i, CubeListBuilder.create()
                            .texOffs(0, 16).addBox(-0.5F, -2.5F, -0.5F, 1F, 5F, 1F),
                    PartPose.offsetAndRotation(SHARD_RADIUS * Mth.sin(angle), lift, SHARD_RADIUS * Mth.cos(angle),
                            SHARD_LEAN, angle, 0F));
        }

        // Every texOffs region above fits inside this 32 x 32 texture.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
