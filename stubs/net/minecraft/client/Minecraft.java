package net.minecraft.client;

import com.ezzenix.smoothgui.SmoothGui;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.fml.ModList;

/**
 * Stand-in for the Minecraft client: its font, level, textures, item renderer and GUI buffers,
 * the open screen, and a frame that draws that screen.
 */
public class Minecraft {

    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** level: null until one is joined */
    public Object f_91073_;

    private final TextureManager textureManager = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final int width;
    private final int height;
    private Screen screen;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * A null screen throws here, but Minecraft's setScreen accepts null, choosing a title or death
     * screen or closing the GUI, and first calls removed on the old screen.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        screen.init(width, height);
        if (ModList.get().isLoaded("smoothgui")) {
            SmoothGui.onScreenOpened();
        }
    }

    /** Draws one frame of the open screen and returns what it drew. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        RenderSystem.replayQueue();
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        boolean smoothGui = ModList.get().isLoaded("smoothgui");
        if (smoothGui) {
            SmoothGui.beforeScreen(graphics.m_280168_());
        }
        screen.render(graphics, mouseX, mouseY, 0.0F);
        if (smoothGui) {
            SmoothGui.afterScreen(graphics.m_280168_());
        }
        graphics.m_280262_();
        return graphics;
    }
}
