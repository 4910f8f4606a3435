package dev.qln.emishadowpatch;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.terrunic.shadowdrop.shader.ShadowDropShaders;

/**
 * RenderType for drawing baked silhouettes: shadowdrop's shadow shader, the silhouette mask
 * atlas as texture, and a strict less-than depth test.
 */
public class ShadowSilhouetteRenderType extends RenderType {

    /** The vertex format of silhouette quads. */
    public static final VertexFormat FORMAT = DefaultVertexFormat.f_85812_;

    /** Depth test that passes only for fragments strictly in front of the stored depth. */
    private static final RenderStateShard.DepthTestStateShard LESS_DEPTH_TEST =
        new RenderStateShard.DepthTestStateShard("<", 513); // GL_LESS

    /**
     * Built lazily on first get() and reused afterwards.
     */
    private static RenderType instance;

    private ShadowSilhouetteRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload,
                                       Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /** The shared instance, created on first use. */
    public static RenderType get() {
        if (instance == null) {
            // QUADS mode with a 1536-byte buffer; the silhouette quads are drawn with this state.
            instance = m_173215_("emi_shadow_patch_silhouette",
                FORMAT, VertexFormat.Mode.QUADS, 1536, true, true,
                RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(ShadowDropShaders::getShadowShader))
                    .m_173290_(new RenderStateShard.TextureStateShard(ShadowMaskAtlas.location(), false, false))
                    .m_110685_(f_110139_)
                    .m_110671_(f_110152_)
                    .m_110677_(f_110154_)
                    .m_110663_(LESS_DEPTH_TEST)
                    .m_110661_(f_110110_)
                    .m_110691_(true));
        }
        return instance;
    }
}
