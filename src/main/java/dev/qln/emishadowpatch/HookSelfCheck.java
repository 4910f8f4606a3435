/*
 * Runs a one-time startup diagnostic that checks whether the Shadow Drop, EMI and add-on hooks are
 * in place, and writes what it finds to the log. runOnce first looks up four Shadow Drop methods
 * by reflection. It then drives the shadow-pass counter through a real ShadowBufferSource
 * construction. Finally it calls four report methods, each of which reads a config flag and then
 * inspects marker fields or status holders such as ShadowLayerBuffer, ShadowMaskAtlas and
 * StackBatcher. When EMI's batched renderer is off although its config asks for it,
 * diagnoseDisabledBatching reproduces EMI's Sodium class probe to show why.
 */
package dev.qln.emishadowpatch;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.emi.emi.config.EmiConfig;
import dev.emi.emi.screen.StackBatcher;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.terrunic.shadowdrop.ShadowDropConfig;
import net.terrunic.shadowdrop.render.ShadowBufferSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Verifies once at startup that the Shadow Drop and EMI hooks this add-on relies on resolve,
 * and reports the result as log lines.
 */
public final class HookSelfCheck {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    /**
     * Set before any check runs, so a later call returns at once even if the first run threw
     * partway through.
     */
    private static boolean done = false;

    public static void runOnce() {
        if (done) return;
        done = true;
        try {
            // Each lookup matches the exact name and parameter types, so a renamed method or a
            // changed signature both count as unresolved.
            boolean slotProbe = hasMethod(ItemRenderer.class, "shadowdrop$isInSlot",
                int.class, int.class, int.class);
            boolean itemTag = hasMethod(ItemRenderer.class, "shadowdrop$matchesItemOrTag",
                ItemStack.class, List.class);
            boolean shadowBuffer = hasMethod(ShadowBufferSource.class, "endShadowBatches",
                MultiBufferSource.BufferSource.class);
            boolean configSave = hasMethod(ShadowDropConfig.class, "save");

            // The info line needs all four lookups to succeed; otherwise the warning prints each
            // flag so the missing hook can be identified.
            if (slotProbe && itemTag && shadowBuffer && configSave) {
                LOG.info("[EMI Shadow Patch] All Shadow Drop hooks resolved; patch is active.");
            } else {
                LOG.warn(
                    "[EMI Shadow Patch] Some Shadow Drop hooks did not resolve "
                        + "(slotProbe={}, itemTag={}, shadowBuffer={}, configSave={}). "
                        + "The patch is partly or fully inactive and Shadow Drop is running "
                        + "unpatched. This means the installed Shadow Drop version changed; nothing "
                        + "is broken.",
                    slotProbe, itemTag, shadowBuffer, configSave
                );
            }

            // Confirm the shadow counters engaged, not just that the class loaded.
            checkCounterProbe();

            // These reports run in sequence inside the same try, so an uncaught error in an
            // earlier one skips the reports after it.
            reportShadowLayerBuffer();
            reportBatchabilityMemo();
            reportSilhouetteCache();
            reportEmiBatching();
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Hook self-check could not run.", t);
        }
    }

    /**
     * Checks that the mixins on EMI's item stack and on the item renderer applied, by looking
     * for the marker field each one adds to its target.
     */
    private static void reportBatchabilityMemo() {
        // Returning here also skips the animation-compensation check further down, so that check
        // only runs when the memo is on.
        if (!EmiShadowPatchConfig.memoizeEmiBatchability) {
            LOG.info(
                "[EMI Shadow Patch] memoizeEmiBatchability is off; EMI keeps rebuilding each stack "
                    + "twice to answer its own batching question.");
            return;
        }
        try {
            // The three marker lookups run in order and the first missing one throws, so any
            // lookups after it are neither done nor logged; the warning names the missing field
            // through the exception message.
            ItemEmiStack.class.getDeclaredField("emishadowpatch$memoState");
            LOG.info("[EMI Shadow Patch] EMI batchability memo attached.");
            ItemEmiStack.class.getDeclaredField("emishadowpatch$scopeAttached");
            LOG.info("[EMI Shadow Patch] EMI item scope attached; the shadow silhouette cache can engage.");
            ItemRenderer.class.getDeclaredField("emishadowpatch$silhouetteHookAttached");
            LOG.info("[EMI Shadow Patch] Shadow silhouette replacement hook attached.");
        } catch (NoSuchFieldException e) {
            LOG.warn(
                "[EMI Shadow Patch] A mixin on EMI's item stack did NOT attach "
                    + "(missing {}), so the part it guards is inactive. Check the log for an "
                    + "apply failure.",
                e.getMessage());
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not check the mixins on EMI's item stack.", t);
        }
        // This check runs whether or not the lookups above succeeded, and only when both the memo
        // and re-batching during animations are enabled.
        if (!EmiShadowPatchConfig.reBatchDuringGuiAnimations) return;
        try {
            ItemEmiStack.class.getDeclaredField("emishadowpatch$poseCompensationAttached");
            LOG.info("[EMI Shadow Patch] GUI animation offset compensation attached.");
        } catch (NoSuchFieldException e) {
            LOG.warn(
                "[EMI Shadow Patch] The GUI animation offset compensation did NOT attach, so "
                    + "batched item icons would animate in the opposite direction to the rest of "
                    + "the screen. Check the log for an EmiBatchPoseCompensationMixin apply "
                    + "failure, or set reBatchDuringGuiAnimations=false.");
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not check the GUI animation offset compensation.", t);
        }
    }

