/*
 * Checks the storage-thread mixin without the mod it targets. The mixin config must list it among
 * the common mixins. Each of its two handlers is then called by reflection on an instance that
 * reports a chosen dimension. For the sampling End level a handler must cancel with a finished
 * future that holds null, and it must leave the vanilla End alone.
 */
package com.zenrerel.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.zenrerel.content.asteroid.sampling.SamplingDimensions;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.junit.jupiter.api.Test;

/** C2ME cannot run here, so its storage thread's answers for each level are asked of the mixin directly. */
class C2meStorageThreadMixinTest {
    /**
     * An anonymous subclass supplies the storage key that the handler reads, with only the
     * dimension varying. The handler is private, so it is made accessible, called with a
     * cancellable callback, and that callback is returned for inspection.
     */
    private static CallbackInfoReturnable<CompletableFuture<?>> call(String handler, ResourceKey<Level> dimension) throws Exception {
        var mixin = new C2meStorageThreadMixin() {
            @Override
            public RegionStorageInfo getStorageKey() {
                return new RegionStorageInfo("world", dimension, "chunk");
            }
        };
        var method = C2meStorageThreadMixin.class.getDeclaredMethod(handler, CallbackInfoReturnable.class);
        method.setAccessible(true);
        var info = new CallbackInfoReturnable<CompletableFuture<?>>(handler, true);
        method.invoke(mixin, info);
        return info;
    }

    @Test
    void samplingLevelsNeverReadOrWriteChunks() throws Exception {
        // The mixin is never applied here, so its config entry is the only sign that it would
        // load.
        try (var in = getClass().getResourceAsStream("/ender_laser_quarry.mixins.json")) {
            var config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(config.getAsJsonArray("mixins").toString().contains("\"C2meStorageThreadMixin\""));
        }
        // Reads and writes are held to the same rule.
        for (String handler : new String[] {"elq$skipSamplingRead", "elq$skipSamplingWrite"}) {
            var sampling = call(handler, SamplingDimensions.END);
            assertTrue(sampling.isCancelled());
            // The future is already complete, so a caller waiting on it does not block.
            assertTrue(sampling.getReturnValue().isDone());
            assertNull(sampling.getReturnValue().join());
            assertFalse(call(handler, Level.END).isCancelled());
        }
    }
}
