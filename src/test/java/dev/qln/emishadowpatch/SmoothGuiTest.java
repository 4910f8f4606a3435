/*
 * With SmoothGui present, checks that EMI's StackBatcher is rebaked on each frame while the screen
 * animates and reused once SmoothGui.displacement is back to 0. It checks that renderForBatch
 * offsets vertices against the displacement and leaves the pose stack as it found it. It also
 * checks that with reBatchDuringGuiAnimations off, SmoothGui's opt-out keeps batching disabled.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import com.ezzenix.smoothgui.SmoothGui;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.emi.emi.screen.StackBatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** EMI's batch re-baked during a GUI animation, with SmoothGui installed. */
class SmoothGuiTest {

    @Test
    void theBatchIsRebakedOnEveryBeginWhileTheScreenAnimatesAndReusedOnceItSettles() throws Exception {
        Minecraft minecraft = TestClient.get();
        // Setting the same screen again starts SmoothGui's animation afresh.
        minecraft.setScreen(minecraft.screen());
        assertTrue(StackBatcher.isEnabled());
        long rebakes = EmiShadowPatchStats.batcherRebakesDuringAnimation.get();
        TestClient.frame();
        TestClient.frame();
        // Two animated frames, two rebakes.
        assertEquals(rebakes + 2, EmiShadowPatchStats.batcherRebakesDuringAnimation.get());
        while (SmoothGui.displacement != 0.0F) {
            TestClient.frame();
        }
        // One extra frame after the animation ends, so the baseline below is taken on a settled
        // screen.
        TestClient.frame();
        long settled = EmiShadowPatchStats.batcherRebakesDuringAnimation.get();
        TestClient.frame();
        assertEquals(settled, EmiShadowPatchStats.batcherRebakesDuringAnimation.get());
        assertTrue(Main.emiList().batcher().isPopulated());
    }

    /** Bakes the stone into a batch; returns the y of the item's last vertex. */
    private static float bake(GuiGraphics gui) {
        BufferBuilder batch = new BufferBuilder(256);
        // The buffer function returns the same batch for every render type, so all the stone's
        // vertices land in it.
        new ItemEmiStack(new ItemStack(Main.item("stone"))).renderForBatch(type -> batch, gui, 0, 0, 0, 0.0F);
        return batch.vertices().get(batch.vertices().size() - 1)[1];
    }

    @Test
    void renderForBatchIsOffsetAgainstTheDisplacementAndLeavesThePoseAsFound() throws Exception {
        Minecraft minecraft = TestClient.get();
        GuiGraphics gui = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        PoseStack pose = gui.m_280168_();
        float still = bake(gui);
        SmoothGui.displacement = 10.0F;
        SmoothGui.applied = true;
        try {
            Matrix4f before = new Matrix4f(pose.m_85850_().m_252922_());
            int depth = pose.depth();
            // With displacement 10 applied, the baked y shifts by 20; the matrix and depth checks
            // then show the offset was undone before returning.
            assertEquals(still + 20.0F, bake(gui), 1.0E-3F);
            assertEquals(before, pose.m_85850_().m_252922_());
            assertEquals(depth, pose.depth());
        } finally {
            SmoothGui.displacement = 0.0F;
            SmoothGui.applied = false;
        }
    }

    @Test
    void withReBatchingOffSmoothGuisOptOutStands() throws Exception {
        TestClient.get();
        Field decision = StackBatcher.class.getDeclaredField("overrideDecision");
        decision.setAccessible(true);
        // The current decision is kept so finally can restore it.
        int taken = decision.getInt(null);
        EmiShadowPatchConfig.reBatchDuringGuiAnimations = false;
        // Clearing overrideDecision makes isEnabled decide again under the changed config.
        decision.setInt(null, 0);
        try {
            assertFalse(StackBatcher.isEnabled());
        } finally {
            EmiShadowPatchConfig.reBatchDuringGuiAnimations = true;
            decision.setInt(null, taken);
        }
    }
}
