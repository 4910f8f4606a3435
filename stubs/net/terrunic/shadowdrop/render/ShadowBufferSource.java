package net.terrunic.shadowdrop.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Stand-in for Shadow Drop's ShadowBufferSource: whatever type is asked for, the vertices go into
 * the delegate's shadow type, in the shadow colour.
 */
public class ShadowBufferSource implements MultiBufferSource {

    private final MultiBufferSource delegate;
    private final float r;
    private final float g;
    private final float b;
    private final float a;

    public ShadowBufferSource(MultiBufferSource delegate, float r, float g, float b, float a) {
        this.delegate = delegate;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return new Tinted(delegate.m_6299_(ShadowRenderType.get(InventoryMenu.f_39692_)));
    }

    /** Draws the shadow batch on the given source now. */
    public void endShadowBatches(MultiBufferSource.BufferSource source) {
        source.endBatch(ShadowRenderType.get(InventoryMenu.f_39692_));
    }

    private final class Tinted implements VertexConsumer {

        private final VertexConsumer target;

        Tinted(VertexConsumer target) {
            this.target = target;
        }

        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            target.m_252986_(matrix, x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
            target.m_85950_(r, g, b, a);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            target.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            target.m_86008_(overlay);
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            target.m_85969_(light);
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
            target.m_252939_(normal, x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            target.m_5752_();
        }
    }
}
