package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.obelisk.CrystalGlow;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the crystal in two passes and then its uplink beam. Nothing is culled by distance or
 * bounding box, so a far-reaching beam stays visible.
 */
public class CrystalObeliskRenderer extends LiveRenderer<CrystalObeliskBlockEntity> {

    private static final Identifier TEXTURE =
        ZenreRel.rl("textures/entity/laser_crystal.png");

    // Default palette.
    private static final int[] SHIMMER = {
        0xFFF6D0, 0xE2F6FF, 0xEEE2FF, 0xFFFFFF
    };
    // Void crystal palette.
    private static final int[] VOID_SHIMMER = {
        0x123A44, 0x1F7A86, 0x0E2A32, 0x46D2E0
    };
    // Pulsating crystal palette.
    private static final int[] PULSATING_SHIMMER = {
        0x9AFFDE, 0x6DF8DA, 0xCFFFF5, 0x5ADEC2
    };
    // Hot palette, blended in by heat.
    private static final int[] HOT_SHIMMER = {
        0xFF7A2E, 0xFFB347, 0xFF5A1F, 0xFFD27A
    };

    // A fully charged crystal is pure white.
    private static final int CHARGED_COLOR = 0xFFFFFF;

    // Pulses travelling along a locked uplink beam.
    private static final int PULSES = 6;

    private final CrystalModel model;

