package dev.qln.emishadowpatch;

/**
 * Records whether the buffer that accumulates shadow draw calls was registered, so the
 * self-check can report it.
 */
public final class ShadowLayerBuffer {

    /**
     * The two fields are separate volatile stores, so a reader can briefly see a new flag with the
     * old detail.
     */
    private static volatile boolean registered = false;
    private static volatile String detail = "not attempted yet";

    /** Records a successful registration with the builder's initial size. */
    public static void markRegistered(final int initialBytes) {
        registered = true;
        detail = initialBytes + "-byte builder";
    }

    /** Records that registration failed, with the reason. */
    public static void markFailed(final String reason) {
        registered = false;
        detail = reason;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static String detail() {
        return detail;
    }

    private ShadowLayerBuffer() {}
}
