package com.mojang.blaze3d.vertex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

/**
 * Stand-in for Minecraft's BufferUploader, the renderer's end: with no GPU here, drawing a
 * builder counts one draw call and its vertices, per render type.
 */
public final class BufferUploader {

    private static final Map<RenderType, Integer> DRAWS = new HashMap<>();
    private static int drawCalls;
    private static long vertices;

    /** Draws what the builder holds, if anything, and leaves it as it was. */
    public static void draw(RenderType type, BufferBuilder builder) {
        if (builder.vertices().isEmpty()) {
            return;
        }
        drawCalls++;
        vertices += builder.vertices().size();
        DRAWS.merge(type, 1, Integer::sum);
    }

    public static int drawCalls() {
        return drawCalls;
    }

    public static int drawCalls(RenderType type) {
        return DRAWS.getOrDefault(type, 0);
    }

    public static long vertices() {
        return vertices;
    }

    public static void resetCounts() {
        DRAWS.clear();
        drawCalls = 0;
        vertices = 0;
    }

    private BufferUploader() {}
}
