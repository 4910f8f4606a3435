package dev.qln.emishadowpatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.qln.emishadowpatch.EmiItemScope;
import dev.qln.emishadowpatch.EmiShadowPatch;
import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.ScissorState;
import dev.qln.emishadowpatch.ShadowMaskAtlas;
import dev.qln.emishadowpatch.ShadowPassState;
import dev.qln.emishadowpatch.ShadowSilhouetteBaker;
import dev.qln.emishadowpatch.ShadowSilhouetteCache;
import dev.qln.emishadowpatch.ShadowSilhouetteRenderType;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraftforge.client.ForgeHooksClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While EMI draws items during Shadow Drop's shadow pass, replaces an item's shadow with a
 * single quad textured from a cached silhouette mask, once that mask is cached and uploaded.
 * See {@link ShadowPassState} for the pass state used here.
 */
@Mixin(value = ItemRenderer.class, priority = 1600)
public abstract class ShadowSilhouetteMixin {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    /** Marker that this hook is attached to {@code ItemRenderer}. */
    @Unique
    private static boolean emishadowpatch$silhouetteHookAttached = true;

    /** Stop logging silhouette descriptions after this many. */
    private static final int MAX_DUMPS = 12;

    // Access to Shadow Drop's shadow-render flag, resolved once: VarHandle first, then a plain
    // Field, otherwise off. When neither works the cache stays out of the way.
    private static VarHandle renderingShadowHandle;
    private static Field renderingShadowField;
    private static boolean shadowFieldResolved = false;
    private static int dumps = 0;

    /**
     * Runs at HEAD of the full render overload. Every return without cancel lets the normal
     * render, and Shadow Drop's shadow with it, go ahead.
     */
    @Inject(method = "render(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/resources/model/BakedModel;)V", at = @At("HEAD"), cancellable = true)
    private void emishadowpatch$replaceShadowWithSilhouette(ItemStack stack, ItemDisplayContext displayContext,
            boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay,
            BakedModel model, CallbackInfo ci) {
        // Outside an EMI item scope or outside the shadow pass, nothing is counted, dumped or
        // replaced.
        if (!EmiItemScope.isActive() || !isShadowPass()) {
            return;
        }
        // This is read before maybeDump and get, which both call get. A model missing from the
        // cache when this draw starts is left to Shadow Drop this time, even if get then returns
        // an entry.
        boolean wasCached = ShadowSilhouetteCache.contains(model);
        maybeDump(stack, model);
        if (!EmiShadowPatchConfig.cacheShadowSilhouettes) {
            return; // silhouettes disabled: dumps still run, shadow rendering untouched
        }
        // Counted once per draw, not once per item, since every shadow-pass draw of such an item
        // reaches this.
        if (requiresOriginalShadow(stack)) {
            // Items that place block entities keep Shadow Drop's own shadow.
            EmiShadowPatchStats.shadowMasksRejected.incrementAndGet();
            return;
        }
        if (ScissorState.isActive()) {
            return; // scissored draws are left to Shadow Drop
        }
        ShadowSilhouetteCache.Entry entry = ShadowSilhouetteCache.get(model);
        // The entry is null for models that maybeDump reports as not cacheable.
        if (!wasCached || entry == null || !ShadowMaskAtlas.isCellUploaded(entry.cell())) {
            // Not cached before this draw, or its mask cell is not on the GPU yet:
            // Shadow Drop draws this one.
            return;
        }
        MultiBufferSource delegate = ShadowPassState.delegate();
        // Without a delegate there is nowhere to send the quad, so Shadow Drop draws this item.
        if (delegate == null) {
            return;
        }
        try {
            // cancel is reached only after emit returns. Any throw skips it, and the normal render
            // runs for this item.
            emit(delegate, entry, poseStack, model, displayContext, leftHand, light, overlay);
            EmiShadowPatchStats.shadowsReplacedBySilhouette.incrementAndGet();
            ci.cancel();
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not draw a cached shadow silhouette; falling back for this item.", t);
        }
    }

