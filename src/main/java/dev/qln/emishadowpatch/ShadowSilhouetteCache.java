package dev.qln.emishadowpatch;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;

/**
 * Identity-keyed front end for the silhouette bake: one entry per baked model instance, built
 * lazily on first request. Both successful and failed bakes are cached until
 * {@link #invalidate()} is called.
 */
public final class ShadowSilhouetteCache {

    /** A baked silhouette and the atlas cell holding its mask. */
    public record Entry(ShadowSilhouetteBaker.Silhouette silhouette, int cell) {}

    /**
     * Keyed by instance identity, so two equal but distinct models get separate entries.
     */
    private static final Map<BakedModel, Entry> CACHE = new IdentityHashMap<>();

    private ShadowSilhouetteCache() {}

    /**
     * The cached silhouette, baking it on first call. Returns null when the model has no
     * usable silhouette (ineligible for caching, bake failed, or the mask atlas had no free
     * cell); that null result is cached as well.
     */
    public static Entry get(BakedModel model) {
        // containsKey() is checked first because a cached null must be told apart from a missing
        // entry.
        if (CACHE.containsKey(model)) {
            Entry cached = CACHE.get(model);
            if (cached != null) EmiShadowPatchStats.shadowMaskHits.incrementAndGet();
            return cached;
        }
        if (!ShadowSilhouetteBaker.isCacheable(model)) {
            // Deterministic per model, so the negative result is cached.
            CACHE.put(model, null);
            EmiShadowPatchStats.shadowMasksRejected.incrementAndGet();
            return null;
        }
        Entry entry = null;
        ShadowSilhouetteBaker.Silhouette silhouette = ShadowSilhouetteBaker.bake(model);
        if (silhouette != null) {
            // A negative cell means the atlas could not take the mask. The null entry is then
            // cached, so no retry happens until invalidate().
            int cell = ShadowMaskAtlas.store(silhouette.mask());
            if (cell >= 0) {
                entry = new Entry(silhouette, cell);
                EmiShadowPatchStats.shadowMasksBaked.incrementAndGet();
            }
        }
        // Bake failures are cached as null too, so a failing model is baked at most once per
        // invalidation.
        CACHE.put(model, entry);
        return entry;
    }

    /** True when an entry (possibly null) for this baked model is cached. */
    public static boolean contains(BakedModel model) {
        return CACHE.containsKey(model);
    }

    public static int size() {
        return CACHE.size();
    }

    /** Drops every cached entry. */
    public static void invalidate() {
        CACHE.clear();
    }
}
