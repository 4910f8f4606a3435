/*
 * Checks that ItemEmiStack.isUnbatchable answers from a per-stack memo and counts each answer in
 * EmiShadowPatchStats. Both tests read the shared static counters first and assert only deltas,
 * because other tests move the same counters. The first test shows that the first call computes,
 * the second is served from the memo, and a call with minecraft.f_91073_ cleared is not memoised.
 * The second test shows that EMI's private unbatchable flag overrides a memoised batchable answer.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import dev.emi.emi.api.stack.ItemEmiStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** EMI's batchability answered from a per-stack memo. */
class BatchabilityMemoTest {

    @Test
    void theSecondAnswerComesFromTheMemoUntilTheLevelChanges() throws Exception {
        Minecraft minecraft = TestClient.get();
        ItemEmiStack stack = new ItemEmiStack(new ItemStack(Main.item("diamond")));
        // Baseline: the first call below must compute, so the memo count stays at this value after
        // it.
        long memoised = EmiShadowPatchStats.emiBatchChecksMemoised.get();
        assertFalse(stack.isUnbatchable());
        assertEquals(memoised, EmiShadowPatchStats.emiBatchChecksMemoised.get());
        assertFalse(stack.isUnbatchable());
        // The second call on the same stack is a memo hit, so the count rises by exactly one.
        assertEquals(memoised + 1, EmiShadowPatchStats.emiBatchChecksMemoised.get());
        Object level = minecraft.f_91073_;
        // With f_91073_ null the memo is not used, so the count stays at memoised + 1; finally
        // puts the field back so later tests see the client unchanged.
        minecraft.f_91073_ = null;
        try {
            assertFalse(stack.isUnbatchable());
            assertEquals(memoised + 1, EmiShadowPatchStats.emiBatchChecksMemoised.get());
        } finally {
            minecraft.f_91073_ = level;
        }
    }

    @Test
    void everyAnswerIsCountedAndAStackEmiGaveUpOnIsUnbatchableAtOnce() throws Exception {
        TestClient.get();
        long batchable = EmiShadowPatchStats.emiItemsBatchable.get();
        long unbatchable = EmiShadowPatchStats.emiItemsUnbatchable.get();
        ItemEmiStack stack = new ItemEmiStack(new ItemStack(Main.item("diamond")));
        assertFalse(stack.isUnbatchable());
        // A diamond sword stack built with the extra constructor arguments comes out unbatchable,
        // which is one of the two unbatchable answers counted below.
        assertTrue(new ItemEmiStack(new ItemStack(Main.item("diamond_sword"), 1, true, true)).isUnbatchable());
        // Reflection sets EMI's private flag directly on the stack whose answer is already
        // memoised as batchable.
        Field flag = ItemEmiStack.class.getDeclaredField("unbatchable");
        flag.setAccessible(true);
        flag.setBoolean(stack, true);
        // The memo says batchable; the flag wins.
        assertTrue(stack.isUnbatchable());
        // One batchable answer, from the first diamond call; two unbatchable, from the sword and
        // from the flagged diamond.
        assertEquals(batchable + 1, EmiShadowPatchStats.emiItemsBatchable.get());
        assertEquals(unbatchable + 2, EmiShadowPatchStats.emiItemsUnbatchable.get());
    }
}
