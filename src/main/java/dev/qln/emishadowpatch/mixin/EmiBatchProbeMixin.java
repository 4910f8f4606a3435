package dev.qln.emishadowpatch.mixin;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.qln.emishadowpatch.EmiShadowPatchConfig;
import dev.qln.emishadowpatch.EmiShadowPatchStats;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Memoizes EMI's "is this stack too weird to batch?" probe.
 *
 * <p>The memoized answer is only reused while the presence of a loaded level matches the one
 * recorded with it; otherwise EMI's check runs again and the result is recorded anew. Every
 * answer is counted as batchable or unbatchable.</p>
 */
@Mixin(value = ItemEmiStack.class, remap = false, priority = 1500)
public abstract class EmiBatchProbeMixin {

    /**
     * EMI's own flag. Once true, the stack is answered as unbatchable without consulting or
     * writing the memo.
     */
    @Shadow
    private boolean unbatchable;

    /** 0 = uncomputed, 1 = false, 2 = true. */
    @Unique
    private byte emishadowpatch$memoState;

    /** Whether a level was loaded when the memoized answer was recorded. */
    @Unique
    private boolean emishadowpatch$memoHadLevel;

    /**
     * Cancelling here returns before EMI's body and its RETURN hook, so every call is counted
     * exactly once: here or in the RETURN hook.
     */
    @Inject(method = "isUnbatchable", at = @At("HEAD"), cancellable = true)
    private void emishadowpatch$answerFromMemo(CallbackInfoReturnable<Boolean> cir) {
        if (unbatchable) {
            EmiShadowPatchStats.emiItemsUnbatchable.incrementAndGet();
            cir.setReturnValue(true);
            return;
        }
        // With memoization off, EMI's check always runs and the RETURN hook stores nothing.
        if (!EmiShadowPatchConfig.memoizeEmiBatchability) {
            return;
        }
        byte state = emishadowpatch$memoState;
        // State 0 means nothing is recorded yet. A level-presence mismatch means the recorded
        // answer belongs to another context. Either way EMI recomputes and the RETURN hook records
        // the result afresh.
        if (state == 0 || emishadowpatch$memoHadLevel != hasLevel()) {
            return;
        }
        // For example, state 2 gives true (unbatchable) and state 1 gives false.
        boolean result = state == 2;
        EmiShadowPatchStats.emiBatchChecksMemoised.incrementAndGet();
        count(result);
        cir.setReturnValue(result);
    }

    @Inject(method = "isUnbatchable", at = @At("RETURN"))
    private void emishadowpatch$recordResult(CallbackInfoReturnable<Boolean> cir) {
        // A null return value counts as batchable.
        boolean result = Boolean.TRUE.equals(cir.getReturnValue());
        count(result);
        if (EmiShadowPatchConfig.memoizeEmiBatchability) {
            // 0 is never written back, so once computed the memo is only replaced, never cleared.
            emishadowpatch$memoState = (byte) (result ? 2 : 1);
            emishadowpatch$memoHadLevel = hasLevel();
        }
    }

    /**
     * This is compared against the stored flag so a memo taken with or without a level is not
     * reused across that change.
     */
    private static boolean hasLevel() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.f_91073_ != null;
    }

    private static void count(boolean unbatchable) {
        if (unbatchable) {
            EmiShadowPatchStats.emiItemsUnbatchable.incrementAndGet();
        } else {
            EmiShadowPatchStats.emiItemsBatchable.incrementAndGet();
        }
    }
}
