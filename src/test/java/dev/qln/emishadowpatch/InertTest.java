/*
 * Runs the start with only this mod and EMI loaded and checks the patch stays inert. The mixin
 * plugin refuses mixins, ItemRenderer has no silhouette marker field, items still draw, no shadow
 * pass is counted and no log line contains "Hook".
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;

import org.junit.jupiter.api.Test;

/** The start without Shadow Drop installed (run with -Dmods=emi_shadow_patch,emi). */
class InertTest {

    @Test
    void withoutShadowDropNoMixinAppliesAndTheListStillDraws() throws Exception {
        TestClient.get();
        assertFalse(new EmiShadowPatchMixinPlugin().shouldApplyMixin("any", "any"));
        assertThrows(NoSuchFieldException.class,
            () -> ItemRenderer.class.getDeclaredField("emishadowpatch$silhouetteHookAttached"));
        // Resets the per-type counts so the check below sees only this frame's draw calls.
        BufferUploader.resetCounts();
        TestClient.frame();
        assertTrue(BufferUploader.drawCalls(RenderType.ITEM) > 0);
        assertEquals(0, EmiShadowPatchStats.shadowPasses.get());
        assertFalse(TestClient.logged("Hook"));
    }
}
