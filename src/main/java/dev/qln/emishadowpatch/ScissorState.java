package dev.qln.emishadowpatch;

/**
 * The nesting depth of GUI scissors, mirrored from {@code GuiGraphics} by
 * {@code GuiGraphicsScissorMixin}.
 */
public final class ScissorState {

    private static int depth = 0;

    public static void push() {
        depth++;
    }

    public static void pop() {
        if (depth > 0) depth--;
    }

    /** True while a scissor is enabled. */
    public static boolean isActive() {
        return depth > 0;
    }

    private ScissorState() {}
}
