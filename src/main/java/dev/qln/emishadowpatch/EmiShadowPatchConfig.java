/*
 * Defines the client configuration spec and mirrors each value into a volatile public static field
 * that the rest of the mod reads directly. The static initializer runs the private constructor
 * once through Builder.configure, which declares every entry and keeps its handle in a private
 * static field. refresh then copies each handle's current value into the matching public field.
 * EmiShadowPatch calls it after registering SPEC and again on every client config load or reload.
 * Until a refresh succeeds, callers see the field initializers, which match the declared defaults.
 */
package dev.qln.emishadowpatch;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class EmiShadowPatchConfig {

    /**
     * Built once in the static block below and registered by EmiShadowPatch as the CLIENT config;
     * it is final, so the entry list cannot change after class initialisation.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The two ways of deciding whether an item sits in a real slot; the chosen constant's name
     * also appears in the debug overlay header.
     */
    public enum SlotDetection {
        SLOT_LIST,
        PIXEL_PROBE
    }

    /**
     * Handles into SPEC, assigned by the constructor. They are static because the instance that
     * configure builds is never kept, and refresh and setDebugCounters reach them from static
     * code.
     */
    private static ForgeConfigSpec.BooleanValue MEMOIZE_ITEM_TAG_MATCHING;
    private static ForgeConfigSpec.EnumValue<SlotDetection> SLOT_DETECTION;
    private static ForgeConfigSpec.BooleanValue ACCUMULATE_SHADOW_DRAWS;
    private static ForgeConfigSpec.BooleanValue FORCE_EMI_BATCHED_RENDERER;
    private static ForgeConfigSpec.BooleanValue RE_BATCH_DURING_GUI_ANIMATIONS;
    private static ForgeConfigSpec.BooleanValue MEMOIZE_EMI_BATCHABILITY;
    private static ForgeConfigSpec.BooleanValue DEBUG_COUNTERS;
    private static ForgeConfigSpec.BooleanValue DEBUG_SHADOW_MASKS;
    private static ForgeConfigSpec.BooleanValue CACHE_SHADOW_SILHOUETTES;

    /**
     * Mirrors read by the rest of the mod. Each initializer equals the default passed to its
     * define call, so behaviour before the file loads matches an untouched file. Volatile makes a
     * refresh visible to reading threads without locking.
     */
    public static volatile boolean memoizeItemTagMatching = true;
    public static volatile SlotDetection slotDetection = SlotDetection.SLOT_LIST;
    public static volatile boolean accumulateShadowDraws = true;
    public static volatile boolean forceEmiBatchedRenderer = true;
    public static volatile boolean reBatchDuringGuiAnimations = true;
    public static volatile boolean memoizeEmiBatchability = true;
    public static volatile boolean debugCounters = false;
    public static volatile boolean debugShadowMasks = false;
    public static volatile boolean cacheShadowSilhouettes = true;

    static {
        // configure runs the constructor with a builder, which is what assigns the handles, and
        // then builds the spec; only the spec half of the pair is kept.
        Pair<EmiShadowPatchConfig, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(EmiShadowPatchConfig::new);
        SPEC = pair.getRight();
    }

    private EmiShadowPatchConfig(ForgeConfigSpec.Builder builder) {
        // Every entry is defined between this push and the pop at the end of the constructor, so
        // all keys live in one emi_shadow_patch section; the two calls must stay paired.
        builder.comment("EMI Shadow Patch - client side performance patch for EMI + Shadow Drop.")
                .push("emi_shadow_patch");

        // The default and the allowed values both come from the SlotDetection type.
        SLOT_DETECTION = builder
                .comment(
                        "How to decide whether an item is sitting in a real slot.",
                        "SLOT_LIST   - ask the open container menu. Exact, and reads no pixels back from the GPU.",
                        "PIXEL_PROBE - Shadow Drop's original glReadPixels probe, which stalls the render pipeline")
                .defineEnum("slotDetection", SlotDetection.SLOT_LIST);

        MEMOIZE_ITEM_TAG_MATCHING = builder
                .comment(
                        "Cache the transparent/translucent item and tag lookups per item instead of re-resolving every",
                        "configured tag for every item on every pass. The answer only depends on the item and the config",
                        "list, so the cache is exact. Cleared automatically when tags or the config change.")
                .define("memoizeItemTagMatching", true);

        ACCUMULATE_SHADOW_DRAWS = builder
                .comment(
                        "Give Shadow Drop's shadow render type its own GUI buffer so a whole list's shadows draw in",
                        "one call instead of one call per item. Vanilla keeps dedicated buffers for the render types it",
                        "expects to reuse, which is what GUI items use; Shadow Drop's type is created at runtime and",
                        "falls back to a single shared buffer, so each item's shadow is flushed separately. This is the",
                        "main cost on the per-item path, which is the path everything takes when EMI's batched",
                        "renderer is off.",
                        "Slot, hover and hotbar shadows are still flushed immediately so their cropping keeps working.",
                        "Turn this off only if shadows look wrong or stop being cropped.")
                .define("accumulateShadowDraws", true);

        FORCE_EMI_BATCHED_RENDERER = builder
                .comment(
                        "EMI switches its batched item renderer off when it decides the installed Sodium build is too",
                        "old to feed a custom VertexConsumer through. Embeddium ships the modern VertexBufferWriter API",
                        "but also declares a stub 'rubidium' mod id, which is what makes EMI run that probe at all, and",
                        "the probe can conclude 'too old' even when the modern API is present.",
                        "EMI's batched renderer is what makes its item list a handful of draw calls instead of one per",
                        "item, so losing it costs far more than everything else this mod does.",
                        "When enabled, EMI's decision is lifted ONLY if the modern API class file is actually present;",
                        "otherwise the decision stands. Set this to false if EMI's item icons render blank or garbled.")
                .define("forceEmiBatchedRenderer", true);

        RE_BATCH_DURING_GUI_ANIMATIONS = builder
                .comment(
                        "EMI's batched renderer bakes item geometry once, and the pose at bake time is baked into those",
                        "vertices. A GUI animation moves the pose every frame, so batched icons would freeze - which is",
                        "why animation mods switch the batcher off. But an animation is short: re-baking while it moves",
                        "lets the icons animate, and the moment it settles the list is baked once and reused again.",
                        "So this is both, just not at the same instant. With this on, an animation mod's opt-out is",
                        "overridden while its animation state can be read; with it off, that opt-out is respected and",
                        "EMI's batcher stays off.")
                .define("reBatchDuringGuiAnimations", true);

        MEMOIZE_EMI_BATCHABILITY = builder
                .comment(
                        "EMI asks 'can this item be batched?' once per visible item per frame, and answering it",
                        "allocates two ItemStacks, deep-copies the item's NBT twice, and resolves its model twice -",
                        "and model resolution runs every item property override, which is exactly the machinery that",
                        "makes an icon depend on NBT. A list full of the same id with different NBT is the worst case.",
                        "The answer cannot change for a given list entry: the item and the tag are final and the tag is",
                        "copied on construction, so caching it is exact. Only whether the client has a level is part of",
                        "the key, because that is passed into model resolution. Disable only to diagnose a wrong icon.")
                .define("memoizeEmiBatchability", true);

        // EmiShadowPatch only registers the silhouette layer with StackBatcher from its Loading
        // handler. A later reload updates the mirror but does not add or remove that layer.
        CACHE_SHADOW_SILHOUETTES = builder
                .comment(
                        "Draw each item's shadow from a one-quad cached silhouette instead of re-rendering the model",
                        "a second time. Shadow Drop makes a shadow by drawing the item again, so every model is",
                        "submitted twice; on a large EMI item list that second submission measured at about half the",
                        "frame time. A silhouette is one quad whatever the model was.",
                        "Only items EMI draws are affected, and only models whose geometry is a pure function of the",
                        "model. Anything else - a cropped shadow, a custom-rendered item, a block-entity item such as",
                        "a spawner or chest, or a model with per-stack geometry - falls back to Shadow Drop's own rendering.",
                        "Set to false if shadows look wrong.")
                .define("cacheShadowSilhouettes", true);

        DEBUG_SHADOW_MASKS = builder
                .comment(
                        "Diagnostic for the shadow silhouette cache: print the silhouette baked for each item model EMI",
                        "draws, as ASCII art, so its shape can be checked from the log rather than in game. One dump per",
                        "model, at most a dozen per session.")
                .define("debugShadowMasks", false);

        // Can also be changed at runtime through setDebugCounters, which updates the mirror and
        // this entry together.
        DEBUG_COUNTERS = builder
                .comment(
                        "Draw a small overlay with per-second counters. Use it to see which costs are actually present",
                        "on this machine: shadow passes, GUI buffer drains, slot probes and tag lookups.")
                .define("debugCounters", false);

        builder.pop();
    }

    /**
     * Copies every handle into its mirror in declaration order. A read can fail before the file is
     * loaded; if it fails part way, fields already copied keep their new values and the rest keep
     * whatever they held before.
     */
    public static void refresh() {
        try {
            memoizeItemTagMatching = MEMOIZE_ITEM_TAG_MATCHING.get();
            slotDetection = SLOT_DETECTION.get();
            accumulateShadowDraws = ACCUMULATE_SHADOW_DRAWS.get();
            forceEmiBatchedRenderer = FORCE_EMI_BATCHED_RENDERER.get();
            reBatchDuringGuiAnimations = RE_BATCH_DURING_GUI_ANIMATIONS.get();
            memoizeEmiBatchability = MEMOIZE_EMI_BATCHABILITY.get();
            debugCounters = DEBUG_COUNTERS.get();
            debugShadowMasks = DEBUG_SHADOW_MASKS.get();
            cacheShadowSilhouettes = CACHE_SHADOW_SILHOUETTES.get();
        } catch (Throwable ignored) {
            // Config not loaded yet; the defaults stand.
        }
    }

    /**
     * The mirror is set first, so the overlay reacts on its next frame even if writing to the spec
     * fails, as it can before the config is loaded. A failed write is ignored, and the next
     * refresh puts the file's value back.
     */
    public static void setDebugCounters(boolean value) {
        debugCounters = value;
        try {
            DEBUG_COUNTERS.set(value);
        } catch (Throwable ignored) {
        }
    }
}
