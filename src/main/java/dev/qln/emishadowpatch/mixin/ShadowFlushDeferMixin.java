package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.ScissorState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.terrunic.shadowdrop.render.ShadowBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips Shadow Drop's end-of-batch flush while shadow draws are being accumulated,
// unless a scissor is active.
@Mixin(value = ShadowBufferSource.class, remap = false, priority = 1500)
public abstract class ShadowFlushDeferMixin {

    /**
     * Cancelling at HEAD skips the whole flush for this call.
     */
    @Inject(method = "endShadowBatches", at = @At("HEAD"), cancellable = true, require = 0)
    private void emishadowpatch$deferShadowFlush(MultiBufferSource.BufferSource immediate, CallbackInfo ci) {
        // The flush is skipped only when accumulation is on and no scissor is active. Otherwise it
        // runs as usual, and the counter counts skipped flushes only.
        if (EmiShadowPatchConfig.accumulateShadowDraws && !ScissorState.isActive()) {
            EmiShadowPatchStats.shadowFlushesDeferred.incrementAndGet();
            ci.cancel(); // require = 0: the optimisation simply does nothing if this ever misses
        }
    }
}
