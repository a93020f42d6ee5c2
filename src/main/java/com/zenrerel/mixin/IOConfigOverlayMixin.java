package com.zenrerel.mixin;

import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigSceneCamera;

import java.util.Comparator;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Widens the I/O config overlay's raycast range to ±256 and picks the hovered block by the
 * depth of the actual hit point along the camera's view direction.
 */
@Mixin(value = IOConfigOverlay.class, remap = false)
public abstract class IOConfigOverlayMixin {

    /**
     * Its view matrix supplies the direction used to order hovered blocks.
     */
    @Shadow @Final private IOConfigSceneCamera camera;

    /** Moves the ray's start from -1 to -256. */
    @ModifyConstant(method = "raycast", constant = @Constant(floatValue = -1.0F), require = 0)
    private float elq$rayStart(float start) {
        // Without an ordinal, every -1.0F float constant in raycast is replaced, not only the ray
        // start.
        return -256.0F;
    }

    /** Moves the ray's end from 3.5 to 256. */
    @ModifyConstant(method = "raycast", constant = @Constant(floatValue = 3.5F), require = 0)
    private float elq$rayEnd(float end) {
        // Every 3.5F float constant in raycast gets this value as well.
        return 256.0F;
    }

    /**
     * Replaces the hovered-block sort: instead of the original key, hits are ordered by the
     * world-space depth of the hit location along the camera's view direction.
     */
    @Redirect(method = "extractWidgetRenderState", require = 0,
            at = @At(value = "INVOKE", target = "Ljava/util/Comparator;comparingDouble(Ljava/util/function/ToDoubleFunction;)Ljava/util/Comparator;"))
    private Comparator<Map.Entry<BlockHitResult, BlockPos>> elq$frontMost(
            ToDoubleFunction<?> byDistanceToMiddle) {
        // Inverting the view matrix maps a view-space direction into world space. The camera
        // looks down -Z in view space, so dir points away from the viewer and nearer hits get
        // smaller keys. transformDirection ignores translation, so only the camera's rotation
        // matters. Normalizing keeps the sort keys in world units.
        Vector3f dir = new Matrix4f(this.camera.viewMatrix()).invert()
                .transformDirection(new Vector3f(0, 0, -1)).normalize();
        // The comparator key passed in is ignored. The returned comparator still feeds the
        // original sort, so only the key changes.
        return Comparator.comparingDouble(entry -> {
            Vec3 hit = entry.getKey().getLocation();
            // This is the hit point projected onto dir. For dir (0,0,1), hits at z=2 and z=5 give
            // keys 2 and 5. The camera position is left out because it would shift every key
            // equally and leave the order unchanged.
            return hit.x * dir.x + hit.y * dir.y + hit.z * dir.z;
        });
    }
}
