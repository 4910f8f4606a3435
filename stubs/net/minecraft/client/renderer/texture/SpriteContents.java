package net.minecraft.client.renderer.texture;

import java.util.stream.IntStream;

/** Stand-in for Minecraft's SpriteContents: a sprite's size and its frames of ABGR pixels. */
public class SpriteContents {

    private final int width;
    private final int height;
    private final int[][] frames;

    public SpriteContents(int width, int height, int[]... frames) {
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    /** width */
    public int m_246492_() {
        return width;
    }

    /** height */
    public int m_245330_() {
        return height;
    }

    /** uniqueFrames */
    public IntStream m_245638_() {
        return IntStream.range(0, frames.length);
    }

    public int pixel(int frame, int x, int y) {
        return frames[frame][y * width + x];
    }
}
