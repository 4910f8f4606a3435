/*
 * Turns the patch's running counters into per-second rates and logs them as info lines. Each call
 * to tick reads every counter in EmiShadowPatchStats. The first call only records a baseline.
 * Later calls write a line once at least ten seconds have passed, then move the baseline forward.
 * All state is static and shared by every caller, and the logger goes quiet after six lines.
 */
package dev.qln.emishadowpatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Logs the patch's counters as per-second rates, one line per interval. */
public final class StatsLogger {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);
    /**
     * Ten seconds expressed in nanoseconds, the minimum gap between two lines.
     */
    private static final long INTERVAL_NANOS = 10_000_000_000L;
    /** After this many lines the logger stops writing. */
    private static final int MAX_LINES = 6;

    /**
     * A value of zero means no baseline has been taken yet; the first tick sets it.
     */
    private static long lastNanos;
    private static int linesWritten;
    private static long lastShadowPasses;
    private static long lastUnbatched;
    private static long lastDeferred;
    private static long lastBatchable;
    private static long lastUnbatchable;
    private static long lastProbes;
    private static long lastBatchChecks;
    private static long lastRebakes;
    private static long lastMasksBaked;
    private static long lastMaskHits;
    private static long lastMasksRejected;
    private static long lastSilhouettesReplaced;

    /** Writes a stats line once the interval has elapsed since the last one. */
    public static void tick() {
        // Nothing resets linesWritten, so once six lines are out every later call returns here
        // without reading any counter.
        if (linesWritten >= MAX_LINES) return;
        long now = System.nanoTime();
        long shadowPasses = EmiShadowPatchStats.shadowPasses.get();
        long unbatched = EmiShadowPatchStats.unbatchedShadowPasses.get();
        long deferred = EmiShadowPatchStats.shadowFlushesDeferred.get();
        long batchable = EmiShadowPatchStats.emiItemsBatchable.get();
        long unbatchable = EmiShadowPatchStats.emiItemsUnbatchable.get();
        long probes = EmiShadowPatchStats.slotProbesServed.get();
        long batchChecks = EmiShadowPatchStats.emiBatchChecksMemoised.get();
        long rebakes = EmiShadowPatchStats.batcherRebakesDuringAnimation.get();
        long masksBaked = EmiShadowPatchStats.shadowMasksBaked.get();
        long maskHits = EmiShadowPatchStats.shadowMaskHits.get();
        long masksRejected = EmiShadowPatchStats.shadowMasksRejected.get();
        long silhouettesReplaced = EmiShadowPatchStats.shadowsReplacedBySilhouette.get();
        // The first call stores a baseline and writes nothing, so the first logged rate covers a
        // full interval.
        if (lastNanos == 0L) {
            lastNanos = now;
            capture(shadowPasses, unbatched, deferred, batchable, unbatchable, probes, batchChecks, rebakes,
                masksBaked, maskHits, masksRejected, silhouettesReplaced);
            return;
        }
        long elapsed = now - lastNanos;
        // Calls inside the interval leave the baseline untouched, so counter deltas keep growing
        // until a line is written.
        if (elapsed < INTERVAL_NANOS) return;
        linesWritten++;
        // The real elapsed time is used, not the nominal interval. For example, 12.5e9 ns gives
        // 12.5 s, which Math.round prints as 13.
        double seconds = elapsed / 1e9;
        // The percentage counts only items seen since the baseline. For example, 30 new batchable
        // and 10 new unbatchable items give round(100*30/40) = 75%. A total of zero prints n/a
        // instead of dividing by zero.
        long emiTotal = (batchable - lastBatchable) + (unbatchable - lastUnbatchable);
        String batched = emiTotal <= 0
            ? "n/a (no EMI list on screen)"
            : Math.round(100.0 * (batchable - lastBatchable) / emiTotal) + "%";
        LOG.info("[EMI Shadow Patch] stats over the last {}s (only meaningful with an EMI screen showing items): EMI list batched={}; shadows drawn/s={}; of those unbatched/s={}; shadow draw calls saved/s={}; slot probes from menu/s={}; batched-check calls answered from memo/s={}; animation re-bakes/s={}; silhouettes baked/s={}; mask hits/s={}; rejected/s={}; shadow renders replaced/s={}",
            Math.round(seconds), batched,
            perSecond(shadowPasses - lastShadowPasses, seconds),
            perSecond(unbatched - lastUnbatched, seconds),
            perSecond(deferred - lastDeferred, seconds),
            perSecond(probes - lastProbes, seconds),
            perSecond(batchChecks - lastBatchChecks, seconds),
            perSecond(rebakes - lastRebakes, seconds),
            perSecond(masksBaked - lastMasksBaked, seconds),
            perSecond(maskHits - lastMaskHits, seconds),
            perSecond(masksRejected - lastMasksRejected, seconds),
            perSecond(silhouettesReplaced - lastSilhouettesReplaced, seconds));
        // The baseline moves only after a line is written, so each line reports exactly the window
        // since the previous one.
        lastNanos = now;
        capture(shadowPasses, unbatched, deferred, batchable, unbatchable, probes, batchChecks, rebakes,
            masksBaked, maskHits, masksRejected, silhouettesReplaced);
    }

    /**
     * Saves the current counter values so the next line's deltas start from this point.
     */
    private static void capture(long shadowPasses, long unbatched, long deferred, long batchable,
                                long unbatchable, long probes, long batchChecks, long rebakes,
                                long masksBaked, long maskHits, long masksRejected,
                                long silhouettesReplaced) {
        lastShadowPasses = shadowPasses;
        lastUnbatched = unbatched;
        lastDeferred = deferred;
        lastBatchable = batchable;
        lastUnbatchable = unbatchable;
        lastProbes = probes;
        lastBatchChecks = batchChecks;
        lastRebakes = rebakes;
        lastMasksBaked = masksBaked;
        lastMaskHits = maskHits;
        lastMasksRejected = masksRejected;
        lastSilhouettesReplaced = silhouettesReplaced;
    }

    /**
     * Seconds is at least ten whenever this runs, so there is no division by zero. For example, a
     * delta of 250 over 12.5 s gives 20.
     */
    private static long perSecond(long delta, double seconds) {
        return Math.round(delta / seconds);
    }

    private StatsLogger() {}
}
