package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.port.StructurePortBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the satellite dish: the lit base once the structure is formed, the dish model turned to its
 * current yaw and pitch with the spinning emitter, and the beam toward the aim point while powered.
 *
 * @see SatelliteDishModel
 */
public class SatelliteDishRenderer extends LiveRenderer<SatelliteDishBlockEntity> {

    /** Beam colour. */
    private static final int COLOR = 0xF4F8FF;
    /** Beam width at full power. */
    private static final float BEAM_WIDTH = 0.05F;
    /** Dish texture per tier. */
    private static final Identifier[] TEXTURES = {
        ZenreRel.rl("textures/entity/satellite_dish.png"),
        ZenreRel.rl("textures/entity/enhanced_satellite_dish.png"),
        ZenreRel.rl("textures/entity/ender_satellite_dish.png")
    };

    /** Overlay texture for the lights on the base. */
    private static final Identifier BASE_LIGHT_TEXTURE =
            ZenreRel.rl("textures/entity/satellite_dish_base_light.png");

    /**
     * Base light colour per capacitor tier; index 0 is the unlit colour.
     */
    private static final int[] TIER_COLORS = {
        0xFF2A2C30,
        0xFFD6DAE0,
        0xFFE48F68,
        0xFFD3E87D,
        0xFF979797,
        0xFF47E0FF,
        0xFF74C7C7,
        0xFFF78AF7,
        0xFFFFFFF4,
        0xFFD8BC66
    };

    /** Blinking warning colour for a capacitor that doesn't fit. */
    private static final int WRONG_CAPACITOR = 0xFFE03030;

    private final SatelliteDishModel model;

