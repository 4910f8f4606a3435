package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's RenderCall: work queued for the render thread. */
@FunctionalInterface
public interface RenderCall {

    /** execute */
    void m_83909_();
}
