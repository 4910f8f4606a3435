/*
 * Brackets each ItemEmiStack draw, batched or direct, with EmiItemScope.enter at the method head
 * and EmiItemScope.exit at its return, so code that runs inside either call can tell it is drawing
 * an EMI item. Both paths call the same two EmiItemScope methods.
 */
package dev.qln.emishadowpatch.mixin;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.qln.emishadowpatch.EmiItemScope;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the dynamic extent of {@code ItemEmiStack.render} / {@code renderForBatch} through
 * {@link EmiItemScope}.
 */
@Mixin(value = ItemEmiStack.class, remap = false, priority = 1500)
public abstract class EmiItemScopeMixin {

    @Unique
    private boolean emishadowpatch$scopeAttached;

    /**
     * Batch path, where EMI bakes the item into its batch; paired with the RETURN hook below, so
     * each normal return exits the scope that this entered.
     */
    @Inject(method = "renderForBatch", at = @At("HEAD"))
    private void emishadowpatch$enterBatchScope(MultiBufferSource vcp, GuiGraphics draw, int x, int y, int z, float delta, CallbackInfo ci) {
        EmiItemScope.enter();
    }

    @Inject(method = "renderForBatch", at = @At("RETURN"))
    private void emishadowpatch$exitBatchScope(MultiBufferSource vcp, GuiGraphics draw, int x, int y, int z, float delta, CallbackInfo ci) {
        EmiItemScope.exit();
    }

    /**
     * The direct draw path gets the same pairing, and EmiItemScope is not told which of the two
     * paths entered it.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void emishadowpatch$enterScope(GuiGraphics draw, int x, int y, float delta, int flags, CallbackInfo ci) {
        EmiItemScope.enter();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void emishadowpatch$exitScope(GuiGraphics draw, int x, int y, float delta, int flags, CallbackInfo ci) {
        EmiItemScope.exit();
    }
}
