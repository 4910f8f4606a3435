/*
 * Calls Shadow Drop's slot probe and item/tag matcher through the ItemRenderer methods
 * shadowdrop$isInSlot and shadowdrop$matchesItemOrTag, and checks the answers this patch gives.
 * Under SLOT_LIST the probe answers from the open container menu's slot origins and follows the
 * screen when it is laid out again. Under PIXEL_PROBE, Shadow Drop answers itself and
 * slotProbesServed stays put. Matching is compared with Shadow Drop's own answers, then checked
 * for memo hits, for drops on tag updates and config saves, and for the limit on lists the
 * ItemMatchCache holds. defaults puts both config fields back after each test.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.terrunic.shadowdrop.ShadowDropConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Shadow Drop's slot probe and item/tag lookup, answered through the woven ItemRenderer. */
class ShadowDropHooksTest {

    /**
     * One item id, one tag and a tag entry with no colon; of the four stacks below, only diamond
     * and oak planks match.
     */
    private static final List<String> ENTRIES = List.of("minecraft:diamond", "#minecraft:planks", "#no_colon");

    @AfterEach
    void defaults() {
        EmiShadowPatchConfig.slotDetection = EmiShadowPatchConfig.SlotDetection.SLOT_LIST;
        EmiShadowPatchConfig.memoizeItemTagMatching = true;
    }

    @Test
    void slotListAnswersFromTheOpenMenusSlotOriginsAndFollowsTheScreen() throws Exception {
        Minecraft minecraft = TestClient.get();
        ItemRenderer renderer = minecraft.getItemRenderer();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen();
        TestClient.frame();
        // Offsets 8 and 84 from the screen's corner give a point the test treats as a slot's
        // origin.
        int x = screen.getGuiLeft() + 8;
        int y = screen.getGuiTop() + 84;
        long served = EmiShadowPatchStats.slotProbesServed.get();
        assertTrue(renderer.shadowdrop$isInSlot(x, y, 0));
        // One pixel right of the origin is not in a slot under SLOT_LIST, so only exact origins
        // count; both probes are served, hence + 2.
        assertFalse(renderer.shadowdrop$isInSlot(x + 1, y, 0));
        assertEquals(served + 2, EmiShadowPatchStats.slotProbesServed.get());

        // Widening by 40 moves the slot 20 to the right, so the old point is no longer a slot
        // origin and x + 20 is; the last line narrows the screen back.
        screen.init(screen.width + 40, screen.height);
        TestClient.frame();
        assertFalse(renderer.shadowdrop$isInSlot(x, y, 0));
        assertTrue(renderer.shadowdrop$isInSlot(x + 20, y, 0));
        screen.init(screen.width - 40, screen.height);
    }

    @Test
    void pixelProbeLeavesTheAnswerToShadowDrop() throws Exception {
        Minecraft minecraft = TestClient.get();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen();
        EmiShadowPatchConfig.slotDetection = EmiShadowPatchConfig.SlotDetection.PIXEL_PROBE;
        TestClient.frame();
        long served = EmiShadowPatchStats.slotProbesServed.get();
        // Shadow Drop's own probe reads the slot grey anywhere inside the slot, not only at its origin.
        assertTrue(minecraft.getItemRenderer().shadowdrop$isInSlot(screen.getGuiLeft() + 9, screen.getGuiTop() + 85, 0));
        // An unchanged served count shows the patch left this probe to Shadow Drop.
        assertEquals(served, EmiShadowPatchStats.slotProbesServed.get());
    }

    @Test
    void aScreenWithoutAMenuHasNoSlots() throws Exception {
        Minecraft minecraft = TestClient.get();
        Screen container = minecraft.screen();
        TestClient.frame();
        int x = ((AbstractContainerScreen<?>) container).getGuiLeft() + 8;
        int y = ((AbstractContainerScreen<?>) container).getGuiTop() + 84;
        // A plain Screen has no menu, so the same point that was a slot now answers false.
        minecraft.setScreen(new Screen());
        TestClient.frame();
        assertFalse(minecraft.getItemRenderer().shadowdrop$isInSlot(x, y, 0));
        // Puts the container screen back for later tests.
        minecraft.setScreen(container);
    }

    @Test
    void memoisedMatchesEqualShadowDropsOwnAndAreDroppedByTagsAndSaves() throws Exception {
        ItemRenderer renderer = TestClient.get().getItemRenderer();
        List<ItemStack> stacks = new ArrayList<>();
        for (String id : List.of("diamond", "stone", "oak_planks", "glass")) {
            stacks.add(new ItemStack(Main.item(id)));
        }
        // With the memo off, the answers come from Shadow Drop itself and serve as the reference.
        EmiShadowPatchConfig.memoizeItemTagMatching = false;
        List<Boolean> own = stacks.stream().map(stack -> renderer.shadowdrop$matchesItemOrTag(stack, ENTRIES)).toList();
        assertEquals(List.of(true, false, true, false), own);
        EmiShadowPatchConfig.memoizeItemTagMatching = true;
        assertEquals(own, stacks.stream().map(stack -> renderer.shadowdrop$matchesItemOrTag(stack, ENTRIES)).toList());

        long memoised = EmiShadowPatchStats.tagMatchesMemoized.get();
        long resolved = EmiShadowPatchStats.tagResolutions.get();
        // The third pass is all memo hits: four memoised answers and no new tag resolution.
        assertEquals(own, stacks.stream().map(stack -> renderer.shadowdrop$matchesItemOrTag(stack, ENTRIES)).toList());
        assertEquals(memoised + 4, EmiShadowPatchStats.tagMatchesMemoized.get());
        assertEquals(resolved, EmiShadowPatchStats.tagResolutions.get());

        // A TagsUpdatedEvent drops the memo, so the next lookup resolves tags once more.
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        renderer.shadowdrop$matchesItemOrTag(stacks.get(0), ENTRIES);
        assertEquals(resolved + 1, EmiShadowPatchStats.tagResolutions.get());
        // Saving Shadow Drop's config drops the memo too: a second new resolution.
        ShadowDropConfig.save();
        renderer.shadowdrop$matchesItemOrTag(stacks.get(0), ENTRIES);
        assertEquals(resolved + 2, EmiShadowPatchStats.tagResolutions.get());
    }

    @Test
    void anEmptyListMatchesNothingAndANinthListDropsTheOthers() throws Exception {
        TestClient.get();
        ItemStack diamond = new ItemStack(Main.item("diamond"));
        // An empty entry list matches nothing.
        assertFalse(ItemMatchCache.matches(diamond, List.of()));
        List<String> first = new ArrayList<>(List.of("minecraft:diamond"));
        // Clearing first means the counts below depend only on this test's lookups.
        ItemMatchCache.clear();
        ItemMatchCache.matches(diamond, first);
        for (int i = 0; i < 8; i++) {
            // Eight more lists, each a separate object, make nine in all; the ninth drops the
            // others, first included.
            ItemMatchCache.matches(diamond, new ArrayList<>(List.of("minecraft:stone")));
        }
        long resolved = EmiShadowPatchStats.tagResolutions.get();
        assertTrue(ItemMatchCache.matches(diamond, first));
        // first has to be resolved again, adding exactly one resolution.
        assertEquals(resolved + 1, EmiShadowPatchStats.tagResolutions.get());
    }
}
