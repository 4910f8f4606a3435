package net.terrunic.shadowdrop.shader;

import net.minecraft.client.renderer.ShaderInstance;

/** Stand-in for Shadow Drop's shaders: the one its shadows are drawn with. */
public final class ShadowDropShaders {

    private static final ShaderInstance SHADOW = new ShaderInstance("shadowdrop:shadow");

    public static ShaderInstance getShadowShader() {
        return SHADOW;
    }

    private ShadowDropShaders() {}
}
