/*
 * Tests the I/O config overlay mixin by calling its private handlers through reflection on an
 * anonymous instance, since nothing applies the mixin here. A camera turned to set angles is first
 * placed in the mixin's camera field, which gives the view that the depth order follows. The ray
 * bounds come back widened to fixed values, and the returned comparator sorts hits nearest first.
 */
package com.zenrerel.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigSceneCamera;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Mixins are not applied here, so the overlay's handlers are asked of the mixin directly. */
class IOConfigOverlayMixinTest {
    /**
     * Finds the declared handler by its name and single parameter type and casts the result to
     * whatever the caller expects, so a wrong type fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T invoke(Object target, String name, Class<?> parameter, Object argument) throws Exception {
        var method = IOConfigOverlayMixin.class.getDeclaredMethod(name, parameter);
        method.setAccessible(true);
        return (T) method.invoke(target, argument);
    }

    @Test
    void widensTheRayAndSortsHitsByDepthAlongTheView() throws Exception {
        try (var in = getClass().getResourceAsStream("/ender_laser_quarry.mixins.json")) {
            var config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(config.getAsJsonArray("client").toString().contains("\"IOConfigOverlayMixin\""));
        }
        var mixin = new IOConfigOverlayMixin() { };
        // Turned by -45 and -30 degrees, converted to the radians that rotate takes.
        var camera = new IOConfigSceneCamera();
        camera.rotate((float) -Math.toRadians(45), (float) -Math.toRadians(30));
        var field = IOConfigOverlayMixin.class.getDeclaredField("camera");
        field.setAccessible(true);
        field.set(mixin, camera);
        // A start of -1 gives -256 and an end of 3.5 gives 256, so the asserts fix the widened
        // bounds for these inputs.
        assertEquals(-256f, (float) invoke(mixin, "elq$rayStart", float.class, -1f));
        assertEquals(256f, (float) invoke(mixin, "elq$rayEnd", float.class, 3.5f));

        // Looking down -z, the hit at the larger z is nearer and comes first whatever the original key says.
        Comparator<Map.Entry<BlockHitResult, BlockPos>> order = invoke(mixin, "elq$frontMost",
                java.util.function.ToDoubleFunction.class, (java.util.function.ToDoubleFunction<Object>) e -> 0);
        BlockPos far = new BlockPos(9, 9, 2);
        BlockPos near = new BlockPos(0, 0, 5);
        // The far hit is listed first, so the sort must swap the two for the assert to pass.
        List<Map.Entry<BlockHitResult, BlockPos>> hits = new ArrayList<>(List.of(
                Map.entry(new BlockHitResult(Vec3.atCenterOf(far), Direction.NORTH, far, false), far),
                Map.entry(new BlockHitResult(Vec3.atCenterOf(near), Direction.NORTH, near, false), near)));
        hits.sort(order);
        assertEquals(near, hits.getFirst().getValue());
    }
}
