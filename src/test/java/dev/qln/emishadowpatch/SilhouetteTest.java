/*
 * Checks that EMI item shadows are replaced by silhouettes, baked once into a mask atlas and then
 * drawn as one quad. It also checks where that path stops: block-entity items and scissored draws
 * keep Shadow Drop's shadow, some models are not cacheable, the atlas fills up, a rebake clears
 * the state, and debug dumps are capped. emiStack registers a fresh item with its own model, so
 * each stack starts with an uncached model. Counters in EmiShadowPatchStats are read before and
 * compared after.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.emi.emi.api.stack.ItemEmiStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** Shadows replaced by cached silhouettes, and their ASCII dump. */
class SilhouetteTest {

    /**
     * Suffix for registered test item ids, so each registration gets a new name.
     */
    private static int items;

    /** An opaque top half, a clear bottom half. */
    private static final int[] TOP_HALF = Main.pixels((x, y) -> y < 8 ? 0xFFFFFFFF : 0);

    /** A new item with its own model, as EMI would list it. */
    private static ItemEmiStack emiStack(BakedModel model) throws Exception {
        // Registers a new item and binds the given model to it on the client's item renderer.
        Item item = ForgeRegistries.ITEMS.register(new ResourceLocation("test", "item_" + items++), new Item());
        TestClient.get().getItemRenderer().setModel(item, model);
        return new ItemEmiStack(new ItemStack(item));
    }

    @Test
    void anEmiItemsShadowIsBakedOnItsFirstDrawAndIsOneSilhouetteQuadAfter() throws Exception {
        Minecraft minecraft = TestClient.get();
        // The silhouette type gets its own fixed buffer so its vertices can be inspected; other
        // types go to the shared buffer.
        RenderType silhouetteType = ShadowSilhouetteRenderType.get();
        BufferBuilder silhouettes = new BufferBuilder(256);
        Map<RenderType, BufferBuilder> fixed = new HashMap<>(Map.of(silhouetteType, silhouettes));
        GuiGraphics gui = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource(new BufferBuilder(256), fixed));
        ItemEmiStack stack = emiStack(Main.flatModel(Main.sprite(TOP_HALF)));
        long baked = EmiShadowPatchStats.shadowMasksBaked.get();
        long replaced = EmiShadowPatchStats.shadowsReplacedBySilhouette.get();

