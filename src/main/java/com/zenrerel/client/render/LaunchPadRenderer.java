/*
 * Draws a launch pad block entity each frame: the antenna mast and its station link first, then,
 * unless RemoteSatellites draws this pad's flight itself, the rocket, satellite and fuel line.
 * render and renderRemote both turn game time plus the partial tick into a float clock, now, which
 * drives every animation. renderFlight moves the pose from the controller block to the pad centre,
 * so rocket, satellite and beam positions are in pad-centre space, while antenna beams stay
 * relative to the controller block. The two models are shared across draws, and their part
 * visibility is switched off and back on within one satellite pass so glowing parts can be drawn
 * separately. getRenderBoundingBox, shouldRenderOffScreen and getViewDistance keep these
 * far-reaching effects from being culled.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.client.RemoteSatellites;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders the launch pad's antenna mast and station link, and the rocket and satellite in flight.
 */
public class LaunchPadRenderer extends LiveRenderer<LaunchPadBlockEntity> {

    private static final Identifier ROCKET_TEXTURE = ZenreRel.rl("textures/entity/rocket.png");
    /**
     * Indexed by the drawn satellite tier's ordinal, clamped to the last entry, so any tier past
     * the third reuses the last texture.
     */
    private static final Identifier[] SATELLITE_TEXTURES = {
            ZenreRel.rl("textures/entity/satellite.png"),
            ZenreRel.rl("textures/entity/enhanced_satellite.png"),
            ZenreRel.rl("textures/entity/ender_satellite.png")
    };
    /**
     * Used instead of the tiered texture whenever the pad reports a void satellite, whatever the
     * tier.
     */
    private static final Identifier VOID_SATELLITE_TEXTURE = ZenreRel.rl("textures/entity/void_satellite.png");

    /** Packed light for full brightness. */
    private static final int FULL_BRIGHT = 15728880;

    private static final int FLAME_OUTER = 0xFF6A10;
    private static final int FLAME_CORE = 0xFFE08A;
    private static final int SCAN_BEAM = 0x3CFF6E;
    private static final int PUFF = 0xDDEEFF;
    private static final int FUEL_LINE = 0x8A5A10;
    private static final int FUEL_PULSE = 0xFFC23A;
    private static final int DEW_LINE = 0x3A1E6C;
    private static final int DEW_PULSE = 0xB088F8;
    private static final int BURN_OUTER = 0x6FB8FF;
    private static final int BURN_CORE = 0xF0FAFF;
    /**
     * Puff timing in ticks: a puff starts every 67 ticks and lasts for the first 5 of them.
     */
    private static final float PUFF_INTERVAL = 67f;
    private static final float PUFF_TICKS = 5f;

    /** Rocket bodies and space stations draw well past camera-cull range. */
    public static final int VIEW_DISTANCE = 256;

    /** The link beam to the station and the pulse travelling along it. */
    private static final int LINK_PULSE = 0x4CE0FF;
    private static final int LINK_BEAM = 0x1C6C80;
    /**
     * A link pulse starts every 80 ticks and takes 24 ticks to cross, so the beam rests for the
     * other 56.
     */
    private static final float PULSE_INTERVAL = 80f;
    private static final float PULSE_TRAVEL = 24f;
    /** Power packets travelling along the link from the station to the antenna tip. */
    private static final int POWER_PULSE = 0xFFD84A;
    /**
     * Three packets spaced a third of the path apart; each crossing takes 30 ticks.
     */
    private static final int POWER_PACKETS = 3;
    private static final float POWER_TRAVEL = 30f;

    /**
     * Baked once and reused for every pad this renderer draws; part visibility and animation are
     * set on them before each draw.
     */
    private final RocketModel rocket;
    private final SatelliteModel satellite;

    public LaunchPadRenderer(BlockEntityRendererProvider.Context context) {
        this.rocket = new RocketModel(context.bakeLayer(RocketModel.LAYER));
        this.satellite = new SatelliteModel(context.bakeLayer(SatelliteModel.LAYER));
    }

