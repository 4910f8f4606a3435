package dev.qln.emishadowpatch;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Holds the delegate buffer source and the shadow colour captured for the current shadow pass.
 */
public final class ShadowPassState {

    /**
     * Separate volatile fields: capture is not atomic, so a read during capture may mix the colour
     * components of two passes. Values stay until the next capture; nothing resets them.
     */
    private static volatile MultiBufferSource delegate;
    private static volatile float red;
    private static volatile float green;
    private static volatile float blue;
    private static volatile float alpha;

    /**
     * Records the delegate and the colour for the pass.
     */
    public static void capture(final MultiBufferSource delegate, final float red, final float green,
                               final float blue, final float alpha) {
        ShadowPassState.delegate = delegate;
        ShadowPassState.red = red;
        ShadowPassState.green = green;
        ShadowPassState.blue = blue;
        ShadowPassState.alpha = alpha;
    }

    public static MultiBufferSource delegate() {
        return delegate;
    }

    public static float red() {
        return red;
    }

    public static float green() {
        return green;
    }

    public static float blue() {
        return blue;
    }

    public static float alpha() {
        return alpha;
    }

    private ShadowPassState() {}
}
