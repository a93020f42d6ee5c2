/*
 * Decides whether and how to print an emblem on the top face of a block. The four horizontal
 * neighbours are checked: each quarry floor neighbour sets one bit of a 4-bit mask, but the emblem
 * shows only if at least one of them is also a frame block. The first frame neighbour with a look
 * sets the tier, and the first with a glow other than NONE sets the glow. Emblem precomputes a
 * texture id for each tier and glow. render picks one, takes the atlas cell from the mask, and
 * emits one upward quad over the whole block.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.obelisk.CrystalGlow;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.obelisk.QuarryPlatingBlock;
import com.zenrerel.init.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Prints an emblem on top of a block that sits in a quarry floor. The texture is picked by the
 * floor's tier and crystal glow, and the cell of its 4x4 atlas by which sides border the floor.
 */
public final class QuarryFloorOverlay {
    /**
     * One sheet per tier and crystal glow.
     */
    public enum Emblem {
        CONTROLLER("quarry_floor_controller");

        /**
         * Indexed by tier ordinal, then glow ordinal; the constructor fills every slot.
         */
        private final Identifier[][] sheets = new Identifier[QuarryTier.values().length][CrystalGlow.values().length];

        Emblem(String art) {
            for (QuarryTier tier : QuarryTier.values()) {
                // The basic tier adds no prefix and NONE adds no suffix, so BASIC with NONE gives
                // textures/entity/quarry_floor_controller.png.
                String prefix = tier == QuarryTier.BASIC ? "" : tier.id() + "_";
                for (CrystalGlow glow : CrystalGlow.values()) {
                    String suffix = glow == CrystalGlow.NONE ? "" : "_" + glow.getSerializedName();
                    sheets[tier.ordinal()][glow.ordinal()] =
                            ZenreRel.rl("textures/entity/" + prefix + art + suffix + ".png");
                }
            }
        }
    }

    /**
     * The order fixes the bits: north is 1, east 2, south 4 and west 8.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public static void render(Level level, BlockPos pos, Emblem emblem,
                              PoseStack poseStack, MultiBufferSource buffers) {
        int mask = 0;
        boolean inFloor = false;
        QuarryTier tier = null;
        CrystalGlow glow = CrystalGlow.NONE;

        for (int i = 0; i < SIDES.length; i++) {
            BlockState neighbour = level.getBlockState(pos.relative(SIDES[i]));
            if (QuarryPlatingBlock.isQuarryFloor(neighbour)) {
                // Floor neighbours that are not frame blocks still set their bit, so the mask
                // ranges over 0 to 15.
                mask |= 1 << i;
                // Only frame blocks decide whether the emblem shows and how it looks.
                if (neighbour.is(CrystalObeliskBlockEntity.FRAME_BLOCKS)) {
                    inFloor = true;
                    // The first non-null look in north, east, south, west order is kept; a null
                    // look lets a later neighbour try.
                    if (tier == null) {
                        tier = ModBlocks.quarryFloorLook(neighbour);
                    }
                    // Likewise, the first glow other than NONE wins.
                    if (glow == CrystalGlow.NONE && neighbour.hasProperty(CrystalGlow.PROPERTY)) {
                        glow = neighbour.getValue(CrystalGlow.PROPERTY);
                    }
                }
            }
        }
        if (!inFloor) {
            return;
        }
        // Falls back to the basic look when no frame neighbour supplied one.
        if (tier == null) {
            tier = QuarryTier.BASIC;
        }

        PoseStack.Pose pose = poseStack.last();
        VertexConsumer buffer = buffers.getBuffer(ModRenderTypes.casing(
                emblem.sheets[tier.ordinal()][glow.ordinal()]));

        // The neighbour mask picks the cell of the 4x4 atlas.
        float u0 = (mask % 4) / 4f;
        // For example, mask 6 (east and south) gives u0 = 2/4 = 0.5 and v0 = 1/4 = 0.25, the third
        // cell of the second row.
        float v0 = (mask / 4) / 4f;
        float u1 = u0 + 0.25f;
        float v1 = v0 + 0.25f;

        // The quad lies on the top face at y = 1, so it takes the light of the block above.
        int light = LevelRenderer.getLightCoords(level, pos.above());

        // The corners run (0,0), (0,1), (1,1), (1,0) in x and z, with u following x and v
        // following z across the chosen cell.
        vertex(buffer, pose, 0f, 1f, 0f, u0, v0, light);
        vertex(buffer, pose, 0f, 1f, 1f, u0, v1, light);
        vertex(buffer, pose, 1f, 1f, 1f, u1, v1, light);
        vertex(buffer, pose, 1f, 1f, 0f, u1, v0, light);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int light) {
        // The normal points straight up to match the flat top quad.
        buffer.addVertex(pose, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }

    private QuarryFloorOverlay() {}
}
