/*
 * Starts the client with forceEmiBatchedRenderer off while Embeddium's mod ids are loaded, and
 * checks that EMI's own decision to turn batching off stands and is logged. It then clears EMI's
 * cached decision, turns forcing on, and checks batching comes back on with the switch logged once
 * across two calls.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import dev.emi.emi.screen.StackBatcher;

import org.junit.jupiter.api.Test;

/** EMI's batched renderer kept on, with Embeddium installed (run with its mod ids embeddium and rubidium). */
class SodiumProbeTest {

    @Test
    void emisDecisionStandsWithForceOffAndIsLiftedOnceWithItOn() throws Exception {
        TestClient.get("[emi_shadow_patch]", "forceEmiBatchedRenderer = false");
        assertFalse(StackBatcher.isEnabled());
        TestClient.frame();
        assertTrue(TestClient.logged("forceEmiBatchedRenderer is off; EMI's batching decision stands."));
        assertTrue(TestClient.logged("EMI has turned its batched renderer OFF"));

        Field decision = StackBatcher.class.getDeclaredField("overrideDecision");
        decision.setAccessible(true);
        // Clears StackBatcher's cached decision so the next isEnabled call decides again.
        decision.setInt(null, 0);
        EmiShadowPatchConfig.forceEmiBatchedRenderer = true;
        assertTrue(StackBatcher.isEnabled());
        // The second call must not log the switch again; exactly one such line is expected.
        assertTrue(StackBatcher.isEnabled());
        assertEquals(1, TestClient.LOG.stream().filter(line -> line.contains("Switching EMI's batched renderer back on")).count());
    }
}
