/*
 * Mirrors GuiGraphics scissor calls into ScissorState: each enable becomes a push and each disable
 * a pop, so ScissorState follows the scissor nesting.
 */
package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.ScissorState;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors every {@link GuiGraphics#enableScissor}/{@code disableScissor} call into
 * {@link ScissorState}.
 */
@Mixin(value = GuiGraphics.class, priority = 1500)
public abstract class GuiGraphicsScissorMixin {

    /**
     * Runs at HEAD and ignores the rectangle; only the nesting, not the clip area, reaches
     * ScissorState.
     */
    @Inject(method = "enableScissor", at = @At("HEAD"))
    private void emishadowpatch$pushScissor(int x1, int y1, int x2, int y2, CallbackInfo ci) {
        ScissorState.push();
    }

    @Inject(method = "disableScissor", at = @At("HEAD"))
    private void emishadowpatch$popScissor(CallbackInfo ci) {
        ScissorState.pop();
    }
}
