/*
 * Checks that the shadow quads of several GUI items are gathered into one draw call and that
 * turning accumulateShadowDraws off gives one call per item. A further test checks that a shadow
 * drawn while a scissor is enabled is drawn at once. BufferUploader counts draw calls per
 * RenderType, and only the SHADOW type is checked.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.terrunic.shadowdrop.render.ShadowRenderType;

import org.junit.jupiter.api.Test;

/** Shadow draws accumulated into one call, except under a scissor. */
class ShadowAccumulationTest {

    /**
     * The shadow render type for InventoryMenu.f_39692_; every assertion counts draw calls of this
     * type.
     */
    private static final RenderType SHADOW = ShadowRenderType.get(InventoryMenu.f_39692_);

    /** Draws a row of items away from any slot on fresh GUI buffers; returns the shadow draw calls. */
    private static int shadowDrawCalls(int items) throws Exception {
        GuiGraphics gui = new GuiGraphics(TestClient.get(), new RenderBuffers().bufferSource());
        BufferUploader.resetCounts();
        for (int i = 0; i < items; i++) {
            // Items 18 pixels apart in one row at y 2, placed away from slots so each one gets a
            // shadow.
            gui.renderItem(new ItemStack(Main.item("diamond")), 2 + i * 18, 2);
        }
        // Ends drawing on gui; the accumulated shadows are drawn here, so counting before this
        // call would miss them.
        gui.m_280262_();
        return BufferUploader.drawCalls(SHADOW);
    }

    @Test
    void aRowOfShadowsIsOneDrawCallWithAccumulationAndOneEachWithout() throws Exception {
        assertEquals(1, shadowDrawCalls(6));
        EmiShadowPatchConfig.accumulateShadowDraws = false;
        try {
            assertEquals(6, shadowDrawCalls(6));
            assertEquals("disabled by config", ShadowLayerBuffer.detail());
        } finally {
            EmiShadowPatchConfig.accumulateShadowDraws = true;
            new RenderBuffers();
        }
    }

    @Test
    void aShadowDrawnUnderAScissorIsFlushedAtOnce() throws Exception {
        GuiGraphics gui = new GuiGraphics(TestClient.get(), new RenderBuffers().bufferSource());
        gui.enableScissor(0, 0, 100, 100);
        BufferUploader.resetCounts();
        // No flush of gui happens before the count, so the single shadow call came from the item's
        // own draw under the scissor.
        gui.renderItem(new ItemStack(Main.item("diamond")), 2, 2);
        assertEquals(1, BufferUploader.drawCalls(SHADOW));
        gui.disableScissor();
    }
}
