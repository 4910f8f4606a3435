package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Stand-in for Minecraft's AbstractContainerScreen: a centred panel with its title, each slot's
 * grey background and the item in it, then the screen's renderables.
 */
public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    public static final int SLOT_GREY = 0xFF8B8B8B;

    protected final T menu;
    protected final String title;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, String title) {
        this.menu = menu;
        this.title = title;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** getMenu */
    public T m_6262_() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill replaces the textured background that a subclass's renderBg draws.
        guiGraphics.m_280509_(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot slot : menu.f_38839_) {
            int x = leftPos + slot.f_40220_;
            int y = topPos + slot.f_40221_;
            guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_GREY);
            if (slot.getItem() != null) {
                guiGraphics.renderItem(slot.getItem(), x, y);
            }
        }
        // Unlike Minecraft, which draws renderables before slots and labels, these come last.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