    /**
     * One quad, textured with the item's mask cell and coloured with the current shadow pass
     * colour. Applies the display transform, then translates by -0.5.
     */
    private static void emit(MultiBufferSource delegate, ShadowSilhouetteCache.Entry entry, PoseStack poseStack,
            BakedModel model, ItemDisplayContext displayContext, boolean leftHand, int light, int overlay) {
        int cell = entry.cell();
        float[] quad = entry.silhouette().modelQuad();
        float u0 = ShadowMaskAtlas.u0(cell);
        float v0 = ShadowMaskAtlas.v0(cell);
        float u1 = ShadowMaskAtlas.u1(cell);
        float v1 = ShadowMaskAtlas.v1(cell);

        // Vertices go to the shadow pass delegate, not to the bufferSource this render call was
        // given.
        VertexConsumer consumer = delegate.m_6299_(ShadowSilhouetteRenderType.get());
        // The colour is read once and shared by all four corners.
        float r = ShadowPassState.red();
        float g = ShadowPassState.green();
        float b = ShadowPassState.blue();
        float a = ShadowPassState.alpha();
        // This push is paired with the pop in finally, so the caller's pose stack stays balanced
        // even if the transform throws.
        poseStack.m_85836_();
        try {
            ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
            // Shifts model coordinates by half a block, so a quad corner at (0.5, 0.5, 0.5) lands
            // on the transformed origin.
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Matrix3f normal = poseStack.m_85850_().m_252943_();
            // Corners 0..3 in order around the quad.
            vertex(consumer, matrix, normal, quad, 0, u0, v0, r, g, b, a, light, overlay);
            // UVs follow the corners: 0 gets (u0, v0), 1 gets (u1, v0), 2 gets (u1, v1) and 3 gets
            // (u0, v1). The corner order in modelQuad therefore sets the mask's orientation.
            vertex(consumer, matrix, normal, quad, 1, u1, v0, r, g, b, a, light, overlay);
            vertex(consumer, matrix, normal, quad, 2, u1, v1, r, g, b, a, light, overlay);
            vertex(consumer, matrix, normal, quad, 3, u0, v1, r, g, b, a, light, overlay);
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Writes one corner with a fixed +Z normal, turned by the pose's normal matrix.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float[] quad, int corner,
            float u, float v, float r, float g, float b, float a, int light, int overlay) {
        // modelQuad holds 3 floats per corner. Corner 2 reads indices 6, 7 and 8, so the array
        // needs at least 12 entries.
        int base = corner * 3;
        consumer.m_252986_(matrix, quad[base], quad[base + 1], quad[base + 2])
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    private static void maybeDump(ItemStack stack, BakedModel model) {
        // Only models not yet in the cache are logged, at most MAX_DUMPS (12) times. The count
        // never resets, so models after that are never described.
        if (!EmiShadowPatchConfig.debugShadowMasks || dumps >= MAX_DUMPS || ShadowSilhouetteCache.contains(model)) {
            return;
        }
        ShadowSilhouetteCache.Entry entry = ShadowSilhouetteCache.get(model);
        dumps++;
        LOG.info("[EMI Shadow Patch] silhouette for {} ({}):{}",
                stack.m_41720_(),
                model.getClass().getSimpleName(),
                entry == null ? " (not cacheable)" : ShadowSilhouetteBaker.describe(entry.silhouette()));
    }

    // Block items whose block is an EntityBlock keep their original shadow.
    private static boolean requiresOriginalShadow(ItemStack stack) {
        // True only for a BlockItem whose block is an EntityBlock. All other items, including
        // non-block items, can get a silhouette.
        return stack.m_41720_() instanceof BlockItem blockItem
                && blockItem.m_40614_() instanceof EntityBlock;
    }

    private static boolean isShadowPass() {
        // The flag is set before trying, so a failed lookup is not retried on every draw.
        if (!shadowFieldResolved) {
            shadowFieldResolved = true;
            try {
                // Looks up a static boolean named shadowdrop$isRenderingShadow on ItemRenderer.
                // privateLookupIn gives access even if the field is private.
                renderingShadowHandle = MethodHandles.privateLookupIn(ItemRenderer.class, MethodHandles.lookup())
                        .findStaticVarHandle(ItemRenderer.class, "shadowdrop$isRenderingShadow", boolean.class);
            } catch (Throwable t) {
                try {
                    // Reached only if the VarHandle lookup threw.
                    renderingShadowField = ItemRenderer.class.getDeclaredField("shadowdrop$isRenderingShadow");
                    renderingShadowField.setAccessible(true);
                } catch (Throwable fallback) {
                    // Our cache stays out of the way; Shadow Drop's own rendering is untouched.
                    renderingShadowField = null;
                    LOG.info("[EMI Shadow Patch] Shadow Drop's shadow-render flag was not found, so the silhouette cache cannot engage; its own rendering is used instead.");
                }
            }
        }
        VarHandle handle = renderingShadowHandle;
        if (handle != null) {
            try {
                return (boolean) handle.get();
            } catch (Throwable t) {
                renderingShadowHandle = null; // then the Field (or off) is used below
            }
        }
        Field field = renderingShadowField;
        if (field != null) {
            try {
                // The receiver is null because the field is static.
                return field.getBoolean(null);
            } catch (Throwable t) {
                // After one read failure the flag stays off for the rest of the run, so no later
                // draw counts as the shadow pass.
                renderingShadowField = null;
                return false;
            }
        }
        // With neither a handle nor a field, every draw counts as outside the shadow pass.
        return false;
    }

}
