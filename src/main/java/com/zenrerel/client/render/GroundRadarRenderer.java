package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.launchpad.UplinkStatus;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The ground radar: its dish aimed by the radar's yaw and pitch, plus its beams to
 * the host pad's satellite — a carrier while scanning, uplink packets flowing up,
 * downlink packets flowing back down, and relay packets toward the pad's antenna tip.
 */
public class GroundRadarRenderer extends LiveRenderer<GroundRadarBlockEntity> {

    /**
     * Package-visible so the item renderer draws with the same texture.
     */
    static final Identifier TEXTURE = ZenreRel.rl("textures/entity/ground_radar.png");

    /**
     * These beam colors carry no alpha.
     */
    private static final int CARRIER = 0x103848;
    private static final int UPLINK = 0x4CE0FF;
    private static final int DOWNLINK = 0x5CFF8A;
    private static final int PACKETS = 5;

    private final GroundRadarModel model;

    public GroundRadarRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new GroundRadarModel(context.bakeLayer(GroundRadarModel.LAYER));
    }

    @Override
    public void render(GroundRadarBlockEntity radar, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (radar.getLevel() == null) return;
        float ticks = radar.getLevel().getGameTime() + partialTick;
        // The model sits one block up (see the translate below), so light is sampled there.
        int light = LaunchPadRenderer.lightAt(radar.getLevel(), radar.getBlockPos().above());

        // Aim the dish by the radar's yaw and pitch.
        model.turret.yRot = radar.getYaw(partialTick) * Mth.DEG_TO_RAD;
        // Pitch is negated the same way as the item renderer's rest pitch.
        model.antenna.xRot = -radar.getPitch(partialTick) * Mth.DEG_TO_RAD;

        poseStack.pushPose();
        poseStack.translate(0.5, 1.0, 0.5);
        // Everything but the horn is drawn cutout with world light; the horn is
        // drawn separately as emissive.
        model.horn.visible = false;
        model.root.render(poseStack, buffers.getBuffer(RenderTypes.entityCutout(TEXTURE)),
            light, OverlayTexture.NO_OVERLAY);
        model.horn.visible = true;
        model.root.translateAndRotate(poseStack);
        model.turret.translateAndRotate(poseStack);
        model.antenna.translateAndRotate(poseStack);
        boolean powered = radar.isPowered();
        int lit = powered ? LightTexture.FULL_BRIGHT : light; // a dark feed does not glow
        model.horn.render(poseStack, buffers.getBuffer(RenderTypes.entityTranslucentEmissive(TEXTURE)),
            lit, OverlayTexture.NO_OVERLAY, powered ? 0xFFFFFFFF : 0xFF505050);
        poseStack.popPose();

        // The link: a host pad with an ONLINE uplink hosting the tracked satellite.
        LaunchPadBlockEntity pad = radar.getSatellitePad();
        // Without an online host pad and a satellite position, only the radar model is drawn.
        if (pad == null || pad.getUplink() != UplinkStatus.ONLINE) return;
        Vec3 satellite = pad.getSatellitePos(partialTick);
        if (satellite == null) return;
        Vec3 dish = radar.getHornPos(partialTick);
        // The pad center is made relative to the radar block and the satellite position is added
        // to it. Both beam ends are therefore block-local.
        Vec3 host = Vec3.atLowerCornerOf(pad.getPadCenter().subtract(radar.getBlockPos()))
            .add(satellite);

        // The carrier beam while scanning.
        if (radar.isScanning()) {
            LaserBeamRenderer.render(poseStack, buffers, dish, host,
                CARRIER, 0.02f, ticks);
        }

        // Uplink packets rise from the dish to the satellite.
        for (int i = 0; i < PACKETS; i++) {
            // Packets are spaced 1/5 apart and each rises in about 83 ticks. Each is 2% of the
            // path long, clamped at the satellite.
            float f = frac(ticks * 0.012f + (float) i / PACKETS);
            LaserBeamRenderer.render(poseStack, buffers, dish.lerp(host, f),
                dish.lerp(host, Math.min(1f, f + 0.02f)), UPLINK, 0.06f, ticks);

            // Downlink: the satellite's answer, the same stream inverted.
            float g = 1f - frac(ticks * 0.009f + (i + 0.5f) / PACKETS);
            // g runs from 1 down to 0, so these packets move from the satellite to the dish. The
            // half-step offset places them between the uplink packets, and each takes about 111
            // ticks.
            LaserBeamRenderer.render(poseStack, buffers, dish.lerp(host, g),
                dish.lerp(host, Math.min(1f, g + 0.02f)), DOWNLINK, 0.06f, ticks);
        }

        // And the relay: a faint stream from the dish to the host pad's antenna tip.
        Vec3 relay = pad.getAntennaTip().subtract(Vec3.atLowerCornerOf(radar.getBlockPos()));
        // Two relay packets half a cycle apart, each 8% long, each crossing in about 33 ticks.
        for (int i = 0; i < 2; i++) {
            float f = frac(ticks * 0.03f + (float) i / 2);
            LaserBeamRenderer.render(poseStack, buffers, dish.lerp(relay, f),
                dish.lerp(relay, Math.min(1f, f + 0.08f)), DOWNLINK, 0.04f, ticks);
        }
    }

    private static float frac(float v) { return v - Mth.floor(v); }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(GroundRadarBlockEntity radar) {
        // Beams reach the satellite and the pad, so the renderer is never culled by its box.
        return AABB.INFINITE;
    }
}
