package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.DebugOverlay;
import dev.qln.emishadowpatch.HookSelfCheck;
import dev.qln.emishadowpatch.ShadowMaskAtlas;
import dev.qln.emishadowpatch.SlotOracle;
import dev.qln.emishadowpatch.StatsLogger;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets every screen's render pass: at the start it readies the shadow mask atlas, runs the
 * hook self-check once and begins the {@link SlotOracle} frame; at the end it draws the debug
 * overlay and ticks the stats logger.
 *
 * <p>{@link AbstractContainerScreen} overrides {@code render}, so the slot oracle frame of
 * container screens is begun by {@link ContainerScreenFrameMixin} instead.</p>
 */
@Mixin(value = Screen.class, priority = 1500)
public abstract class ScreenFrameMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void emishadowpatch$beginScreenFrame(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                                float partialTick, CallbackInfo ci) {
        // Done before the screen draws anything, so items drawn this frame find the atlas ready.
        ShadowMaskAtlas.ensureReady();
        HookSelfCheck.runOnce();
        Screen screen = (Screen) (Object) this;
        // Container screens may still reach this hook through their super call. Skipping them here
        // keeps their frame from being begun twice.
        if (!(screen instanceof AbstractContainerScreen)) {
            SlotOracle.beginScreenFrame(screen);
        }
    }

    /**
     * TAIL draws the overlay after the screen's own content, so it sits on top.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void emishadowpatch$endScreenFrame(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                               float partialTick, CallbackInfo ci) {
        DebugOverlay.renderIfEnabled(guiGraphics);
        // Ticked once per screen frame, so it is not ticked when no screen is rendering.
        StatsLogger.tick();
    }
}
