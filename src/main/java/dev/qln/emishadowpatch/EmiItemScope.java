package dev.qln.emishadowpatch;

/**
 * Tracks whether EMI is drawing an item: the nesting depth of {@code ItemEmiStack.render} and
 * {@code renderForBatch}, kept by {@code EmiItemScopeMixin}.
 */
public final class EmiItemScope {

    private static int depth = 0;

    public static void enter() {
        depth++;
    }

    public static void exit() {
        if (depth > 0) depth--;
    }

    /** True while an EMI item draw is on the stack. */
    public static boolean isActive() {
        return depth > 0;
    }

    /** Forgets any open scope, e.g. one left behind by a draw that threw. */
    public static void reset() {
        depth = 0;
    }

    private EmiItemScope() {}
}
