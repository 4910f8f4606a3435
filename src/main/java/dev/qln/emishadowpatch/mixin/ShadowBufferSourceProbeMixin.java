package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.ShadowPassState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.terrunic.shadowdrop.render.ShadowBufferSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A thin probe on Shadow Drop's {@code ShadowBufferSource}: it hands each shadow pass to
 * {@link ShadowPassState} and counts shadow passes and unbatched shadow flushes.
 */
@Mixin(value = ShadowBufferSource.class, remap = false, priority = 1500)
public abstract class ShadowBufferSourceProbeMixin {

    /**
     * The values are read from the stored fields rather than from the constructor arguments, so
     * whatever the constructor finally stored is what gets captured.
     */
    @Shadow @Final private MultiBufferSource delegate;
    @Shadow @Final private float r;
    @Shadow @Final private float g;
    @Shadow @Final private float b;
    @Shadow @Final private float a;

    /**
     * Hands the shadow pass's delegate and colour to {@link ShadowPassState} once the source has
     * been constructed.
     */
    @Inject(method = "<init>", at = @At("RETURN"), require = 0)
    private void emishadowpatch$captureShadowPass(MultiBufferSource source, float r, float g, float b, float a, CallbackInfo ci) {
        // Every constructed source counts as one shadow pass, whether or not its draws are later
        // batched.
        ShadowPassState.capture(delegate, this.r, this.g, this.b, this.a);
        EmiShadowPatchStats.shadowPasses.incrementAndGet();
    }

    /** Counts a shadow flush that was not batched. */
    @Inject(method = "endShadowBatches", at = @At("HEAD"), require = 0)
    private void emishadowpatch$countUnbatchedFlush(MultiBufferSource.BufferSource immediate, CallbackInfo ci) {
        // At HEAD, so each call is counted, even one that exits early.
        EmiShadowPatchStats.unbatchedShadowPasses.incrementAndGet();
    }
}
