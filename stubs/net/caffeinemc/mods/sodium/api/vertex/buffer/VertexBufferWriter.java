package net.caffeinemc.mods.sodium.api.vertex.buffer;

/**
 * Stand-in for the modern Sodium vertex API that Embeddium ships. Only whether it loads is asked;
 * nothing here calls into it.
 */
public interface VertexBufferWriter {
}