    private static void reportSilhouetteCache() {
        if (!EmiShadowPatchConfig.cacheShadowSilhouettes) {
            LOG.info(
                "[EMI Shadow Patch] cacheShadowSilhouettes is off; using Shadow Drop's original "
                    + "model render.");
            return;
        }
        try {
            // A missing marker field jumps straight to the NoSuchFieldException branch, so the
            // atlas is never consulted in that case.
            ItemRenderer.class.getDeclaredField("emishadowpatch$silhouetteHookAttached");
            // isReady does not create the atlas; it is true only after ensureReady has built the
            // texture without failing, so a check made before the first silhouette is stored
            // reports not ready.
            if (ShadowMaskAtlas.isReady()) {
                LOG.info(
                    "[EMI Shadow Patch] Silhouette cache ready: {} atlas cells available.",
                    ShadowMaskAtlas.capacity());
            } else {
                LOG.warn(
                    "[EMI Shadow Patch] Silhouette replacement hook is attached but the mask atlas "
                        + "is not ready; shadows will use Shadow Drop's original render.");
            }
        } catch (NoSuchFieldException e) {
            LOG.warn(
                "[EMI Shadow Patch] Silhouette replacement hook did NOT attach; cached silhouettes "
                    + "will not be used. Check the log for a ShadowSilhouetteMixin apply failure.");
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not check silhouette cache readiness.", t);
        }
    }

    private static void reportShadowLayerBuffer() {
        if (!EmiShadowPatchConfig.accumulateShadowDraws) {
            LOG.info("[EMI Shadow Patch] accumulateShadowDraws is off; shadows keep one draw call each.");
            return;
        }
        // The state comes from markRegistered or markFailed; if neither has run, detail still
        // reads "not attempted yet", which tells the reader that registration was never tried.
        if (ShadowLayerBuffer.isRegistered()) {
            LOG.info(
                "[EMI Shadow Patch] Shadow draw calls are being accumulated ({}).",
                ShadowLayerBuffer.detail());
        } else {
            LOG.warn(
                "[EMI Shadow Patch] Shadow draw calls are NOT being accumulated ({}). Shadows will "
                    + "still draw correctly, but each one costs its own draw call. Check the log for "
                    + "a RenderBuffersMixin apply failure.",
                ShadowLayerBuffer.detail());
        }
    }

    /**
     * Reports EMI's own batched-renderer state, together with the inputs EMI derives it from.
     */
    private static void reportEmiBatching() {
        // EMI's effective decision is logged next to the config value, because the two differ when
        // EMI overrides the config.
        boolean enabled = StackBatcher.isEnabled();
        boolean configWantsIt = EmiConfig.useBatchedRenderer;
        LOG.info(
            "[EMI Shadow Patch] EMI batched renderer: {} (config use-batched-renderer={}).",
            enabled ? "ENABLED" : "DISABLED",
            configWantsIt);

        // Log the inputs EMI combines, not only its conclusion: "disabled" alone does not say
        // whether the config opted out or the Sodium check turned it off.
        Boolean incompatible = readStaticBoolean(StackBatcher.class, "isIncompatibleSodiumLoaded");
        LOG.info(
            "[EMI Shadow Patch] EMI's own inputs: useBatchedRenderer={}, "
                + "isIncompatibleSodiumLoaded={}, isEnabled()={}.",
            configWantsIt, incompatible, enabled);

        // The Sodium diagnosis is only relevant when the config asks for batching but EMI still
        // reports it as off.
        if (!enabled && configWantsIt) {
            diagnoseDisabledBatching();
        }

        if (enabled) {
            LOG.info(
                "[EMI Shadow Patch] Note that EMI only batches items that are not enchanted, not "
                    + "damaged, have a non-builtin model, and whose model is exactly a "
                    + "SimpleBakedModel (the Mojang name for EMI's BasicBakedModel). A large modpack "
                    + "list is often mostly outside that set; the overlay's batched/unbatchable "
                    + "split shows your ratio.");
        }
    }

