/*
 * Checks the diagnostics: the debug overlay appended to each frame's text, its absence when
 * debugCounters is off, and the log lines written on the first frame and after ten seconds.
 * TestClient.frame draws one frame and returns its GuiGraphics, whose text lists the drawn strings
 * in order. TestClient.logged searches the captured log for a substring.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** The debug overlay, the stats log and the hook self-check. */
class DiagnosticsTest {

    @Test
    void withDebugCountersEveryScreenEndsWithTheOverlaysSevenLines() throws Exception {
        TestClient.get();
        EmiShadowPatchConfig.debugCounters = true;
        GuiGraphics frame;
        try {
            // Frames keep coming for about 1.1 seconds, so the per-second counters cover a full
            // second and read above zero.
            long until = System.nanoTime() + 1_100_000_000L;
            do {
                frame = TestClient.frame();
                Thread.sleep(10);
            } while (System.nanoTime() < until);
        } finally {
            // Reset in finally, or later frames would end with seven extra lines.
            EmiShadowPatchConfig.debugCounters = false;
        }
        List<String> text = frame.text();
        // The overlay is the last seven strings drawn in the frame, headed by the title line.
        List<String> overlay = text.subList(text.size() - 7, text.size());
        assertTrue(overlay.get(0).startsWith("EMI Shadow Patch  ("));
        assertTrue(overlay.get(5).matches("slot probes from menu/s: [1-9][0-9]*"), overlay.get(5));
        assertTrue(overlay.get(6).matches("tag matches memoised/s: [1-9].*"), overlay.get(6));
    }

    @Test
    void withoutDebugCountersTheOverlayDrawsNothing() throws Exception {
        TestClient.get();
        assertEquals(List.of("Inventory"), TestClient.frame().text());
    }

    @Test
    void theFirstFrameLogsTheSelfCheckAndTenSecondsLogAStatsLine() throws Exception {
        TestClient.frame();
        for (String line : List.of("All Shadow Drop hooks resolved; patch is active.", "Shadow counters are live",
                "Shadow draw calls are being accumulated", "EMI batchability memo attached.",
                "EMI item scope attached", "Shadow silhouette replacement hook attached.", "Silhouette cache ready",
                "EMI batched renderer: ENABLED", "isIncompatibleSodiumLoaded=false")) {
            assertTrue(TestClient.logged(line), line);
        }
        // Frames at about 16 ms apart for up to 12 seconds, leaving a margin over the ten-second
        // period of the stats line.
        long until = System.nanoTime() + 12_000_000_000L;
        while (!TestClient.logged("stats over the last") && System.nanoTime() < until) {
            TestClient.frame();
            Thread.sleep(16);
        }
        assertTrue(TestClient.logged("stats over the last"));
    }
}
