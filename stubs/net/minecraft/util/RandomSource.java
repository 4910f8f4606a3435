package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource, with the one call the mod makes on it. */
public interface RandomSource {

    /** create */
    static RandomSource m_216327_() {
        return new Random()::setSeed;
    }

    /** setSeed */
    void m_188584_(long seed);
}
