package dev.qln.emishadowpatch;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the GUI animation state of SmoothGui through two public static fields on
 * {@code com.ezzenix.smoothgui.SmoothGui}. If the class or either field cannot be read, the probe
 * reports no animation.
 */
public final class GuiAnimationProbe {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    private static final String SMOOTHGUI_CLASS = "com.ezzenix.smoothgui.SmoothGui";

    /**
     * Null means not found, not yet resolved, or given up. Both fields are cleared together.
     */
    private static Field displacementField;
    private static Field appliedField;

    /**
     * Set before the lookup so a failed lookup is never retried.
     */
    private static boolean resolved = false;

    /**
     * True while SmoothGui's animation state can be read at all.
     */
    public static boolean isAvailable() {
        resolve();
        return displacementField != null && appliedField != null;
    }

    /**
     * Same as {@link #isTransformApplied()}. Kept for callers that only need "an animation mod is animating".
     */
    public static boolean animationInProgress() {
        return isTransformApplied();
    }

    /**
     * True while {@code SmoothGui.applied} is set and the displacement is not zero.
     */
    public static boolean isTransformApplied() {
        resolve();
        Field field = appliedField;
        if (field == null) {
            return false;
        }
        try {
            // Applied with a displacement of exactly 0 still counts as no animation.
            return field.getBoolean(null) && currentDisplacement() != 0.0F;
        } catch (Throwable t) {
            // Stop reading for good rather than failing on every call.
            forget(t);
            return false;
        }
    }

    /**
     * The current value of {@code SmoothGui.displacement}; 0 when it cannot be read.
     */
    public static float currentDisplacement() {
        resolve();
        Field field = displacementField;
        if (field == null) {
            return 0.0F;
        }
        try {
            return field.getFloat(null);
        } catch (Throwable t) {
            forget(t);
            return 0.0F;
        }
    }

    /**
     * Leaves resolved set, so once reading fails every later call returns false or 0 without
     * retrying. That also means the warning is logged only once.
     */
    private static void forget(Throwable cause) {
        displacementField = null;
        appliedField = null;
        LOG.warn(
                "[EMI Shadow Patch] Could not read the GUI animation state; batched item geometry will not "
                        + "be compensated for it. Falling back to leaving that animation mod's opt-out in place.",
                cause);
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        resolved = true;

        try {
            // With initialize set to false the class is loaded without running its static
            // initializer.
            Class<?> type = Class.forName(SMOOTHGUI_CLASS, false, GuiAnimationProbe.class.getClassLoader());
            // getField finds only public fields. Both lookups finish before either is stored, so a
            // missing "applied" leaves both null.
            Field displacement = type.getField("displacement");
            Field applied = type.getField("applied");
            displacementField = displacement;
            appliedField = applied;
            LOG.info("[EMI Shadow Patch] GUI animation state is readable; batched item geometry can be "
                    + "compensated for the screen displacement instead of turning batching off.");
        } catch (Throwable t) {
            // Absent is the normal case. Nothing is logged here so that the common path stays silent.
            displacementField = null;
            appliedField = null;
        }
    }

    private GuiAnimationProbe() {
    }
}
