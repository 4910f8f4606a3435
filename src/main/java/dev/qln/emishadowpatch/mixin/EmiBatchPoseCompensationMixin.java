package dev.qln.emishadowpatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.GuiAnimationProbe;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compensates the GUI animation's pose displacement while EMI bakes an item into its batch.
 *
 * <p>Only active when re-batching during GUI animations is enabled and the animation transform
 * is currently applied. The pose pushed at HEAD is popped again at RETURN.</p>
 */
@Mixin(value = ItemEmiStack.class, remap = false, priority = 1500)
public abstract class EmiBatchPoseCompensationMixin {

    /**
     * Set only by the HEAD hook when it actually applied an offset, so RETURN undoes exactly what
     * HEAD did.
     */
    @Unique
    private boolean emishadowpatch$poseCompensationAttached;

    /**
     * Both checks run per call. Either one failing leaves the batched geometry at its
     * uncompensated position.
     */
    @Inject(method = "renderForBatch", at = @At("HEAD"))
    private void emishadowpatch$preNegateAnimationOffset(MultiBufferSource vcp, GuiGraphics draw, int x, int y, int z, float delta, CallbackInfo ci) {
        if (!EmiShadowPatchConfig.reBatchDuringGuiAnimations) {
            return;
        }
        if (!GuiAnimationProbe.isTransformApplied()) {
            return;
        }
        // The displacement is sampled once per bake, so a rebake in a later frame picks up the new
        // value.
        float displacement = GuiAnimationProbe.currentDisplacement();
        PoseStack pose = draw.m_280168_();
        // This call is paired with the one at RETURN. The flag below is what links the two.
        pose.m_85836_();
        // Offset the baked geometry vertically by twice the current animation displacement.
        pose.m_252880_(0.0f, 2.0f * displacement, 0.0f);
        // The config or the probe may change between HEAD and RETURN, so RETURN tests this flag
        // and not those conditions.
        emishadowpatch$poseCompensationAttached = true;
        EmiShadowPatchStats.animationOffsetsCompensated.incrementAndGet();
    }

    @Inject(method = "renderForBatch", at = @At("RETURN"))
    private void emishadowpatch$undoCompensation(MultiBufferSource vcp, GuiGraphics draw, int x, int y, int z, float delta, CallbackInfo ci) {
        // The flag is cleared before the pose is restored, so a nested or repeated RETURN never
        // restores twice.
        if (emishadowpatch$poseCompensationAttached) {
            emishadowpatch$poseCompensationAttached = false;
            draw.m_280168_().m_85849_();
        }
    }
}
