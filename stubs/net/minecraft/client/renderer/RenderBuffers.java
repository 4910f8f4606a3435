package net.minecraft.client.renderer;

import java.util.SortedMap;

import com.mojang.blaze3d.vertex.BufferBuilder;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

/** Stand-in for Minecraft's RenderBuffers: the fixed buffers of the item layers and the GUI's buffer source. */
public class RenderBuffers {

    /** fixedBuffers */
    private final SortedMap<RenderType, BufferBuilder> f_110093_ = new Object2ObjectLinkedOpenHashMap<>();
    private final MultiBufferSource.BufferSource bufferSource;

    public RenderBuffers() {
        f_110093_.put(RenderType.ITEM, new BufferBuilder(RenderType.ITEM.bufferSize()));
        bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), f_110093_);
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
