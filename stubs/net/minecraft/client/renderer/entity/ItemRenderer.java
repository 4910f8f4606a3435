package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.terrunic.shadowdrop.ShadowDropConfig;
import net.terrunic.shadowdrop.render.ShadowBufferSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's ItemRenderer: the baked model of each item, and render, which puts a
 * model's quads into the item layer. It also carries the members Shadow Drop's own mixin adds to
 * it (the {@code shadowdrop$} ones), Shadow Drop's shadow pass among them.
 */
public class ItemRenderer {

    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int NO_OVERLAY = 0xA0000;

    /** Shadow Drop: set while an item is rendered a second time as its shadow. */
    public static boolean shadowdrop$isRenderingShadow;

    /** Shadow Drop: the colour its pixel probe reads as a slot's background. */
    private static final int SHADOWDROP_SLOT_GREY = 0xFF8B8B8B;
    /** Shadow Drop: how far the shadow sits below and right of the item, in GUI pixels. */
    private static final float SHADOWDROP_OFFSET = 1.0F;

    private final Map<Item, BakedModel> models = new HashMap<>();
    private GuiGraphics shadowdrop$probedGraphics;

    public void setModel(Item item, BakedModel model) {
        models.put(item, model);
    }

    public BakedModel getModel(ItemStack stack) {
        return models.get(stack.m_41720_());
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int light, int overlay, BakedModel model) {
        poseStack.m_85836_();
        BakedModel posed = ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.ITEM);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        RandomSource random = RandomSource.m_216327_();
        for (Direction direction : Direction.values()) {
            random.m_188584_(42L);
            putQuads(consumer, matrix, normal, posed.m_213637_(null, direction, random), light, overlay);
        }
        random.m_188584_(42L);
        putQuads(consumer, matrix, normal, posed.m_213637_(null, null, random), light, overlay);
        poseStack.m_85849_();
    }

    private static void putQuads(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, List<BakedQuad> quads,
                                 int light, int overlay) {
        for (BakedQuad quad : quads) {
            int[] packed = quad.m_111303_();
            for (int corner = 0; corner < 4; corner++) {
                int base = corner * 8;
                consumer.m_252986_(matrix, Float.intBitsToFloat(packed[base]), Float.intBitsToFloat(packed[base + 1]),
                        Float.intBitsToFloat(packed[base + 2]))
                    .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(Float.intBitsToFloat(packed[base + 4]), Float.intBitsToFloat(packed[base + 5]))
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                    .m_5752_();
            }
        }
    }

    /** Shadow Drop's probe: the item sits in a slot when the slot grey was drawn at its origin. */
    public boolean shadowdrop$isInSlot(int x, int y, int z) {
        GuiGraphics graphics = shadowdrop$probedGraphics;
        return graphics != null && graphics.colorAt(x, y) == SHADOWDROP_SLOT_GREY;
    }

    /** Shadow Drop's lookup: item ids and {@code #namespace:path} tags, resolved on every call. */
    public boolean shadowdrop$matchesItemOrTag(ItemStack stack, List<String> entries) {
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        for (String entry : entries) {
            if (entry.startsWith("#")) {
                String[] parts = entry.substring(1).split(":");
                if (parts.length == 2 && stack.m_204117_(
                        TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(parts[0], parts[1])))) {
                    return true;
                }
            } else if (entry.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shadow Drop's shadow pass, run before a GUI item is drawn: no shadow for the transparent
     * list, a lighter one for the translucent list, cropped to the slot when the probe says the
     * item sits in one, and ended at once when drawn straight into the GUI's buffer source.
     */
    public void shadowdrop$renderShadow(GuiGraphics graphics, MultiBufferSource target, ItemStack stack,
                                        int x, int y, int z) {
        if (!ModList.get().isLoaded("shadowdrop")
                || shadowdrop$matchesItemOrTag(stack, ShadowDropConfig.transparentItems)) {
            return;
        }
        float alpha = ShadowDropConfig.alpha;
        if (shadowdrop$matchesItemOrTag(stack, ShadowDropConfig.translucentItems)) {
            alpha *= 0.5F;
        }
        shadowdrop$probedGraphics = graphics;
        boolean inSlot = shadowdrop$isInSlot(x, y, z);
        if (inSlot) {
            graphics.enableScissor(x, y, x + 16, y + 16);
        }
        ShadowBufferSource shadow = new ShadowBufferSource(target, ShadowDropConfig.red, ShadowDropConfig.green,
            ShadowDropConfig.blue, alpha);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + 8 + SHADOWDROP_OFFSET, y + 8 + SHADOWDROP_OFFSET, z + 149);
        pose.scale(16.0F, -16.0F, 16.0F);
        shadowdrop$isRenderingShadow = true;
        try {
            render(stack, ItemDisplayContext.GUI, false, pose, shadow, FULL_BRIGHT, NO_OVERLAY, getModel(stack));
        } finally {
            shadowdrop$isRenderingShadow = false;
            pose.m_85849_();
        }
        if (target == graphics.bufferSource()) {
            shadow.endShadowBatches(graphics.bufferSource());
        }
        if (inSlot) {
            graphics.disableScissor();
        }
    }
}