        // The first draw bakes a mask and keeps the usual shadow, so the replacement count does
        // not move.
        stack.render(gui, 2, 2, 0.0F, 0);
        assertEquals(baked + 1, EmiShadowPatchStats.shadowMasksBaked.get());
        assertEquals(replaced, EmiShadowPatchStats.shadowsReplacedBySilhouette.get());
        // The second draw finds the cached mask and draws the silhouette in place of the shadow.
        stack.render(gui, 2, 2, 0.0F, 0);
        assertEquals(replaced + 1, EmiShadowPatchStats.shadowsReplacedBySilhouette.get());
        // The silhouette is a single quad: four vertices in its buffer.
        assertEquals(4, silhouettes.vertices().size());
        assertEquals(0.5F, silhouettes.vertices().get(0)[6]);
    }

    @Test
    void blockEntityItemsAndScissoredDrawsKeepShadowDropsShadow() throws Exception {
        Minecraft minecraft = TestClient.get();
        GuiGraphics gui = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        ItemEmiStack chest = new ItemEmiStack(new ItemStack(Main.item("chest")));
        ItemEmiStack flat = emiStack(Main.flatModel(Main.sprite(TOP_HALF)));
        long replaced = EmiShadowPatchStats.shadowsReplacedBySilhouette.get();
        long rejected = EmiShadowPatchStats.shadowMasksRejected.get();
        // The chest is rejected on both draws, so no mask is kept that would let the second draw
        // skip the check.
        chest.render(gui, 2, 2, 0.0F, 0);
        chest.render(gui, 2, 2, 0.0F, 0);
        assertEquals(rejected + 2, EmiShadowPatchStats.shadowMasksRejected.get());
        // Under a scissor, even a cacheable model drawn twice is never replaced.
        gui.enableScissor(0, 0, 50, 50);
        flat.render(gui, 2, 2, 0.0F, 0);
        flat.render(gui, 2, 2, 0.0F, 0);
        gui.disableScissor();
        assertEquals(replaced, EmiShadowPatchStats.shadowsReplacedBySilhouette.get());
    }

    @Test
    void theMaskIsCoverageTimesSpriteAlpha() {
        int[] leftHalf = Main.pixels((x, y) -> x < 8 ? 0x80FFFFFF : 0);
        byte[] mask = ShadowSilhouetteBaker.bake(Main.flatModel(Main.sprite(leftHalf))).mask();
        // The mask is 32 by 32 RGBA, so (row * 32 + column) * 4 + 3 is a pixel's alpha; column 4
        // of row 10 lies under the left half and carries the sprite's 0x80 alpha, 128, while
        // column 28 lies in the clear right half.
        assertEquals(128, mask[(10 * 32 + 4) * 4 + 3] & 0xFF);
        assertEquals(0, mask[(10 * 32 + 28) * 4 + 3] & 0xFF);
    }

    @Test
    void modelsOverTwentyFourQuadsAnimatedSpritesAndSubclassesAreNotCached() {
        BakedQuad quad = Main.flatModel(Main.sprite(TOP_HALF)).m_213637_(null, null, null).get(0);
        // 24 quads is cacheable and 25 is not, so 24 is the upper bound.
        assertTrue(ShadowSilhouetteBaker.isCacheable(new SimpleBakedModel(Collections.nCopies(24, quad), Map.of(), new Matrix4f())));
        assertFalse(ShadowSilhouetteBaker.isCacheable(new SimpleBakedModel(Collections.nCopies(25, quad), Map.of(), new Matrix4f())));
        // A sprite built with a second pixel array is refused, and bake returns null.
        assertNull(ShadowSilhouetteBaker.bake(Main.flatModel(Main.sprite(TOP_HALF, Main.pixels((x, y) -> 0)))));
        // An anonymous subclass of SimpleBakedModel is refused even with a single quad.
        assertFalse(ShadowSilhouetteBaker.isCacheable(new SimpleBakedModel(List.of(quad), Map.of(), new Matrix4f()) { }));
    }

    @Test
    void aFullAtlasRefusesFurtherMasks() throws Exception {
        TestClient.get();
        // The bytes of one 32 by 32 RGBA cell.
        byte[] mask = new byte[32 * 32 * 4];
        try {
            int cells = 0;
            // store returns a cell index of zero or more while there is room, then -1.
            while (ShadowMaskAtlas.store(mask) >= 0) {
                cells++;
            }
            assertEquals(ShadowMaskAtlas.capacity(), ShadowMaskAtlas.cellCount());
            assertTrue(cells > 0);
            assertEquals(-1, ShadowMaskAtlas.store(mask));
        } finally {
            // Reset in finally so a full atlas is not left behind for other tests.
            ShadowMaskAtlas.reset();
        }
    }

    @Test
    void aRebakeDropsAtlasCacheAndItemScopeOnTheRenderThreadAndQueuesFromAnyOther() throws Exception {
        TestClient.get();
        BakedModel model = Main.flatModel(Main.sprite(TOP_HALF));
        ShadowSilhouetteCache.get(model);
        EmiItemScope.enter();
        // reset run from another thread is queued, so the cache entry and the item scope survive
        // until RenderSystem.replayQueue runs it.
        Thread other = new Thread(ShadowMaskAtlas::reset);
        other.start();
        other.join();
        assertTrue(ShadowSilhouetteCache.contains(model) && EmiItemScope.isActive());
        RenderSystem.replayQueue();
        // Once the queue runs, the model is gone from the cache, the scope depth is cleared and
        // the atlas is no longer ready.
        assertFalse(ShadowSilhouetteCache.contains(model) || EmiItemScope.isActive() || ShadowMaskAtlas.isReady());

        ShadowSilhouetteCache.get(model);
        EmiItemScope.enter();
        // A BakingCompleted event on the mod bus gives the same reset, seen here without any queue
        // replay.
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModelEvent.BakingCompleted());
        assertFalse(ShadowSilhouetteCache.contains(model) || EmiItemScope.isActive() || ShadowMaskAtlas.isReady());
    }

    @Test
    void withDebugShadowMasksEachModelIsDumpedOnceAsItsShapeAtMostTwelve() throws Exception {
        Minecraft minecraft = TestClient.get();
        GuiGraphics gui = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        EmiShadowPatchConfig.debugShadowMasks = true;
        try {
            List<ItemEmiStack> stacks = new ArrayList<>();
            // Thirteen models, each drawn twice: each model is dumped only once, and dumps stop at
            // twelve.
            for (int i = 0; i < 13; i++) {
                stacks.add(emiStack(Main.flatModel(Main.sprite(TOP_HALF))));
            }
            for (ItemEmiStack stack : stacks) {
                stack.render(gui, 2, 2, 0.0F, 0);
                stack.render(gui, 2, 2, 0.0F, 0);
            }
        } finally {
            EmiShadowPatchConfig.debugShadowMasks = false;
        }
        List<String> dumps = TestClient.LOG.stream().filter(line -> line.contains("silhouette for")).toList();
        assertEquals(12, dumps.size());
        String[] art = dumps.get(0).split("\n");
        // After the header line, the art's first row is the opaque top of TOP_HALF, all '#', and
        // row 32 is the clear bottom, all '.'.
        assertEquals("#".repeat(32), art[1].trim());
        assertEquals(".".repeat(32), art[32].trim());
    }
}
