package dev.emi.emi.screen;

import java.util.List;

import dev.emi.emi.api.stack.ItemEmiStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;

/** Stand-in for EMI's screen manager: the item list beside the screen, a grid of 18-pixel cells. */
public class EmiScreenManager implements Renderable {

    private final List<ItemEmiStack> stacks;
    private final StackBatcher batcher = new StackBatcher();
    private final int left;
    private final int top;
    private final int columns;

    public EmiScreenManager(List<ItemEmiStack> stacks, int left, int top, int columns) {
        this.stacks = stacks;
        this.left = left;
        this.top = top;
        this.columns = columns;
    }

    public StackBatcher batcher() {
        return batcher;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        batcher.begin(left, top, 0);
        for (int i = 0; i < stacks.size(); i++) {
            batcher.render(stacks.get(i), guiGraphics, left + (i % columns) * 18, top + (i / columns) * 18,
                partialTick);
        }
        batcher.draw();
    }
}
