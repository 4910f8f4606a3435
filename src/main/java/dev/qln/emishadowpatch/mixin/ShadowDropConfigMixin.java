/*
 * Empties ItemMatchCache at the start of each Shadow Drop config save, so cached item-or-tag
 * answers built from the old entry lists are not reused after the config changes.
 */
package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.ItemMatchCache;

import net.terrunic.shadowdrop.ShadowDropConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the item-tag cache {@link ItemTagMatchMixin} uses whenever Shadow Drop's config is saved.
 */
@Mixin(value = ShadowDropConfig.class, remap = false, priority = 1500)
public abstract class ShadowDropConfigMixin {

    /**
     * The target is static, so the handler is static too.
     */
    @Inject(method = "save", at = @At("HEAD"), require = 0)
    private static void emishadowpatch$clearItemMatchCache(CallbackInfo ci) {
        ItemMatchCache.clear();
    }
}
