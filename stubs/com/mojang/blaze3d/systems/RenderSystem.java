package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderCall;

/**
 * Stand-in for Minecraft's RenderSystem: which thread renders, and the calls recorded from other
 * threads, which run when the next frame begins.
 */
public final class RenderSystem {

    private static final Queue<RenderCall> RECORDED = new ConcurrentLinkedQueue<>();
    private static Thread renderThread;

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThreadOrInit() {
        return renderThread == null || Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(RenderCall call) {
        RECORDED.add(call);
    }

    /** Runs the recorded calls; the client does this at the start of each frame. */
    public static void replayQueue() {
        RenderCall call;
        while ((call = RECORDED.poll()) != null) {
            call.m_83909_();
        }
    }

    private RenderSystem() {}
}
