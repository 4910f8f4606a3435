/*
 * Shards here hold only a name, while Minecraft's also set up and clear GL state, so none of these
 * ever changes rendering.
 */
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's RenderStateShard: one named piece of render state. */
public abstract class RenderStateShard {

    /** TRANSLUCENT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /** LIGHTMAP */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard("lightmap");
    /** OVERLAY */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard("overlay");
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name) {
            super(name);
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(String name) {
            super(name);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) {
            super("depth_test[" + name + "]");
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // The shader supplier is called as soon as the shard is built, unlike Minecraft, which
            // calls it only when the state is set up.
            super("shader[" + shader.get() + "]");
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
        }
    }
}
