package dev.qln.emishadowpatch.mixin;

import dev.emi.emi.screen.StackBatcher;
import dev.qln.emishadowpatch.EmiShadowPatch;
import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;
import dev.qln.emishadowpatch.GuiAnimationProbe;

import java.lang.reflect.Field;

import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps EMI's batched renderer on — and makes it survive a GUI animation.
 *
 * <p>The renderer is forced on when EMI switched it off only because of its Sodium probe and the
 * modern {@code VertexBufferWriter} API resolves, or when a known GUI animation mod is present and
 * re-batching during animations is available. In the latter case the batcher is repopulated on
 * every {@code begin} while an animation is in progress.</p>
 */
@Mixin(value = StackBatcher.class, remap = false, priority = 1500)
public abstract class EmiStackBatcherMixin {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    private static final String MODERN_VBW =
            "net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter";

    /** Mods that animate GUI items by moving the screen pose. */
    private static final String[] ANIMATION_MODS = {"smoothgui"};

    /** 0 = undecided, 1 = leave batching on, -1 = EMI's decision stands. */
    private static volatile int overrideDecision = 0;

    @Inject(method = "isEnabled", at = @At("HEAD"), cancellable = true)
    private static void emishadowpatch$forceBatchedRendererOn(CallbackInfoReturnable<Boolean> cir) {
        // Only the first call decides. Later calls take the stored answer without logging again.
        if (overrideDecision == 0) {
            decide();
        }
        // For -1 the hook does not cancel, and EMI's own isEnabled result is returned.
        if (overrideDecision == 1) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Decides once whether EMI's batched renderer is forced on, and logs why.
     */
    private static void decide() {
        // Set to -1 before any check, so every early return leaves the decision final and decide
        // does not run again.
        overrideDecision = -1;
        if (!EmiShadowPatchConfig.forceEmiBatchedRenderer) {
            LOG.info("[EMI Shadow Patch] forceEmiBatchedRenderer is off; EMI's batching decision stands.");
            return;
        }
        // Checked first. Without the modern API, neither the animation path nor the Sodium path
        // forces batching on.
        if (!modernApiResolves()) {
            return;
        }
        String animationMod = animationModPresent();
        // An animation mod takes precedence: the Sodium flag is never consulted when one is
        // loaded.
        if (animationMod != null) {
            if (EmiShadowPatchConfig.reBatchDuringGuiAnimations && GuiAnimationProbe.isAvailable()) {
                overrideDecision = 1;
                LOG.info("[EMI Shadow Patch] '{}' animates GUI items by moving the screen pose, which baked item geometry cannot follow, so it switches EMI's batcher off. Keeping batching on and re-baking while the animation runs instead: the icons animate, and once it settles the list is baked once and reused. Set reBatchDuringGuiAnimations=false to leave EMI's batcher off entirely instead.",
                        animationMod);
            } else {
                LOG.info("[EMI Shadow Patch] '{}' is present and switches EMI's batched renderer off, because baked item geometry would freeze the animation it adds. Leaving it off: the animation is the point of that mod.",
                        animationMod);
            }
            return;
        }
        // The field is read reflectively because it is private to EMI. Null means it could not be
        // read, and that counts the same as false.
        Boolean emiBlamedSodium = readIncompatibleSodiumFlag();
        if (!Boolean.TRUE.equals(emiBlamedSodium)) {
            LOG.info("[EMI Shadow Patch] EMI's batched renderer is off, but not because of its Sodium probe (its flag is {}), so something else switched it off deliberately. Respecting that.", emiBlamedSodium);
            return;
        }
        overrideDecision = 1;
        LOG.warn("[EMI Shadow Patch] Switching EMI's batched renderer back on; without it every item in the list is drawn individually. If item icons render blank or garbled, set forceEmiBatchedRenderer=false in config/emi_shadow_patch-client.toml.");
    }

    /** The first of {@link #ANIMATION_MODS} that is loaded, or {@code null}. */
    private static String animationModPresent() {
        try {
            ModList modList = ModList.get();
            if (modList == null) {
                return null;
            }
            // Order matters only for the log message: the first loaded id is the one reported.
            for (String modId : ANIMATION_MODS) {
                if (modList.isLoaded(modId)) {
                    return modId;
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * EMI's own private {@code isIncompatibleSodiumLoaded} flag, or {@code null} if it cannot be
     * read.
     */
    private static Boolean readIncompatibleSodiumFlag() {
        try {
            Field field = StackBatcher.class.getDeclaredField("isIncompatibleSodiumLoaded");
            field.setAccessible(true);
            // The null receiver means the field is read as static. A missing or non-static field
            // throws and yields null.
            return field.getBoolean(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Whether Sodium's modern {@code VertexBufferWriter} API resolves.
     */
    private static boolean modernApiResolves() {
        try {
            // Passing true makes the class initialize. Any linkage or init error is caught below
            // and treated as not resolving.
            Class.forName(MODERN_VBW, true, StackBatcher.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] The modern VertexBufferWriter API does not resolve ({}), so EMI's decision to switch its batched renderer off stands. Updating the Sodium-family renderer is then the fix.", t.toString());
            return false;
        }
    }

    @Inject(method = "begin", at = @At("HEAD"))
    private void emishadowpatch$rebakeDuringAnimation(int x, int y, int z, CallbackInfo ci) {
        // Rebakes happen whenever the override is in effect, whichever branch of decide set it to
        // 1.
        if (overrideDecision != 1) {
            return;
        }
        // Once the animation settles, begin leaves the batch alone, so the last bake is reused.
        if (GuiAnimationProbe.animationInProgress()) {
            EmiShadowPatchStats.batcherRebakesDuringAnimation.incrementAndGet();
            ((StackBatcher) (Object) this).repopulate();
        }
    }
}
