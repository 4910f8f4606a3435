package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * As vanilla's: a type with a fixed buffer collects into it until {@link #endBatch()}; every
     * other type shares one builder, which is drawn as soon as a different type asks for a buffer.
     */
    class BufferSource implements MultiBufferSource {

        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        protected RenderType lastState;

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            if (lastState != type) {
                if (lastState != null && !fixedBuffers.containsKey(lastState)) {
                    endBatch(lastState);
                }
                lastState = type;
            }
            return fixedBuffers.getOrDefault(type, builder);
        }

        public void endBatch() {
            if (lastState != null && !fixedBuffers.containsKey(lastState)) {
                endBatch(lastState);
            }
            for (RenderType type : fixedBuffers.keySet()) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType type) {
            BufferBuilder target = fixedBuffers.getOrDefault(type, builder);
            boolean current = type == lastState;
            if (!current && target == builder) {
                return;
            }
            BufferUploader.draw(type, target);
            target.clear();
            if (current) {
                lastState = null;
            }
        }
    }
}
