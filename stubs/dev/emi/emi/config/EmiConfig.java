package dev.emi.emi.config;

/** Stand-in for EMI's config. */
public final class EmiConfig {

    public static boolean useBatchedRenderer = true;

    private EmiConfig() {}
}