    public SatelliteDishRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new SatelliteDishModel(context.bakeLayer(SatelliteDishModel.LAYER));
    }

    @Override
    public void render(
            SatelliteDishBlockEntity dish, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (dish.getLevel() == null) {
            return;
        }
        float time = dish.getLevel().getGameTime() + partialTick;

        renderDish(dish, partialTick, time, poseStack, buffers);

        // The beam is drawn only while powered and aimed.
        float power = dish.getBeamPower(partialTick);
        // getAimPoint is only asked while powered; a null aim, like zero power, skips the beam.
        Vec3 aim = power > 0.0F ? dish.getAimPoint(partialTick) : null;
        if (aim == null) {
            return;
        }

        // Below full power the beam flickers in and out.
        if (power < 1.0F) {
            // Seeding by position keeps neighbouring dishes out of step; the mask limits the
            // offset to 0–255.
            float flash = flicker(time, dish.getBlockPos().hashCode());
            // Flicker runs 0 to 1. At power 0.5 the beam shows only while flash ≤ 0.7; from power
            // ≈ 0.72 up the threshold reaches 1 and the beam never drops out.
            if (flash > power * 1.4F) {
                return;
            }
        }

        Vec3 from = dish.getFocus(partialTick);
        // Aim point relative to the block origin.
        Vec3 to = aim.subtract(Vec3.atLowerCornerOf(dish.getBlockPos()));

        // The beam grows from the focus toward the aim point, reaching it at half power.
        to = from.lerp(to, Math.min(1.0F, power * 2.0F));
        // Width runs from 0.015 at zero power to 0.05 at full.
        LaserBeamRenderer.render(poseStack, buffers, from, to, COLOR, BEAM_WIDTH * (0.3F + 0.7F * power), time);
    }

    /** Deterministic flicker in [0, 1] from two sines, offset per dish by the seed. */
    private static float flicker(float time, int seed) {
        float t = time * 0.9F + (seed & 0xFF);
        return 0.5F + 0.5F * Mth.sin(t * 2.3F) * Mth.sin(t * 5.7F + 1.3F);
    }

    private void renderDish(
            SatelliteDishBlockEntity dish, float partialTick, float time, PoseStack poseStack, MultiBufferSource buffers) {
        // Light is sampled one block up, where the dish model is drawn.
        int light = LevelRenderer.getLightCoords(dish.getLevel(), dish.getBlockPos().above());
        float spool = dish.getSpool(partialTick);

        // The base lights show only on a formed structure, coloured by the capacitor tier.
        if (dish.isFormed()) {
            poseStack.pushPose();
            poseStack.translate(0.5, 0.0, 0.5);

            boolean[] ports = findPorts(dish);

            // Unpowered shows tier 0, the unlit colour, whatever the capacitor. The clamp keeps
            // the index within TIER_COLORS.
            int tier = dish.isPowered() ? Mth.clamp(dish.getCapacitorTier(), 0, TIER_COLORS.length - 1) : 0;
            int color = TIER_COLORS[tier];
            boolean lit = tier > 0;

            if (dish.hasWrongCapacitor()) {
                // Blink on and off every 10 ticks.
                lit = time % 20.0F < 10.0F;
                // A wrong capacitor overrides the tier, powered or not, and is unlit half the
                // time.
                color = lit ? WRONG_CAPACITOR : TIER_COLORS[0];
            } else if (lit) {
                // Darkened by up to 30% while the dish is not spooled up.
                color = ARGB.srgbLerp(0.3F * (1.0F - spool), color, 0xFF000000);
            }

            // Lit lights are drawn at full brightness.
            DishBaseModel.render(
                    poseStack,
                    buffers.getBuffer(ModRenderTypes.casingOverlay(BASE_LIGHT_TEXTURE)),
                    lit ? LightTexture.FULL_BRIGHT : light,
                    OverlayTexture.NO_OVERLAY,
                    color,
                    ports);
            poseStack.popPose();
        }

        // Pose angles are in degrees.
        model.yoke.yRot = dish.getYaw(partialTick) * Mth.DEG_TO_RAD;
        model.bowl.xRot = -dish.getPitch(partialTick) * Mth.DEG_TO_RAD;
        model.emitter.zRot = dish.getSpin(partialTick) * Mth.DEG_TO_RAD;

        poseStack.pushPose();
        // The dish sits on top of the block.
        poseStack.translate(0.5, 1.0, 0.5);
        float scale = 0.65F;
        poseStack.scale(scale, scale, scale);

        Identifier texture = texture(dish.getTier());

        // Everything but the emitter, which is drawn separately below.
        model.emitter.visible = false;
        model.root.render(poseStack, buffers.getBuffer(RenderTypes.entityCutout(texture)), light, OverlayTexture.NO_OVERLAY);
        // Must be restored before the emitter's own render below, which draws nothing while it is
        // hidden.
        model.emitter.visible = true;

        // Spooling up brightens the emitter and makes it pulse; idle it is grey, darker when unformed.
        int emitterColor;
        if (spool > 0.0F) {
            int c = (int) Mth.lerp(spool, 150, 255);
            // At full spool the alpha swings between 145 and 255, repeating about every 12.6
            // ticks.
            int a = (int) Mth.lerp(spool, 255, 200 + 55 * Mth.sin(time * 0.5F));
            emitterColor = ARGB.color(a, c, c, c);
        } else {
            int c = dish.isFormed() ? 150 : 70;
            emitterColor = ARGB.color(255, c, c, c);
        }

        // Move into the bowl's frame so the emitter can be rendered on its own.
        model.root.translateAndRotate(poseStack);
        model.yoke.translateAndRotate(poseStack);
        model.bowl.translateAndRotate(poseStack);
        // Full bright once spooled past 0.3.
        int glow = spool > 0.3F ? LightTexture.FULL_BRIGHT : light;
        model.emitter.render(poseStack, buffers.getBuffer(RenderTypes.entityTranslucentEmissive(texture)), glow, OverlayTexture.NO_OVERLAY, emitterColor);

        poseStack.popPose();
    }

    /** Texture for the tier; tiers past the last texture use the last one. */
    public static Identifier texture(QuarryTier tier) {
        return TEXTURES[Math.min(tier.ordinal(), TEXTURES.length - 1)];
    }

    /** Which cells of the 3x3 around the dish hold a structure port, row by row along Z. */
    private static boolean[] findPorts(SatelliteDishBlockEntity dish) {
        boolean[] ports = new boolean[9];
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Cell index is (dx+1) + (dz+1)×3: (-1,-1) is 0, the dish itself is 4 and (1,1) is
                // 8. Only the dish's own Y level is checked.
                ports[(dx + 1) + (dz + 1) * 3] = dish.getLevel().getBlockState(dish.getBlockPos().offset(dx, 0, dz))
                        .getBlock() instanceof StructurePortBlock;
            }
        }
        return ports;
    }

    /** The beam reaches well outside the block. */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 256;
    }

    /** Covers the dish and, when linked, the obelisk, so the beam is not culled. */
    @Override
    public AABB getRenderBoundingBox(SatelliteDishBlockEntity dish) {
        BlockPos pos = dish.getBlockPos();
        // Spans the 3x3 around the dish plus half a block, four blocks high.
        AABB column = new AABB(pos.getX() - 1.5, pos.getY(), pos.getZ() - 1.5, pos.getX() + 2.5, pos.getY() + 4, pos.getZ() + 2.5);
        BlockPos obelisk = dish.getObeliskPos();
        // The obelisk's block grows by 1 sideways and 2 up and down before merging, so the beam's
        // far end stays in the box.
        return obelisk == null ? column : column.minmax(new AABB(obelisk).inflate(1.0, 2.0, 1.0));
    }
}
