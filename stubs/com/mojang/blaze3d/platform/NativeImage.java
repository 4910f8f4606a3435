/*
 * Pixels live in a Java array, not in native memory as in Minecraft's NativeImage, so format and
 * calloc are ignored and every new image starts zeroed.
 */
package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's NativeImage: pixels in memory, one ABGR int each. */
public class NativeImage implements AutoCloseable {

    public enum Format {
        RGBA
    }

    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA; the colour is ABGR */
    public void m_84988_(int x, int y, int abgr) {
        checkAllocated();
        checkBounds(x, y, 1, 1);
        pixels[y * width + x] = abgr;
    }

    /** upload: with no GPU, only checks that the region is inside the image. */
    public void m_85013_(int level, int x, int y, int skipX, int skipY, int regionWidth, int regionHeight,
                         boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        checkAllocated();
        checkBounds(skipX, skipY, regionWidth, regionHeight);
        if (autoClose) {
            close();
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    private void checkAllocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    private void checkBounds(int x, int y, int regionWidth, int regionHeight) {
        if (x < 0 || y < 0 || x + regionWidth > width || y + regionHeight > height) {
            throw new IllegalArgumentException("Out of bounds: " + x + ", " + y + " (" + width + "x" + height + ")");
        }
    }
}
