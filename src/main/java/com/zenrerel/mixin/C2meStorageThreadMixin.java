package com.zenrerel.mixin;

import com.zenrerel.content.asteroid.sampling.SamplingDimensions;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.chunk.storage.RegionStorageInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sampling dimensions are never read from or written to disk: when C2ME handles chunk I/O,
 * its storage thread answers reads and writes for sampling levels with an empty result.
 * <p>
 * C2ME is optional, so the mixin is {@link Pseudo} and the injectors use {@code require = 0}.
 */
@Pseudo
@Mixin(targets = "com.ishland.c2me.rewrites.chunkio.common.C2MEStorageThread", remap = false)
public abstract class C2meStorageThreadMixin {

    /**
     * The dimension of this storage key decides whether a request belongs to a sampling level.
     */
    @Shadow public abstract RegionStorageInfo getStorageKey();

    @Inject(method = "getChunkData", at = @At("HEAD"), cancellable = true, require = 0)
    private void elq$skipSamplingRead(CallbackInfoReturnable<CompletableFuture<?>> cir) {
        // A future already completed with null answers the read at once, and the original method
        // body is skipped.
        if (SamplingDimensions.isSampling(this.getStorageKey().dimension())) {
            cir.setReturnValue(CompletableFuture.completedFuture(null));
        }
    }

    /**
     * The pattern "setChunkData*" matches every overload whose name starts with setChunkData. With
     * require = 0, a missing target is skipped rather than failing the game.
     */
    @Inject(method = {"setChunkData*", "setChunkDataRaw"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void elq$skipSamplingWrite(CallbackInfoReturnable<CompletableFuture<?>> cir) {
        if (SamplingDimensions.isSampling(this.getStorageKey().dimension())) {
            // Callers waiting on the write still see it complete, although nothing was stored.
            cir.setReturnValue(CompletableFuture.completedFuture(null));
        }
    }
}
