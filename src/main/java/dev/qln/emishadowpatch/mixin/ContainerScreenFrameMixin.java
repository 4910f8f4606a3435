package dev.qln.emishadowpatch.mixin;

import dev.qln.emishadowpatch.SlotOracle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seeds the slot oracle's per-frame origin set for container screens, which override
 * {@code render} and so are not covered by {@link ScreenFrameMixin}.
 */
@Mixin(value = AbstractContainerScreen.class, priority = 1500)
public abstract class ContainerScreenFrameMixin {

    /**
     * Runs at HEAD, so the origin set is seeded before any slot or item of this frame is drawn and
     * probed.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void emishadowpatch$seedSlotOrigins(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                                float partialTick, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a Screen at compile
        // time. ScreenFrameMixin skips container screens, so this is the only seeding they get.
        SlotOracle.beginScreenFrame((Screen) (Object) this);
    }
}