    @Override
    public void render(LaunchPadBlockEntity pad, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Without a level there is no game time or light to sample, so nothing is drawn.
        Level level = pad.getLevel();
        if (level == null) {
            return;
        }
        // Fractional game time, so animations move smoothly between ticks.
        float now = level.getGameTime() + partialTick;
        renderAntenna(pad, level, partialTick, now, pose, buffers);
        // When RemoteSatellites draws this pad's flight through renderRemote, drawing it here as
        // well would draw it twice.
        if (!RemoteSatellites.drawsFlight(pad)) {
            renderFlight(pad, level, partialTick, now, pose, buffers, false);
        }
    }

    /**
     * Draws the flight for a pad rendered remotely. A rocket that has not left the pad is left
     * to the pad's own renderer.
     */
    public void renderRemote(LaunchPadBlockEntity pad, float partialTick, PoseStack pose,
                             MultiBufferSource buffers) {
        Level level = pad.getLevel();
        if (level == null) {
            return;
        }
        // Passing true skips a rocket that has not left the pad; the antenna is not drawn on this
        // path.
        renderFlight(pad, level, partialTick, level.getGameTime() + partialTick, pose, buffers, true);
    }

    private void renderFlight(LaunchPadBlockEntity pad, Level level, float partialTick, float now,
                              PoseStack pose, MultiBufferSource buffers, boolean remote) {
        // After this translate, flight positions from the block entity are relative to the pad
        // centre; renderSatellite relies on this when it subtracts getPadCenter from world
        // positions.
        BlockPos delta = pad.getPadCenter().subtract(pad.getBlockPos());
        pose.pushPose();
        pose.translate(delta.getX(), delta.getY(), delta.getZ());
        // Remote, a rocket still on the pad is not drawn here.
        Vec3 rocketPos = !remote || pad.isRocketAway() ? pad.getRocketPos(partialTick) : null;
        if (rocketPos != null) {
            renderRocket(pad, level, rocketPos, partialTick, now, pose, buffers);
        }
        Vec3 satellitePos = pad.getSatellitePos(partialTick);
        if (satellitePos != null) {
            renderSatellite(pad, level, satellitePos, partialTick, now, pose, buffers);
        }
        // Needs both bodies drawn, so a rocket skipped on the remote path also hides the fuel
        // line.
        if (rocketPos != null && satellitePos != null && pad.getPhase() == FlightPhase.ORBIT_OPS
                && pad.getMission().refuelsInOrbit()) {
            renderFuelLine(pad, rocketPos, satellitePos, partialTick, now, pose, buffers);
        }
        pose.popPose();
    }

    /**
     * The line from the rocket's nose to the satellite and the pulses riding it, in resupply
     * colours on a resupply mission. Faded in and out over the rendezvous, and drawn as a wide
     * faint body under a thin core.
     */
    private static void renderFuelLine(LaunchPadBlockEntity pad, Vec3 rocketPos, Vec3 satellitePos,
                                       float partialTick, float now, PoseStack pose, MultiBufferSource buffers) {
        float phase = pad.getPhaseProgress(partialTick);
        // Ramps from 0 to 1 over phase 0.20 to 0.30, holds until 0.75 and falls back to 0 at 0.85;
        // for example, phase 0.25 gives min(0.5, 6.0) = 0.5, and phase 0.80 gives min(6.0, 0.5) =
        // 0.5.
        float fade = Mth.clamp(Math.min((phase - 0.20f) / 0.10f, (0.85f - phase) / 0.10f), 0, 1);
        if (fade <= 0) {
            return;
        }
        Vec3 top = rocketPos.add(0, 5.834375, 0);
        Vec3 bottom = satellitePos.add(0, -3.2 / 8.0, 0);
        boolean resupply = pad.getMission() == FlightPhase.Mission.RESUPPLY;
        int line = resupply ? DEW_LINE : FUEL_LINE;
        int pulse = resupply ? DEW_PULSE : FUEL_PULSE;
        // Both widths scale with fade, so the line thins as well as vanishes at the ends of the
        // rendezvous.
        LaserBeamRenderer.render(pose, buffers, top, bottom, line, 0.07f * fade, now);
        LaserBeamRenderer.render(pose, buffers, top, bottom, pulse, 0.025f * fade, now);
        for (int i = 0; i < 4; i++) {
            // Four pulses a quarter of the line apart; frac wraps each back to the rocket end, and
            // at 0.035 per tick one crossing takes about 28.6 ticks.
            float t = frac(now * 0.035f + i / 4f);
            LaserBeamRenderer.render(pose, buffers, top.lerp(bottom, t), top.lerp(bottom, Math.min(1f, t + 0.08f)),
                    pulse, 0.16f * fade, now);
        }
    }

