package net.terrunic.shadowdrop.render;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.terrunic.shadowdrop.shader.ShadowDropShaders;

/** Stand-in for Shadow Drop's shadow render type: one per texture, drawn with its shadow shader. */
public final class ShadowRenderType {

    private static final Map<ResourceLocation, RenderType> BY_TEXTURE = new HashMap<>();

    public static RenderType get(ResourceLocation texture) {
        return BY_TEXTURE.computeIfAbsent(texture, location -> RenderType.m_173215_("shadowdrop_shadow",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(ShadowDropShaders::getShadowShader))
                .m_173290_(new RenderStateShard.TextureStateShard(location, false, false))
                .m_110691_(false)));
    }

    private ShadowRenderType() {}
}
