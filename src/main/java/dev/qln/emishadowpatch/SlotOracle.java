package dev.qln.emishadowpatch;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Answers "is this origin a container slot?" without touching the menu on every request.
 *
 * In slot-list mode the slot origins of the current container screen's menu are collected
 * into a set, cached per screen, menu, GUI position and slot count.
 */
public final class SlotOracle {

    private static final LongOpenHashSet SLOT_ORIGINS = new LongOpenHashSet(64);

    private static Screen cachedScreen;
    private static AbstractContainerMenu cachedMenu;
    private static int cachedLeft;
    private static int cachedTop;
    /**
     * -1 never equals a real slot count, so the first container screen always rebuilds.
     */
    private static int cachedSlotCount = -1;

    private SlotOracle() {}

    /** Refreshes the slot set for the given screen. */
    public static void beginScreenFrame(Screen screen) {
        // Outside slot-list mode the set stays empty, so isSlotOrigin() always answers false.
        if (EmiShadowPatchConfig.slotDetection != EmiShadowPatchConfig.SlotDetection.SLOT_LIST) {
            // Keep the screen identity so a mode flip cannot replay stale slots.
            if (cachedScreen != screen || cachedMenu != null) clear(screen);
            return;
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            AbstractContainerMenu menu = container.m_6262_();
            int left = container.getGuiLeft();
            int top = container.getGuiTop();
            int slotCount = menu.f_38839_.size();
            // Position is part of the key because stored origins are absolute screen coordinates
            // and shift when the GUI moves.
            if (cachedScreen == screen && cachedMenu == menu
                && cachedLeft == left && cachedTop == top && cachedSlotCount == slotCount) {
                return;
            }
            SLOT_ORIGINS.clear();
            for (Slot slot : menu.f_38839_) {
                // Slot coordinates are relative to the GUI's top-left corner and are stored as
                // screen positions.
                SLOT_ORIGINS.add(pack(slot.f_40220_ + left, slot.f_40221_ + top));
            }
            cachedScreen = screen;
            cachedMenu = menu;
            cachedLeft = left;
            cachedTop = top;
            cachedSlotCount = slotCount;
        } else if (cachedScreen != screen || cachedMenu != null) {
            clear(screen);
        }
    }

    private static void clear(Screen screen) {
        SLOT_ORIGINS.clear();
        cachedScreen = screen;
        cachedMenu = null;
        cachedLeft = 0;
        cachedTop = 0;
        cachedSlotCount = -1;
    }

    /** True when the given screen position is exactly the origin of a cached slot. */
    public static boolean isSlotOrigin(int x, int y) {
        return SLOT_ORIGINS.contains(pack(x, y));
    }

    private static long pack(int x, int y) {
        // y is masked so a negative value does not sign-extend into x's half; for example, y = -1
        // fills only the low 32 bits.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }
}