    /**
     * The pad's antenna mast, drawn through {@link QuarryControllerRenderer}, and, when a station
     * target is set, the link beam to it with its link and power pulses.
     */
    private void renderAntenna(LaunchPadBlockEntity pad, Level level, float partialTick, float now,
                               PoseStack pose, MultiBufferSource buffers) {
        // Light is sampled one block above the controller.
        int light = lightAt(level, pad.getBlockPos().above());
        BlockState state = pad.getBlockState();
        // Falls back to NORTH for a state without a horizontal facing property.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        boolean linked = pad.getStation() != null;
        // When a station is linked, FULL_BRIGHT is passed as the second light value instead of the
        // world light.
        QuarryControllerRenderer.renderMast(QuarryControllerRenderer.PAD_MAST, state, facing, pose, buffers,
                light, linked ? FULL_BRIGHT : light);

        Vec3 target = pad.getStationTarget();
        if (target == null) {
            return;
        }
        // Endpoints are made relative to the controller block's corner because the antenna is
        // drawn before renderFlight moves the pose to the pad centre.
        Vec3 origin = Vec3.atLowerCornerOf(pad.getBlockPos());
        Vec3 tip = pad.getAntennaTip().subtract(origin);
        Vec3 end = target.subtract(origin);
        float flash = pad.getLinkFlash(partialTick);
        // A negative flash means no flash is running; while one runs it replaces the regular
        // pulses, hence the early return.
        if (flash >= 0) {
            // Link flash: a fading beam with fast pulses running out to the station.
            float fade = 1f - flash;
            // Width shrinks from 0.05 at flash 0 to 0.015 at flash 1.
            LaserBeamRenderer.render(pose, buffers, tip, end, LINK_BEAM, 0.015f + 0.035f * fade, now);
            for (int i = 0; i < 3; i++) {
                // Each of the three pulses crosses 2.5 times over the flash, a third of the path
                // apart.
                float t = frac(flash * 2.5f + i / 3f);
                LaserBeamRenderer.render(pose, buffers, tip.lerp(end, t), tip.lerp(end, Math.min(1f, t + 0.05f)),
                        LINK_PULSE, 0.07f, now);
            }
            return;
        }
        if (linked) {
            // For example, now = 100 gives 20 / 24 ≈ 0.83 and a pulse is drawn, while now = 130
            // gives 50 / 24 > 1 and nothing is drawn.
            float phase = (now % PULSE_INTERVAL) / PULSE_TRAVEL; // > 1 = resting between pulses
            if (phase < 1f) {
                LaserBeamRenderer.render(pose, buffers, tip.lerp(end, phase),
                        tip.lerp(end, Math.min(1f, phase + 0.04f)), LINK_PULSE, 0.05f, now);
            }
        }
        if (linked && pad.isAntennaFeeding()) {
            // Feeding: a steady stream of power packets from the station to the antenna tip.
            for (int i = 0; i < POWER_PACKETS; i++) {
                // t grows with time, and lerping from end toward tip moves packets from the
                // station to the antenna.
                float t = frac(now / POWER_TRAVEL + i / (float) POWER_PACKETS);
                LaserBeamRenderer.render(pose, buffers, end.lerp(tip, t),
                        end.lerp(tip, Math.min(1f, t + 0.03f)), POWER_PULSE, 0.04f, now);
            }
        } else if (linked && pad.isAntennaPowered()) {
            // Powered only: a single packet, half an interval out of step with the link pulse.
            float t = ((now + PULSE_INTERVAL / 2f) % PULSE_INTERVAL) / POWER_TRAVEL;
            if (t < 1f) {
                LaserBeamRenderer.render(pose, buffers, end.lerp(tip, t),
                        end.lerp(tip, Math.min(1f, t + 0.03f)), POWER_PULSE, 0.04f, now);
            }
        }
    }

    private static float frac(float v) {
        // Uses floor rather than truncation, so negative inputs still give a value in [0, 1); for
        // example, -0.25 gives 0.75.
        return v - Mth.floor(v);
    }

