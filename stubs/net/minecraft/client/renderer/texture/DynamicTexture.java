package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory. */
public class DynamicTexture implements AutoCloseable {

    private NativeImage pixels;
    private boolean blur;
    private boolean mipmap;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** bind: with no GPU, only checks that the texture is still alive. */
    public void m_117966_() {
        if (pixels == null) {
            throw new IllegalStateException("Texture has been released");
        }
    }

    /** setFilter */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