    public CrystalObeliskRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new CrystalModel(context.bakeLayer(CrystalModel.LAYER));
    }

    @Override
    public void render(CrystalObeliskBlockEntity obelisk, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Without a level or a crystal nothing is drawn, not even an uplink beam.
        if (obelisk.getLevel() == null || !obelisk.hasCrystal()) return;
        float ticks = obelisk.getLevel().getGameTime() + partialTick;
        float charge = obelisk.getCharge(partialTick);
        float shake = obelisk.getShake(partialTick);
        float flash = obelisk.getFlash(partialTick);

        Vec3 center = CrystalObeliskBlockEntity.CRYSTAL_CENTER;
        // The whole assembly bobs gently on a sine.
        float bob = Mth.sin(ticks * 0.08f) * 0.06f;

        // The palette shimmers faster with charge; charge and flashes wash the color
        // toward pure white.
        float wash = Math.min(1f, charge * 0.5f + flash);
        // Example: charge 1 and flash 0 give a wash of 0.5 and a shimmer phase of 0.06 per tick.
        // That is one palette step about every 17 ticks, against 50 ticks at charge 0.
        int color = lerpColor(wash, shimmer(palette(obelisk), ticks * (0.02f + 0.04f * charge)), CHARGED_COLOR);
        float heat = obelisk.getHeat(partialTick);
        if (heat > 0f) {
            // The burn factor swings between 0.45 and 0.65 of the heat, so at heat 1 the color
            // moves at most 65% toward the hot palette.
            float burn = heat * (0.55f + 0.10f * Mth.sin(ticks * 0.7f));
            color = lerpColor(burn, color, shimmer(HOT_SHIMMER, ticks * 0.05f));
        }

        // This pose holds the bob, rattle, spin and tilt. It is popped before the uplink so the
        // beam is drawn in plain block-local space.
        poseStack.pushPose();
        poseStack.translate(center.x, center.y + bob, center.z);
        if (shake > 0f) {
            // A three-axis rattle scaled by the shake.
            float d = 0.035f * shake;
            // Each axis uses a different frequency and phase, so the rattle does not settle into a
            // straight line.
            poseStack.translate(
                d * Mth.sin(ticks * 7.3f),
                d * Mth.sin(ticks * 9.1f + 1.0f),
                d * Mth.sin(ticks * 8.2f + 2.0f));
        }
        // Spin around the vertical axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(obelisk.getSpin(partialTick)));
        // Slow wobbling tilt.
        poseStack.mulPose(Axis.ZP.rotation(0.08f * Mth.sin(ticks * 0.05f)));
        // The shard cluster turns on its own, spinning up as it charges —
        // this part is model motion, not pose motion, so it is set fresh every frame.
        model.shards.yRot = -ticks * 0.05f * (1f + 3f * charge);

        // Main pass: the crystal cutout, fully lit and tinted.
        model.root.render(poseStack, buffers.getBuffer(RenderTypes.entityCutout(TEXTURE)),
            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFF000000 | color);

        // Glow pass: the gem alone, scaled up by charge, shake and flash, in the crystal's
        // color dimmed to the glow strength.
        float glowScale = 1.35f + 0.15f * charge + 0.4f * shake + 1.2f * flash
            + 0.05f * Mth.sin(ticks * 0.2f);
        // The scale is applied after the main pass, so it enlarges only the glow gem; the pop
        // below undoes it.
        poseStack.scale(glowScale, glowScale, glowScale);
        // Example: charge 0, flash 0 and heat 0 give 40/255 ≈ 0.16. Charge 1 gives 90/255 ≈ 0.35.
        // A full flash pushes the sum past 255, so it is capped at 1.
        float boost = Math.min(1f, (40f + 50f * charge + 140f * flash + 30f * heat) / 255f);
        // Full packed light. Only the color channels are dimmed; alpha stays at 255.
        model.gem.render(poseStack, buffers.getBuffer(ModRenderTypes.glow(TEXTURE)),
            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, ARGB.color(255,
                (int) (ARGB.red(color) * boost),
                (int) (ARGB.green(color) * boost),
                (int) (ARGB.blue(color) * boost)));
        poseStack.popPose();

        // Uplink: a beam grows from above the crystal toward the target; once it arrives,
        // pulses stream along it.
        float uplink = obelisk.getUplink(partialTick);
        if (uplink > 0f) {
            Vec3 target = obelisk.getUplinkTarget(partialTick);
            if (target != null) {
                // The anchor takes the bob but not the spin or rattle, because those poses were
                // popped.
                Vec3 anchor = center.add(0, bob + 0.55, 0);
                // The target is made relative to the block, matching this pose stack. Uplink is
                // the fraction of the way out; for example, 0.5 puts the tip halfway.
                Vec3 tip = anchor.lerp(target.subtract(Vec3.atLowerCornerOf(obelisk.getBlockPos())), uplink);
                var glow = beamGlow(obelisk);
                int beamColor = TierBeamRenderer.pulse(glow);
                // The beam widens with flashes.
                float beamWidth = 0.12f * (1f + 1.5f * flash);
                TierBeamRenderer.renderUplink(
                    poseStack, buffers, anchor, tip, obelisk.getBeamTier(), glow, beamWidth, ticks);
                if (uplink < 1f) {
                    // Still extending: a bright segment at the beam's leading end.
                    LaserBeamRenderer.render(poseStack, buffers, anchor.lerp(tip, 0.9), tip,
                        beamColor, 0.30f, ticks);
                } else {
                    // Linked: pulses travel along the beam to the target.
                    for (int p = 0; p < PULSES; p++) {
                        // The pulses are spaced 1/6 apart and each takes about 67 ticks (1/0.015)
                        // to cross. Each is 3% of the beam long and is clamped at the tip, so it
                        // shortens at the end.
                        float f = frac(ticks * 0.015f + (float) p / PULSES);
                        LaserBeamRenderer.render(poseStack, buffers, anchor.lerp(tip, f),
                            anchor.lerp(tip, Math.min(1f, f + 0.03f)), beamColor, 0.20f, ticks);
                    }
                }
            }
        }
    }

    /** Eases between adjacent palette colors as the phase advances. */
    static int shimmer(int[] palette, float phase) {
        // floor and floorMod keep a negative phase valid and wrap the index. For example, phase
        // 5.5 blends palette[1] and palette[2] at eased t = 0.5.
        int whole = Mth.floor(phase);
        float t = phase - whole;
        // Smoothstep: the blend eases in and out, so a palette color is held briefly at each whole
        // phase.
        t = t * t * (3f - 2f * t);
        return lerpColor(t, palette[Math.floorMod(whole, palette.length)],
            palette[Math.floorMod(whole + 1, palette.length)]);
    }

    /**
     * Result is in [0, 1), including for negative input.
     */
    private static float frac(float v) { return v - Mth.floor(v); }

    /** The glow flavor of the uplink beam, by the installed crystal. */
    private static CrystalGlow beamGlow(CrystalObeliskBlockEntity obelisk) {
        // A void crystal overrides the block-state glow. palette() checks in the same order, so
        // keep the two in step.
        if (obelisk.hasVoidCrystal()) return CrystalGlow.VOID;
        var state = obelisk.getBlockState();
        if (state.hasProperty(CrystalGlow.PROPERTY)
            && state.getValue(CrystalGlow.PROPERTY) == CrystalGlow.PULSATING)
            return CrystalGlow.PULSATING;
        return CrystalGlow.LASER;
    }

    /** The installed crystal flavor's palette. */
    private static int[] palette(CrystalObeliskBlockEntity obelisk) {
        if (obelisk.hasVoidCrystal()) return VOID_SHIMMER;
        var state = obelisk.getBlockState();
        if (state.hasProperty(CrystalGlow.PROPERTY)
            && state.getValue(CrystalGlow.PROPERTY) == CrystalGlow.PULSATING) return PULSATING_SHIMMER;
        return SHIMMER;
    }

    /**
     * Returns 0xRRGGBB with alpha 0, so callers add alpha themselves. Channels stay within 0..255
     * only while t is in [0, 1].
     */
    private static int lerpColor(float t, int from, int to) {
        int r = (int) Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * Distance in blocks.
     */
    public int getViewDistance() {
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(CrystalObeliskBlockEntity blockEntity) {
        // The uplink target can lie far outside the block, so the renderer is never culled by its
        // box.
        return AABB.INFINITE;
    }
}
