/*
 * Gates every mixin in this mod's mixin config on whether the mod ids shadowdrop and emi both
 * appear in the loading mod list. onLoad checks once and stores the answer in a static flag.
 * shouldApplyMixin returns that flag for each mixin, so either all of them apply or none do. The
 * remaining hooks add no mixins, name no refmap and do nothing around application.
 */
package dev.qln.emishadowpatch;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the mixins only when both Shadow Drop and EMI are loaded; otherwise every mixin is skipped.
 */
public final class EmiShadowPatchMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    /**
     * Written by onLoad, which Mixin calls before asking shouldApplyMixin; it stays false if
     * detection fails.
     */
    private static boolean targetsPresent;

    @Override
    public void onLoad(String mixinPackage) {
        targetsPresent = detectTargets();
        if (targetsPresent) {
            LOG.info("[EMI Shadow Patch] Shadow Drop and EMI detected; applying performance mixins.");
        } else {
            LOG.info("[EMI Shadow Patch] Shadow Drop and/or EMI not present; staying inert.");
        }
    }

    private static boolean detectTargets() {
        try {
            LoadingModList modList = LoadingModList.get();
            if (modList == null) {
                // The mod list is not available, so the targets cannot be confirmed.
                return false;
            }
            // Both ids must resolve to a mod file; if either is missing, the result is false.
            return modList.getModFileById("shadowdrop") != null && modList.getModFileById("emi") != null;
        } catch (Throwable t) {
            LOG.warn("[EMI Shadow Patch] Could not determine whether Shadow Drop and EMI are loaded; "
                    + "staying inert.", t);
            return false;
        }
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // There is no per-target filtering: the same flag answers for every target and mixin.
        return targetsPresent;
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
