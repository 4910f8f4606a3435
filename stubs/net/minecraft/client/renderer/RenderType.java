/*
 * Render types keep only a name and a buffer size, while Minecraft's also keep the vertex format,
 * the mode and the flags.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.world.inventory.InventoryMenu;

/** Stand-in for Minecraft's RenderType: a named render state that vertices are batched by. */
public class RenderType extends RenderStateShard {

    /** The layer GUI items are drawn in, on the block atlas. */
    public static final RenderType ITEM = m_173215_("item_entity_translucent_cull", DefaultVertexFormat.f_85812_,
        VertexFormat.Mode.QUADS, 256, true, true, CompositeState.m_110628_()
            .m_173290_(new TextureStateShard(InventoryMenu.f_39692_, false, false))
            .m_110685_(f_110139_)
            .m_110671_(f_110152_)
            .m_110677_(f_110154_)
            .m_110691_(true));

    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.bufferSize = bufferSize;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is dropped and no-op runnables are passed, so unlike Minecraft the
        // shards never take effect.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
            () -> { }, () -> { });
    }

    public int bufferSize() {
        return bufferSize;
    }

    /** The shards a render type is made of. */
    public static final class CompositeState {

        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        /** builder */
        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {

            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Each setter appends, so setting one kind twice keeps both shards, whereas
             * Minecraft's builder keeps only the last one.
             */
            private Builder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            /** setShaderState */
            public Builder m_173292_(ShaderStateShard shard) {
                return add(shard);
            }

            /** setTextureState */
            public Builder m_173290_(TextureStateShard shard) {
                return add(shard);
            }

            /** setTransparencyState */
            public Builder m_110685_(TransparencyStateShard shard) {
                return add(shard);
            }

            /** setLightmapState */
            public Builder m_110671_(LightmapStateShard shard) {
                return add(shard);
            }

            /** setOverlayState */
            public Builder m_110677_(OverlayStateShard shard) {
                return add(shard);
            }

            /** setDepthTestState */
            public Builder m_110663_(DepthTestStateShard shard) {
                return add(shard);
            }

            /** setCullState */
            public Builder m_110661_(CullStateShard shard) {
                return add(shard);
            }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
