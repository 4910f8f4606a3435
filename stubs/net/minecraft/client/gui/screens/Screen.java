package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;

/** Stand-in for Minecraft's Screen: a size, and the renderables drawn in order. */
public class Screen {

    protected final List<Renderable> renderables = new ArrayList<>();
    public int width;
    public int height;

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void addRenderableOnly(Renderable renderable) {
        renderables.add(renderable);
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
