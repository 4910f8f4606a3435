package dev.qln.emishadowpatch;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters for the diagnostic overlay. They never gate anything: incrementing one is a single atomic add.
 */
public final class EmiShadowPatchStats {

    /**
     * AtomicLong so increments from any thread are never lost.
     */
    public static final AtomicLong slotProbesServed = new AtomicLong();
    public static final AtomicLong tagMatchesMemoized = new AtomicLong();
    public static final AtomicLong tagResolutions = new AtomicLong();

    /** Every pass that drew a shadow. */
    public static final AtomicLong shadowPasses = new AtomicLong();
    /** The subset that had to flush the render batch on their own. */
    public static final AtomicLong unbatchedShadowPasses = new AtomicLong();

    /**
     * Their sum is the number of EMI items checked; the overlay shows the batchable share of it.
     */
    public static final AtomicLong emiItemsBatchable = new AtomicLong();
    public static final AtomicLong emiItemsUnbatchable = new AtomicLong();

    /** Answers served from the memo instead of rebuilding two stacks and resolving two models. */
    public static final AtomicLong emiBatchChecksMemoised = new AtomicLong();

    /** EMI baked its item buffer again because a screen animation had moved the pose. */
    public static final AtomicLong batcherRebakesDuringAnimation = new AtomicLong();

    /** A batched frame that was given the pose EMI actually drew with, not the one it would bake in. */
    public static final AtomicLong animationOffsetsCompensated = new AtomicLong();

    /** A silhouette was rasterised and added to the atlas. */
    public static final AtomicLong shadowMasksBaked = new AtomicLong();
    /** A silhouette was found already baked in the cache. */
    public static final AtomicLong shadowMaskHits = new AtomicLong();
    /** A shadow drawn from a cached silhouette instead of re-rendering the model. */
    public static final AtomicLong shadowsReplacedBySilhouette = new AtomicLong();
    /** A model that could not be silhouetted and fell back to live rendering. */
    public static final AtomicLong shadowMasksRejected = new AtomicLong();

    /** Shadow renders issued while EMI's list was being drawn, folded into the one flush at its end. */
    public static final AtomicLong shadowFlushesDeferred = new AtomicLong();

    /**
     * Each counter is zeroed on its own, not as one atomic step. A Rate that already sampled a
     * higher value will read negative for one window.
     */
    public static void reset() {
        slotProbesServed.set(0L);
        tagMatchesMemoized.set(0L);
        tagResolutions.set(0L);
        shadowPasses.set(0L);
        unbatchedShadowPasses.set(0L);
        emiItemsBatchable.set(0L);
        emiItemsUnbatchable.set(0L);
        emiBatchChecksMemoised.set(0L);
        batcherRebakesDuringAnimation.set(0L);
        animationOffsetsCompensated.set(0L);
        shadowMasksBaked.set(0L);
        shadowMaskHits.set(0L);
        shadowMasksRejected.set(0L);
        shadowsReplacedBySilhouette.set(0L);
        shadowFlushesDeferred.set(0L);
    }

    private EmiShadowPatchStats() {
    }
}
