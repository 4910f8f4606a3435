/*
 * Draws a translucent panel of per-second diagnostic rates in the top-left of the GUI while the
 * debugCounters setting is on. Each call reads every counter in EmiShadowPatchStats and passes it
 * through its own Rate. A Rate remembers the last value and time and only recomputes after at
 * least a second, so the numbers stay steady between updates. All Rate state is static and shared
 * across calls, so every line reads 0 on the first enabled frame. The text is measured first so
 * the dark backing rectangle fits the widest line, and the lines are then drawn on top.
 */
package dev.qln.emishadowpatch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Gated by {@code debugCounters} in the config. Each line shows how much a monotonic counter grew
 * per second rather than its total.
 */
public final class DebugOverlay {

    /**
     * Z value passed, with zero x and y offsets, before the backing rectangle and text are drawn.
     */
    private static final float OVERLAY_Z = 700.0F;

    /**
     * One Rate per displayed counter; each must only ever be fed the same counter, because it
     * stores that counter's previous value.
     */
    private static final Rate SHADOW_PASSES = new Rate();
    private static final Rate UNBATCHED_PASSES = new Rate();
    private static final Rate SLOT_PROBES = new Rate();
    private static final Rate TAG_MEMO = new Rate();
    private static final Rate TAG_RESOLVED = new Rate();
    private static final Rate MASKS_BAKED = new Rate();
    private static final Rate MASK_HITS = new Rate();
    private static final Rate MASKS_REJECTED = new Rate();
    private static final Rate SHADOWS_REPLACED = new Rate();
    private static final Rate EMI_BATCHABLE = new Rate();
    private static final Rate EMI_UNBATCHABLE = new Rate();
    private static final Rate FLUSH_DEFERRED = new Rate();

    public static void renderIfEnabled(GuiGraphics guiGraphics) {
        // Returning before any sampling means the Rates do not advance while hidden, so after
        // re-enabling, the first new rate is averaged over the whole gap since the last sample.
        if (!EmiShadowPatchConfig.debugCounters) {
            return;
        }

        // One timestamp for all twelve samples keeps their one-second windows rolling over on the
        // same frame.
        long now = System.nanoTime();
        long passes = SHADOW_PASSES.sample(EmiShadowPatchStats.shadowPasses.get(), now);
        long unbatched = UNBATCHED_PASSES.sample(EmiShadowPatchStats.unbatchedShadowPasses.get(), now);
        long probes = SLOT_PROBES.sample(EmiShadowPatchStats.slotProbesServed.get(), now);
        long memo = TAG_MEMO.sample(EmiShadowPatchStats.tagMatchesMemoized.get(), now);
        long resolved = TAG_RESOLVED.sample(EmiShadowPatchStats.tagResolutions.get(), now);
        long masksBaked = MASKS_BAKED.sample(EmiShadowPatchStats.shadowMasksBaked.get(), now);
        long maskHits = MASK_HITS.sample(EmiShadowPatchStats.shadowMaskHits.get(), now);
        long masksRejected = MASKS_REJECTED.sample(EmiShadowPatchStats.shadowMasksRejected.get(), now);
        long replaced = SHADOWS_REPLACED.sample(EmiShadowPatchStats.shadowsReplacedBySilhouette.get(), now);
        long batchable = EMI_BATCHABLE.sample(EmiShadowPatchStats.emiItemsBatchable.get(), now);
        long unbatchable = EMI_UNBATCHABLE.sample(EmiShadowPatchStats.emiItemsUnbatchable.get(), now);
        long deferred = FLUSH_DEFERRED.sample(EmiShadowPatchStats.shadowFlushesDeferred.get(), now);

        Font font = Minecraft.m_91087_().f_91062_;
        String[] lines = {
                "EMI Shadow Patch  (" + EmiShadowPatchConfig.slotDetection + ")",
                "EMI list batched: " + percent(batchable, unbatchable) + "   (" + batchable + " / " + (batchable + unbatchable) + " per second)",
                "shadows drawn/s: " + passes + "   unbatched/s: " + unbatched,
                "shadow draws saved/s: " + deferred + "   replaced by silhouette/s: " + replaced,
                "silhouettes baked/s: " + masksBaked + "   cache hits/s: " + maskHits + "   rejected/s: " + masksRejected,
                "slot probes from menu/s: " + probes,
                "tag matches memoised/s: " + memo + "   resolved/s: " + resolved
        };

        int width = 0;
        for (String line : lines) {
            width = Math.max(width, font.m_92895_(line));
        }

        int x = 4;
        int y = 4;
        // Vanilla font line height plus one pixel of spacing.
        int lineHeight = 9 + 1;
        // With seven lines at 10 pixels each, the text block is 70 pixels tall; the backing
        // rectangle adds 3 pixels of margin on the left, top and right and 2 below.
        int height = lines.length * lineHeight;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, OVERLAY_Z);
        guiGraphics.m_280509_(x - 3, y - 3, x + width + 3, y + height + 2, 0xC0000000);
        for (int i = 0; i < lines.length; i++) {
            // The header line gets its own colour so it stands apart from the counter lines.
            int color = i == 0 ? 0xFF55FFFF : 0xFF55FF55;
            guiGraphics.m_280056_(font, lines[i], x, y + i * lineHeight, color, false);
        }
        guiGraphics.m_280262_();
        guiGraphics.m_280168_().m_85849_();
    }

    private static String percent(long batchable, long unbatchable) {
        long total = batchable + unbatchable;
        // An interval with no EMI items gives a total of zero, so the text is n/a instead of a
        // division by zero. Example: 30 batchable and 10 unbatchable give round(3000.0 / 40) =
        // 75%.
        if (total <= 0L) {
            return "n/a";
        }
        return Math.round(batchable * 100.0D / total) + "%";
    }

    /** Samples a monotonic counter once per roughly one-second window. */
    private static final class Rate {

        private long lastNanos = 0L;
        private long lastValue = 0L;
        private long perSecond = 0L;

        long sample(long value, long now) {
            // Zero in lastNanos marks a Rate that has never been sampled; the first call only
            // records the starting point and reports 0.
            if (lastNanos == 0L) {
                lastNanos = now;
                lastValue = value;
                return 0L;
            }
            long elapsed = now - lastNanos;
            // Shorter gaps keep returning the previous rate. Example: the counter rising from 1000
            // to 1600 over 1.2 seconds gives round(600 * 1e9 / 1.2e9) = 500 per second.
            if (elapsed >= 1_000_000_000L) {
                perSecond = Math.round((value - lastValue) * 1_000_000_000.0D / elapsed);
                lastNanos = now;
                lastValue = value;
            }
            return perSecond;
        }
    }

    private DebugOverlay() {
    }
}
