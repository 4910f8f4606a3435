package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GuiGraphics, one per frame: the pose, filled rectangles and text
 * recorded as drawn, scissors, items through the item renderer, and flush ending the batch.
 */
public class GuiGraphics {

    private record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<Fill> fills = new ArrayList<>();
    private final List<String> text = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    /** drawString */
    public int m_280056_(Font font, String line, int x, int y, int color, boolean dropShadow) {
        text.add(line);
        return x + font.m_92895_(line);
    }

    /** flush */
    public void m_280262_() {
        bufferSource.endBatch();
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // As vanilla: what was drawn before the scissor is flushed outside it.
        m_280262_();
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        m_280262_();
        scissors.pop();
    }

    public void renderItem(ItemStack stack, int x, int y) {
        ItemRenderer renderer = minecraft.getItemRenderer();
        // Shadow Drop's mixin draws the shadow before the item.
        renderer.shadowdrop$renderShadow(this, bufferSource, stack, x, y, 0);
        pose.m_85836_();
        pose.m_252880_(x + 8, y + 8, 150);
        pose.scale(16.0F, -16.0F, 16.0F);
        renderer.render(stack, ItemDisplayContext.GUI, false, pose, bufferSource, ItemRenderer.FULL_BRIGHT,
            ItemRenderer.NO_OVERLAY, renderer.getModel(stack));
        pose.m_85849_();
    }

    /** The colour last filled at this pixel, 0 where nothing was. */
    public int colorAt(int x, int y) {
        for (int i = fills.size() - 1; i >= 0; i--) {
            Fill fill = fills.get(i);
            if (x >= fill.x1() && x < fill.x2() && y >= fill.y1() && y < fill.y2()) {
                return fill.color();
            }
        }
        return 0;
    }

    /** The lines of text drawn, in order. */
    public List<String> text() {
        return text;
    }
}