    /**
     * Reads a static field, so getBoolean receives null for the instance; setAccessible allows
     * private fields, and any failure, including a missing field or a non-boolean type, yields
     * null.
     */
    private static Boolean readStaticBoolean(Class<?> owner, String fieldName) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Explains why EMI turned its batched renderer off although the config asks for it: logs
     * the loaded Sodium-family mod ids and the outcome of EMI's class probe.
     */
    private static void diagnoseDisabledBatching() {
        // Each id is queried separately; isModLoaded reports false when the mod list itself cannot
        // be queried.
        boolean sodium = isModLoaded("sodium");
        boolean rubidium = isModLoaded("rubidium");
        boolean embeddium = isModLoaded("embeddium");
        // This is checked without initializing the class, so merely detecting the legacy API does
        // not run its static initializer.
        boolean legacyApi =
            classPresent("me.jellysquid.mods.sodium.client.render.vertex.VertexBufferWriter");

        LOG.warn(
            "[EMI Shadow Patch] EMI has turned its batched renderer OFF. Loaded mod ids: "
                + "sodium={}, rubidium={}, embeddium={}. EMI only runs its probe when sodium or "
                + "rubidium is loaded — Embeddium declares a stub id of 'rubidium' for exactly this "
                + "kind of detection.",
            sodium, rubidium, embeddium
        );
        // The modern class is always probed with initialization, while the legacy class is probed
        // only when it was found above.
        LOG.warn(
            "[EMI Shadow Patch] EMI's probe, reproduced: modern {} / legacy {}.",
            emiStyleProbe("net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter"),
            legacyOf(legacyApi)
        );

        // The advice is printed only when a legacy Sodium class is present, since that is the case
        // the two probe results help tell apart.
        if (legacyApi) {
            LOG.warn(
                "[EMI Shadow Patch] The fix is to get EMI's batched renderer back, not to shave "
                    + "costs off the per-item path: without batching, every item in every GUI is "
                    + "drawn individually. If the modern API resolves above, set "
                    + "forceEmiBatchedRenderer=true in config/emi_shadow_patch-client.toml to lift "
                    + "EMI's decision. If it does not resolve, the Sodium build really is a legacy "
                    + "one and should be updated.");
        }
    }

    /**
     * Avoids a second initializing probe for a class already known to be absent, reporting
     * "(absent)" instead.
     */
    private static String legacyOf(boolean present) {
        return present
            ? emiStyleProbe("me.jellysquid.mods.sodium.client.render.vertex.VertexBufferWriter")
            : "(absent)";
    }

    /** Loads and initializes the class through StackBatcher's class loader, as EMI's probe does. */
    private static String emiStyleProbe(String className) {
        try {
            // Initializing through StackBatcher's loader makes static-initializer and linkage
            // errors surface in the same way they would for EMI.
            Class.forName(className, true, StackBatcher.class.getClassLoader());
            return "RESOLVES";
        } catch (Throwable t) {
            String message = t.getMessage();
            // Long messages are cut to keep the log line readable: a 300-character message becomes
            // its first 120 characters plus "...", and a null message leaves only the exception
            // class name.
            if (message != null && message.length() > 120) {
                message = message.substring(0, 120) + "...";
            }
            return "fails with " + t.getClass().getName()
                + (message == null ? "" : ": " + message);
        }
    }

    private static boolean isModLoaded(String modId) {
        try {
            // Any failure, for example ModList not being available yet, is treated as the mod
            // being absent.
            return ModList.get().isLoaded(modId);
        } catch (Throwable t) {
            // ModList may be unavailable; report the mod as absent.
            return false;
        }
    }

    private static boolean classPresent(String className) {
        try {
            // Passing false loads the class without running its static initializer, so this only
            // tests whether the class can be found.
            Class.forName(className, false, HookSelfCheck.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Drives {@code shadowPasses} through the real increment site, then takes the probe's
     * increment back off the counter.
     */
    private static void checkCounterProbe() {
        // Taken immediately before the construction, so that exactly one increment is expected
        // from it.
        long before = EmiShadowPatchStats.shadowPasses.get();
        // The instance is built with a buffer source that returns null and all-zero arguments, and
        // is discarded; only its effect on the counter is used.
        new ShadowBufferSource(renderType -> null, 0, 0, 0, 0);
        // Only an increase of exactly one counts as live; no change, or any other change, takes
        // the warning branch.
        boolean live = EmiShadowPatchStats.shadowPasses.get() == before + 1;

        if (live) {
            // Removes the probe's own pass so the overlay does not count it: for example, 0
            // becomes 1 after construction and is set back to 0 here.
            EmiShadowPatchStats.shadowPasses.decrementAndGet();
            LOG.info("[EMI Shadow Patch] Shadow counters are live; the debug overlay will report real numbers.");
        } else {
            LOG.warn(
                "[EMI Shadow Patch] Shadow counters did not attach. The patch still works, but the "
                    + "overlay's 'shadows drawn/s' and 'unbatched/s' figures will read zero and should "
                    + "be ignored.");
        }
    }

    /**
     * getDeclaredMethod finds methods of any visibility but only those declared on the class
     * itself; only NoSuchMethodException is caught here, and other errors reach runOnce's catch.
     */
    private static boolean hasMethod(Class<?> owner, String name, Class<?>... params) {
        try {
            owner.getDeclaredMethod(name, params);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private HookSelfCheck() {}
}
