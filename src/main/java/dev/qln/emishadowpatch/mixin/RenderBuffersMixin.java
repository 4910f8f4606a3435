package dev.qln.emishadowpatch.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.qln.emishadowpatch.EmiShadowPatch;
import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.ShadowLayerBuffer;
import dev.qln.emishadowpatch.ShadowSilhouetteRenderType;

import java.util.SortedMap;

import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.InventoryMenu;
import net.terrunic.shadowdrop.render.ShadowRenderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives Shadow Drop's shadow render type (and, if enabled, the shadow silhouette render type) its
 * own buffer in {@link RenderBuffers}, so shadow draws accumulate instead of being drawn one by
 * one. The outcome is reported to {@link ShadowLayerBuffer}.
 */
@Mixin(value = RenderBuffers.class, priority = 1500)
public abstract class RenderBuffersMixin {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    /** Initial size of each registered builder; the builder grows as needed. */
    private static final int SHADOW_BUILDER_INITIAL_BYTES = 1536;

    @Shadow
    @Final
    private SortedMap<RenderType, BufferBuilder> f_110093_;

    /**
     * Targets only the no-argument constructor, after the vanilla buffers are in the map.
     */
    @Inject(method = "<init>()V", at = @At("RETURN"))
    private void emishadowpatch$registerShadowLayer(CallbackInfo ci) {
        // The failure is reported with a reason even when disabled by config, so ShadowLayerBuffer
        // can say why no buffer exists.
        if (!EmiShadowPatchConfig.accumulateShadowDraws) {
            ShadowLayerBuffer.markFailed("disabled by config");
            return;
        }
        try {
            RenderType shadow = ShadowRenderType.get(InventoryMenu.f_39692_);
            // Map.put replaces any builder already keyed by this render type.
            f_110093_.put(shadow, new BufferBuilder(SHADOW_BUILDER_INITIAL_BYTES));
            if (EmiShadowPatchConfig.cacheShadowSilhouettes) {
                RenderType silhouette = ShadowSilhouetteRenderType.get();
                f_110093_.put(silhouette, new BufferBuilder(SHADOW_BUILDER_INITIAL_BYTES));
            }
            // Reached only after every put succeeded. The silhouette builder counts only when that
            // option is on.
            ShadowLayerBuffer.markRegistered(SHADOW_BUILDER_INITIAL_BYTES);
        } catch (Throwable t) {
            // For an exception without a message this reads, for example, "IllegalStateException:
            // null".
            ShadowLayerBuffer.markFailed(t.getClass().getSimpleName() + ": " + t.getMessage());
            // Not fatal: shadows keep costing one draw call each.
            LOG.warn("[EMI Shadow Patch] Could not give the shadow render type its own GUI buffer; shadows will keep costing one draw call each.", t);
        }
    }
}
