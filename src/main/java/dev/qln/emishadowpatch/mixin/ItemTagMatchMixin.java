/*
 * When memoizeItemTagMatching is on, answers Shadow Drop's item-or-tag match from ItemMatchCache
 * for the same stack and entry list and cancels the original; otherwise the original method runs.
 * With require = 0 the injection may apply to nothing without failing.
 */
package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.ItemMatchCache;

import java.util.List;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Memoises Shadow Drop's {@code shadowdrop$matchesItemOrTag} — see {@link ItemMatchCache}.
 */
@Mixin(value = ItemRenderer.class, remap = false, priority = 1500)
public abstract class ItemTagMatchMixin {

    @Inject(method = "shadowdrop$matchesItemOrTag", at = @At("HEAD"), cancellable = true, require = 0)
    private void emishadowpatch$memoizeItemTagMatch(ItemStack stack, List<String> entries, CallbackInfoReturnable<Boolean> cir) {
        // Read on every call, so switching the option off takes effect at once and falls back to
        // the uncached method.
        if (!EmiShadowPatchConfig.memoizeItemTagMatching) {
            return;
        }
        cir.setReturnValue(ItemMatchCache.matches(stack, entries));
    }
}
