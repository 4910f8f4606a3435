package dev.emi.emi.api.stack;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in for EMI's ItemEmiStack: one entry of the item list, drawn alone or into the batch. */
public class ItemEmiStack {

    private final ItemStack stack;
    /** Set once baking this stack into the batch has failed. */
    private boolean unbatchable;

    public ItemEmiStack(ItemStack stack) {
        this.stack = stack;
    }

    /**
     * EMI's own check, the long way on every call: a copy of the stack and its model resolved,
     * batchable only when plain, undamaged and exactly a SimpleBakedModel.
     */
    public boolean isUnbatchable() {
        if (unbatchable) {
            return true;
        }
        ItemStack copy = stack.copy();
        BakedModel model = Minecraft.m_91087_().getItemRenderer().getModel(copy);
        return copy.isEnchanted() || copy.isDamaged() || model.m_7521_() || model.getClass() != SimpleBakedModel.class;
    }

    public void render(GuiGraphics draw, int x, int y, float delta, int flags) {
        draw.renderItem(stack, x, y);
    }

    public void renderForBatch(MultiBufferSource vcp, GuiGraphics draw, int x, int y, int z, float delta) {
        ItemRenderer renderer = Minecraft.m_91087_().getItemRenderer();
        // Shadow Drop's mixin draws the shadow before the item.
        renderer.shadowdrop$renderShadow(draw, vcp, stack, x, y, z);
        PoseStack pose = draw.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + 8, y + 8, z + 150);
        pose.scale(16.0F, -16.0F, 16.0F);
        try {
            renderer.render(stack, ItemDisplayContext.GUI, false, pose, vcp, ItemRenderer.FULL_BRIGHT,
                ItemRenderer.NO_OVERLAY, renderer.getModel(stack));
        } catch (RuntimeException e) {
            unbatchable = true;
        } finally {
            pose.m_85849_();
        }
    }
}
