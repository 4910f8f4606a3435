package dev.qln.emishadowpatch;

import dev.emi.emi.screen.StackBatcher;

import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(EmiShadowPatch.MOD_ID)
public final class EmiShadowPatch {

    public static final String MOD_ID = "emi_shadow_patch";

    private static final Logger LOG = LogManager.getLogger(MOD_ID);

    /**
     * On a dedicated server nothing is registered, so config, listeners and the silhouette layer
     * are client-only.
     */
    public EmiShadowPatch() {
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }

        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EmiShadowPatchConfig.SPEC);
        // Before the file is loaded, refresh swallows the failure and the snapshot keeps its
        // defaults.
        EmiShadowPatchConfig.refresh();

        // Cached item matches depend on tag contents, so drop them whenever tags change.
        MinecraftForge.EVENT_BUS.addListener(this::onTagsUpdated);

        // Bake and config events arrive on the mod bus; the tag event above arrives on the Forge
        // bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onModelsBaked);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onConfigReloaded);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onConfigLoading);
    }

    /**
     * Adds the silhouette render type to EMI's batcher as an extra layer, so silhouettes drawn while
     * batching are included. Only done when EMI is loaded and the silhouette cache is on.
     */
    private void registerSilhouetteLayerWithEmi() {
        // Throwable is caught so a missing or changed EMI class only costs the layer, not startup.
        try {
            if (!ModList.get().isLoaded("emi")) {
                return;
            }
            // Read when the config loads. Toggling the option afterwards does not add or remove
            // the layer.
            if (!EmiShadowPatchConfig.cacheShadowSilhouettes) {
                return;
            }
            StackBatcher.EXTRA_RENDER_LAYERS.add(ShadowSilhouetteRenderType.get());
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not register the silhouette layer with EMI's batcher; "
                    + "cached silhouettes will not appear while batching is on.", t);
        }
    }

    private void onModelsBaked(ModelEvent.BakingCompleted event) {
        // Silhouettes are derived from the baked models, so a rebake invalidates the atlas.
        ShadowMaskAtlas.reset();
    }

    private void onTagsUpdated(TagsUpdatedEvent event) {
        ItemMatchCache.clear();
    }

    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (event.getConfig().getType() == ModConfig.Type.CLIENT) {
            EmiShadowPatchConfig.refresh();
            // A reload can change the configured tag lists that cached matches were built from.
            ItemMatchCache.clear();
        }
    }

    private void onConfigLoading(ModConfigEvent.Loading event) {
        if (event.getConfig().getType() == ModConfig.Type.CLIENT) {
            EmiShadowPatchConfig.refresh();
            // Only now does cacheShadowSilhouettes hold the file's value.
            registerSilhouetteLayerWithEmi();
        }
    }
}
