package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.SlotOracle;

import net.minecraft.client.renderer.entity.ItemRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers Shadow Drop's {@code ItemRenderer.shadowdrop$isInSlot} probe from the per-screen set of
 * slot <em>origins</em> kept by {@link SlotOracle}, when slot detection is set to
 * {@code SLOT_LIST}.
 *
 * <p>{@code require = 0} makes the mix-in a silent no-op if the method is not present.</p>
 */
@Mixin(value = ItemRenderer.class, remap = false, priority = 1500)
public abstract class ItemRendererSlotProbeMixin {

    @Inject(method = "shadowdrop$isInSlot", at = @At("HEAD"), cancellable = true, require = 0)
    private void emishadowpatch$slotOracle(int x, int y, int z, CallbackInfoReturnable<Boolean> cir) {
        // In any other detection mode, Shadow Drop's own slot check runs unchanged.
        if (EmiShadowPatchConfig.slotDetection != EmiShadowPatchConfig.SlotDetection.SLOT_LIST) {
            return;
        }
        // Counted only for probes actually answered from the oracle.
        EmiShadowPatchStats.slotProbesServed.incrementAndGet();
        // Only exact slot origins match, so a position inside a slot but off its origin answers
        // false.
        cir.setReturnValue(SlotOracle.isSlotOrigin(x, y));
    }
}