    private void renderRocket(LaunchPadBlockEntity pad, Level level, Vec3 pos, float partialTick, float now,
                              PoseStack pose, MultiBufferSource buffers) {
        // Samples light two blocks above the rocket, turning its pad-centre position back into a
        // world position.
        int light = lightAt(level, pad.getPadCenter().offset(BlockPos.containing(pos.x, pos.y + 2, pos.z)));
        float s = 10.0f / 8.0f;
        Vec3 up = pad.getRocketUp(partialTick);

        pose.pushPose();
        pose.translate(pos.x, pos.y, pos.z);
        // Rotates the model's +Y onto the rocket's up vector so the body tilts with its flight;
        // the exhaust below uses the same vector.
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) up.x, (float) up.y, (float) up.z));
        pose.scale(s, s, s);
        // Set on the shared model before every draw, so the previous pad's fairing state never
        // carries over.
        rocket.setFairingOpen(pad.getFairingOpen(partialTick));
        rocket.root.render(pose, buffers.getBuffer(RenderTypes.entityCutout(ROCKET_TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // Exhaust: a wide flickering plume plus a shorter hot core.
        float throttle = pad.getThrottle(partialTick);
        if (throttle > 0) {
            // Shimmer stays between 0.70 and 1.00.
            float shimmer = 0.85f + 0.10f * Mth.sin(now * 3.1f) + 0.05f * Mth.sin(now * 7.3f);
            // Drawn in pad-centre space outside the model's pose; at throttle 1 and shimmer 1 the
            // plume is 5 blocks long and the core 2.25.
            double length = (1.5 + 3.5 * throttle) * shimmer;
            LaserBeamRenderer.render(pose, buffers, pos, pos.subtract(up.scale(length)),
                    FLAME_OUTER, 0.10f + 0.20f * throttle, now);
            LaserBeamRenderer.render(pose, buffers, pos, pos.subtract(up.scale(length * 0.45)),
                    FLAME_CORE, 0.12f, now);
        }
    }

    private void renderSatellite(LaunchPadBlockEntity pad, Level level, Vec3 pos, float partialTick, float now,
                                 PoseStack pose, MultiBufferSource buffers) {
        boolean voidSat = pad.isDrawnVoid();
        Identifier texture = voidSat ? VOID_SATELLITE_TEXTURE
                : SATELLITE_TEXTURES[Math.min(pad.getDrawnSatelliteTier().ordinal(), SATELLITE_TEXTURES.length - 1)];
        float transfer = pad.getSatelliteTransfer(partialTick);
        // Scale grows from 0.75 at transfer 0 to 4.0 at 1.
        float s = Mth.lerp(transfer, 0.75f, 4.0f);
        float panels = Mth.clamp((transfer - 0.20f) / 0.60f, 0, 1);
        // Smoothstep: panels start opening at transfer 0.2 and finish at 0.8; transfer 0.5 gives
        // 0.5, which maps to 0.5.
        panels = panels * panels * (3 - 2 * panels);
        // Turn to face along the orbit as the transfer completes, with a slow roll.
        double angle = pad.getOrbitAngle(partialTick);
        // atan2(-sin a, cos a) is -a wrapped into (-π, π]; multiplying by transfer turns the
        // satellite from 0 to the full heading as the transfer completes.
        float heading = (float) Math.atan2(-Math.sin(angle), Math.cos(angle)) * transfer;
        float bank = 0.05f * Mth.sin(now * 0.05f);

        int light = lightAt(level, pad.getPadCenter().offset(BlockPos.containing(pos)));
        pose.pushPose();
        pose.translate(pos.x, pos.y, pos.z);
        pose.mulPose(Axis.YP.rotation(heading));
        pose.mulPose(Axis.ZP.rotation(bank));
        pose.scale(s, s, s);

        // The body, with the second antenna above the basic tier; the glowing and separately
        // placed parts are hidden for this pass and drawn below.
        QuarryTier tier = pad.getDrawnSatelliteTier();
        float drive = 0.35f * Mth.sin(now * 0.01f);
        satellite.setWings(panels, drive);
        satellite.animate(now);
        satellite.antenna2.visible = tier != QuarryTier.BASIC;
        // Hidden for the cutout body pass only; they must be visible again before they are
        // rendered on their own below, since the model is shared.
        satellite.beacon.visible = false;
        satellite.scanner.visible = false;
        satellite.mirror.visible = false;
        satellite.navLeft.visible = false;
        satellite.navRight.visible = false;
        satellite.ring.visible = false;
        satellite.endRods.visible = false;
        satellite.root.render(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)),
                light, OverlayTexture.NO_OVERLAY);
        satellite.beacon.visible = true;
        satellite.scanner.visible = true;
        satellite.mirror.visible = true;
        satellite.navLeft.visible = true;
        satellite.navRight.visible = true;
        satellite.ring.visible = true;
        satellite.endRods.visible = true;

        // Beacon blink and scanner glow.
        VertexConsumer glow = buffers.getBuffer(RenderTypes.entityTranslucentEmissive(texture));
        // On for 4 of every 30 ticks; uses whole game ticks, so it switches per tick rather than
        // with partialTick.
        boolean beaconOn = level.getGameTime() % 30L < 4L;
        satellite.beacon.render(pose, glow, beaconOn ? FULL_BRIGHT : light,
                OverlayTexture.NO_OVERLAY, beaconOn ? 0xFFFFFFFF : 0xFF606060);
        ChunkPos scanning = pad.getScanningChunk();
        // Full bright and white only while a chunk is being scanned, otherwise grey at world
        // light.
        satellite.scanner.render(pose, glow, scanning != null ? FULL_BRIGHT : light,
                OverlayTexture.NO_OVERLAY, scanning != null ? 0xFFFFFFFF : 0xFF707070);

        // Nav lights, the Ender ring and the Void end rods, then the station-keeping puff.
        VertexConsumer lights = buffers.getBuffer(RenderTypes.beaconBeam(texture, false));
        // Nav lights once panels are more than half open; the ring, for the Ender tier only, once
        // panels are past a third.
        if (panels > 0.5f) {
            renderNavLights(pose, lights, level.getGameTime());
        }
        if (tier == QuarryTier.ENDER && panels > 0.33f) {
            renderRing(pose, lights, now, voidSat);
        }
        if (voidSat) {
            float pulse = 0.5f + 0.5f * Mth.sin(now * 0.08f);
            // pulse swings between 0 and 1 with a period of about 78.5 ticks, blending between two
            // tip tints.
            int tipColor = ARGB.color(255, (int) Mth.lerp(pulse, 0xE8, 0xF8), (int) Mth.lerp(pulse, 0xD8, 0xF4), 0xFF);
            satellite.endRods.render(pose, lights, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, tipColor);
        }
        // The puff shows only in settled orbit, after the transfer and while not arriving.
        if (transfer >= 1.0f && !pad.isArriving()) {
            renderThrusterPuff(pose, buffers, now);
        }
        pose.popPose();

        // Relocation burns: exhaust against the heading at the start, then a short braking burn
        // along it near the end.
        Vec3 thrust = pad.getRelocationDirection();
        // A zero-length direction means no relocation is under way.
        if (thrust.lengthSqr() > 0) {
            float progress = pad.getRelocationProgress(partialTick);
            // Ramps up over the first 8% of progress and holds until 0.75; it is then zero until
            // 0.85, rises to 1 at 0.90, holds until 0.95 and falls to 0 at 1.0.
            float burn = progress < 0.75f
                    ? Mth.clamp(progress / 0.08f, 0, 1)
                    : Mth.clamp((progress - 0.85f) / 0.05f, 0, 1) * Mth.clamp((1f - progress) / 0.05f, 0, 1);
            if (burn > 0) {
                // Exhaust points against the thrust on the departure burn and along it on the
                // braking burn.
                Vec3 flow = progress < 0.75f ? thrust.scale(-1) : thrust;
                float shimmer = 0.85f + 0.10f * Mth.sin(now * 3.7f) + 0.05f * Mth.sin(now * 9.1f);
                // s / 4.0 * 2.0 is s / 2; at s = 4, burn 1 and shimmer 1, the plume is 3.4 × 2 =
                // 6.8 blocks, drawn unrotated in pad-centre space.
                double length = (1.2 + 2.2 * burn) * shimmer * s / 4.0 * 2.0;
                Vec3 nozzle = pos.add(flow.scale(0.5 * s / 4.0));
                LaserBeamRenderer.render(pose, buffers, nozzle, nozzle.add(flow.scale(length)), BURN_OUTER, 0.12f * burn, now);
                LaserBeamRenderer.render(pose, buffers, nozzle, nozzle.add(flow.scale(length * 0.45)), BURN_CORE, 0.07f * burn, now);
            }
        }

        // The mirror aims at the beam target when there is one, otherwise it follows the heading.
        Vec3 mirrorPos = pos.add(0, -SatelliteModel.MIRROR_DROP / 16.0 * s, 0);
        // The beam target is used only while the block entity reports a mirror position.
        BlockPos beam = pad.getMirrorPos(partialTick) != null ? pad.getBeamTarget() : null;
        float yaw = heading;
        float pitch = 0;
        Vec3 tip = null;
        if (beam != null) {
            // World block position turned into pad-centre space, at the block's centre.
            tip = Vec3.atCenterOf(beam.subtract(pad.getPadCenter()));
            Vec3 aim = tip.subtract(mirrorPos).normalize();
            double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
            // Yaw is measured from +Z toward +X; pitch is measured from straight down, so aiming
            // straight down gives 0 and a level aim gives π/2.
            yaw = (float) Math.atan2(aim.x, aim.z);
            pitch = (float) Math.atan2(horizontal, -aim.y);
        }
        pose.pushPose();
        pose.translate(mirrorPos.x, mirrorPos.y, mirrorPos.z);
        pose.mulPose(Axis.YP.rotation(yaw));
        pose.mulPose(Axis.XP.rotation(-pitch));
        pose.scale(s, s, s);
        // The surface is hidden for the cutout pass and then drawn alone, translucent and emissive
        // with its tint, after being made visible again.
        satellite.mirrorSurface.visible = false;
        satellite.mirror.render(pose, buffers.getBuffer(RenderTypes.entityCutout(texture)),
                light, OverlayTexture.NO_OVERLAY);
        satellite.mirrorSurface.visible = true;
        boolean reflecting = tip != null;
        // While reflecting, alpha swings between 175 and 255.
        int tint = reflecting ? ARGB.color((int) (215 + 40 * Mth.sin(now * 0.6f)), 255, 255, 255)
                : 0xFFB8C0CC;
        glow = buffers.getBuffer(RenderTypes.entityTranslucentEmissive(texture));
        satellite.mirrorSurface.render(pose, glow, reflecting ? FULL_BRIGHT : light,
                OverlayTexture.NO_OVERLAY, tint);
        pose.popPose();
        if (reflecting) {
            // Targets above the mirror get the upward space beam; the rest get the downlink.
            if (tip.y > mirrorPos.y) {
                TierBeamRenderer.renderSpaceBeam(pose, buffers, mirrorPos, tip,
                        pad.getBeamTier(), pad.getBeamGlow(), now);
            } else {
                TierBeamRenderer.renderDownlink(pose, buffers, mirrorPos, tip,
                        pad.getBeamTier(), pad.getBeamGlow(), now, true);
            }
        }

        // The ground scan: a beam from the scanner lens to the scanned chunk's middle, unless
        // the scan mesh draws the scan itself.
        BlockPos base = pad.getPadCenter();
        Vec3 eye = null;
        if (scanning != null) {
            // The lens offset is turned by the heading in the XZ plane, matching the YP rotation
            // applied to the model; eye stays null when nothing is scanned.
            double boom = SatelliteModel.LENS_Z / 16.0 * s;
            eye = pos.add(Math.sin(heading) * boom, SatelliteModel.LENS_Y / 16.0 * s, Math.cos(heading) * boom);
        }
        if (isSpaceScanning(pad)) {
            SpaceScanFx.render(pose, pos, now, pad.getBlockPos().asLong());
        }
        // A false return means the mesh did not draw the scan; the fallback beam needs a scanned
        // chunk, which also guarantees eye is set.
        if (!ScanMesh.render(pad, scanning, pose, base, eye, now) && scanning != null) {
            Vec3 scanTarget = new Vec3(
                    scanning.getMiddleBlockX() + 0.5 - base.getX(), 1.0, scanning.getMiddleBlockZ() + 0.5 - base.getZ());
            LaserBeamRenderer.render(pose, buffers, eye, scanTarget, SCAN_BEAM, 0.05f, now);
        }
    }

    /**
     * Whether the pad's radar is space scanning while a void satellite is up.
     */
    private static boolean isSpaceScanning(LaunchPadBlockEntity pad) {
        GroundRadarBlockEntity radar = pad.getRadar();
        // All three conditions must hold; a pad with no radar never space scans.
        return radar != null && radar.isSpaceScanning() && pad.isVoidSatelliteUp();
    }

    /** Position lights on the wingtips, red left and green right, with a double white strobe. */
    private void renderNavLights(PoseStack pose, VertexConsumer glow, long gameTime) {
        long cycle = gameTime % 40L;
        // Strobe on ticks 0–1 and 5–6 of every 40.
        boolean strobe = cycle < 2L || (cycle >= 5L && cycle < 7L);
        navLight(pose, glow, satellite.wingLeft, satellite.panelLeft, satellite.outerLeft, satellite.navLeft,
                strobe ? 0xFFFFFFFF : 0xFFFF2A2A);
        navLight(pose, glow, satellite.wingRight, satellite.panelRight, satellite.outerRight, satellite.navRight,
                strobe ? 0xFFFFFFFF : 0xFF2AFF5A);
    }

    private static void navLight(PoseStack pose, VertexConsumer glow, ModelPart wing, ModelPart panel,
                                  ModelPart outer, ModelPart light, int color) {
        pose.pushPose();
        // Chains the wing, panel and outer transforms so the light sits at the wingtip however the
        // wings are posed; the push and pop keep them from leaking.
        wing.translateAndRotate(pose);
        panel.translateAndRotate(pose);
        outer.translateAndRotate(pose);
        light.render(pose, glow, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, color);
        pose.popPose();
    }

    /** A light chasing round the ring's eight segments, trailing a fading tail. */
    private void renderRing(PoseStack pose, VertexConsumer glow, float now, boolean voidSat) {
        pose.pushPose();
        satellite.ring.translateAndRotate(pose);
        // The head moves 0.15 segments per tick, a full circuit in about 53 ticks.
        float sweep = (now * 0.15f) % 8f;
        for (int i = 0; i < 8; i++) {
            // With sweep 2.5: segment 2 has age 0.5/3 and brightness 0.83, segment 1 has 0.5,
            // segment 0 has 0.17, and segment 7 (age 3.5/3) is clamped to 0, so segments ahead of
            // the head stay dark.
            float age = (Math.floorMod((int) Math.floor(sweep) - i, 8) + (sweep - (float) Math.floor(sweep))) / 3f;
            float b = Math.max(0, 1f - age); // the head full, the tail trailing away
            int color = voidSat
                    ? ARGB.color(255, (int) Mth.lerp(b, 0x7A, 0xEC), (int) Mth.lerp(b, 0x3C, 0xD0), (int) Mth.lerp(b, 0xC8, 0xFF))
                    : ARGB.color(255, (int) Mth.lerp(b, 0x30, 0xE0), (int) Mth.lerp(b, 0xE8, 0xFF), (int) Mth.lerp(b, 0xC8, 0xF8));
            satellite.ringSegments[i].render(pose, glow, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, color);
        }
        pose.popPose();
    }

    /** A short puff from one station-keeping nozzle at the start of every puff interval. */
    private static void renderThrusterPuff(PoseStack pose, MultiBufferSource buffers, float now) {
        // For example, now = 140 gives pulse 2 and phase 6, which is past 5 ticks, so no puff.
        int pulse = Mth.floor(now / PUFF_INTERVAL);
        float phase = now - pulse * PUFF_INTERVAL;
        if (phase > PUFF_TICKS) {
            return;
        }
        // The product wraps on overflow; bits 28–29 index NOZZLES, so that array needs at least
        // four entries.
        int pick = pulse * -1640531535; // a stable integer hash picks the nozzle
        float[] nozzle = SatelliteModel.NOZZLES[(pick >>> 28) & 3];
        // Sine over half a period: 0 at ignition, 1 midway, 0 at 5 ticks.
        float throttle = Mth.sin(phase / PUFF_TICKS * Mth.PI); // ignite, then fade
        Vec3 base = new Vec3(nozzle[0] / 16.0, -0.325, nozzle[1] / 16.0);
        // Points mostly down and slightly outward along the nozzle's offset; the length peaks at
        // 1.75/8 blocks.
        Vec3 plume = new Vec3(nozzle[0] * 0.35, -3.0, nozzle[1] * 0.35).normalize().scale(1.75f / 8.0 * throttle);
        LaserBeamRenderer.render(pose, buffers, base, base.add(plume), PUFF, 0.04f * throttle, now);
    }

    /**
     * The light at a position; above the build height, full sky light and no block light.
     */
    static int lightAt(Level level, BlockPos pos) {
        // Above the build height no light data is queried; the packed value is sky light 15 and
        // block light 0.
        if (pos.getY() >= level.getMaxY() + 1) {
            return LightCoordsUtil.pack(0, 15);
        }
        return LevelRenderer.getLightCoords(level, pos);
    }

    /**
     * Keeps the flight and beams drawn when the pad block itself is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    // Unbounded while flying or beaming; otherwise the pad, the controller's mast, the station
    // link and, with a satellite in orbit, its orbit and scanned chunk.
    @Override
    public AABB getRenderBoundingBox(LaunchPadBlockEntity pad) {
        // Flight paths and beams can reach anywhere, so no finite box is used.
        if (pad.isFlying() || pad.getBeamTarget() != null) {
            return AABB.INFINITE;
        }
        BlockPos center = pad.getPadCenter();
        BlockPos controller = pad.getBlockPos();
        // The pad area spans centre − 3 to centre + 4 on X and Z, the controller is padded by one
        // block, and the box rises 10 above the higher of the two.
        int h = 3;
        double minX = Math.min(center.getX() - h, controller.getX() - 1);
        double minY = Math.min(center.getY(), controller.getY()) - 1;
        double minZ = Math.min(center.getZ() - h, controller.getZ() - 1);
        double maxX = Math.max(center.getX() + h + 1, controller.getX() + 2);
        double maxY = Math.max(center.getY(), controller.getY()) + 10;
        double maxZ = Math.max(center.getZ() + h + 1, controller.getZ() + 2);
        // Include the station the link beam reaches.
        Vec3 station = pad.getStationTarget();
        if (station != null) {
            // The station target is used in world coordinates here, unlike in renderAntenna.
            minX = Math.min(minX, station.x - 1);
            minY = Math.min(minY, station.y - 1);
            minZ = Math.min(minZ, station.z - 1);
            maxX = Math.max(maxX, station.x + 1);
            maxY = Math.max(maxY, station.y + 1);
            maxZ = Math.max(maxZ, station.z + 1);
        }
        if (pad.hasSatelliteInOrbit()) {
            // Room around the orbit anchor and up to the orbit altitude.
            Vec3 anchor = Vec3.atLowerCornerOf(center).add(LaunchPadBlockEntity.LAUNCH_POINT)
                    .add(pad.getOrbitAnchor(0));
            // Much wider while the space-scan effect is drawn.
            double reach = 14 + (isSpaceScanning(pad) ? 105 : 0);
            minX = Math.min(minX, anchor.x - reach);
            minZ = Math.min(minZ, anchor.z - reach);
            maxX = Math.max(maxX, anchor.x + reach);
            // Only the top of the box grows by the orbit altitude; the bottom is not lowered here.
            maxY = Math.max(maxY, anchor.y + pad.getOrbitAltitude() + reach);
            maxZ = Math.max(maxZ, anchor.z + reach);
            ChunkPos scanning = pad.getScanningChunk();
            if (scanning != null) {
                // Lowered to the level's minimum Y so the scan down to the ground is not culled;
                // left unchanged without a level.
                minY = Math.min(minY, pad.getLevel() != null ? pad.getLevel().getMinY() : minY);
                minX = Math.min(minX, scanning.getMinBlockX());
                minZ = Math.min(minZ, scanning.getMinBlockZ());
                maxX = Math.max(maxX, scanning.getMaxBlockX() + 1);
                maxZ = Math.max(maxZ, scanning.getMaxBlockZ() + 1);
            }
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
