package com.ezzenix.smoothgui;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Stand-in for SmoothGui: a screen opens displaced downwards and eases back over some frames;
 * {@code applied} is set while the displacement is applied to the screen's pose.
 */
public final class SmoothGui {

    public static float displacement;
    public static boolean applied;

    public static void onScreenOpened() {
        displacement = 40.0F;
    }

    public static void beforeScreen(PoseStack pose) {
        if (displacement != 0.0F) {
            pose.m_85836_();
            pose.m_252880_(0.0F, displacement, 0.0F);
            applied = true;
        }
    }

    public static void afterScreen(PoseStack pose) {
        if (applied) {
            pose.m_85849_();
            applied = false;
            displacement = displacement < 0.5F ? 0.0F : displacement * 0.6F;
        }
    }

    private SmoothGui() {}
}
