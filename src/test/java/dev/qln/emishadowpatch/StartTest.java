/*
 * Checks the full start with Shadow Drop and EMI loaded: the config file is written to the game
 * folder, the silhouette type is among EMI's extra batch layers, the mixin plugin applies mixins,
 * and the marker fields are on ItemEmiStack and ItemRenderer.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.emi.emi.screen.StackBatcher;

import net.minecraft.client.renderer.entity.ItemRenderer;

import org.junit.jupiter.api.Test;

/** The start, with Shadow Drop and EMI installed. */
class StartTest {

    @Test
    void theStartConstructsTheModWhichRegistersItsConfigAndSilhouetteLayerWithTheMixinsWoven() throws Exception {
        TestClient.get();
        assertTrue(Files.exists(TestClient.gameDir.resolve("config/emi_shadow_patch-client.toml")));
        assertTrue(StackBatcher.EXTRA_RENDER_LAYERS.contains(ShadowSilhouetteRenderType.get()));
        assertTrue(new EmiShadowPatchMixinPlugin().shouldApplyMixin("any", "any"));
        // HookSelfCheck's markers: the mixins were woven into the host's classes.
        ItemEmiStack.class.getDeclaredField("emishadowpatch$memoState");
        // getDeclaredField throws NoSuchFieldException when a marker is absent, which fails the
        // test with no assertion needed.
        ItemEmiStack.class.getDeclaredField("emishadowpatch$scopeAttached");
        ItemRenderer.class.getDeclaredField("emishadowpatch$silhouetteHookAttached");
    }
}
