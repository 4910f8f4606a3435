/*
 * Unlike Minecraft's Main, which reads launch options and hands over to the game loop, main here
 * builds a client step by step and draws frames for the -Dseconds time. It then prints the last
 * frame's text and the draw calls per frame.
 */
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.emi.emi.screen.EmiScreenManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.terrunic.shadowdrop.ShadowDropConfig;

import org.joml.Matrix4f;

/**
 * Stand-in for the game's start under Forge, run under the launcher agent: constructs the
 * installed mods, loads the client configs, bakes the item models, joins a level, opens a
 * container screen with EMI's item list beside it and draws frames of it, reloading a config
 * whose file changed between frames. Options: {@code -Dmods=a,b,c} (installed mods) and
 * {@code -Dseconds=N} (how long frames are drawn, at about 60 a second).
 */
public final class Main {

    /** The {@code @Mod} classes Forge would find on the mods' class path. */
    private static final String[] MOD_CLASSES = {"dev.qln.emishadowpatch.EmiShadowPatch"};

    public static final TagKey<Item> PLANKS_TAG =
        TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "planks"));

    private static final long FRAME_MILLIS = 16;
    private static final int MOUSE_X = 20;
    private static final int MOUSE_Y = 20;

    private static int nextSprite;
    private static EmiScreenManager emiList;

    public static void main(String[] args) throws Exception {
        double seconds = Double.parseDouble(System.getProperty("seconds", "3"));
        Minecraft minecraft = launch(Path.of("."));
        long start = System.nanoTime();
        long end = start + (long) (seconds * 1e9);
        boolean listChanged = false;
        List<Integer> drawCalls = new ArrayList<>();
        GuiGraphics frame = null;
        while (frame == null || System.nanoTime() < end) {
            // Changed config files are reloaded from this loop on the render thread, whereas Forge
            // watches config files on a background file-watcher thread.
            ConfigTracker.INSTANCE.reloadChanged(FMLJavaModLoadingContext.get().getModEventBus());
            if (!listChanged && System.nanoTime() > (start + end) / 2) {
                // A player edits Shadow Drop's list half way through; Shadow Drop saves it.
                listChanged = true;
                ShadowDropConfig.translucentItems.add("minecraft:stone");
                ShadowDropConfig.save();
                System.out.println("[start] Shadow Drop's translucent list now also names minecraft:stone (saved)");
            }
            BufferUploader.resetCounts();
            frame = minecraft.renderFrame(MOUSE_X, MOUSE_Y);
            drawCalls.add(BufferUploader.drawCalls());
            Thread.sleep(FRAME_MILLIS);
        }
        System.out.println("[start] text drawn by the last frame:");
        frame.text().forEach(line -> System.out.println("    " + line));
        int n = drawCalls.size();
        System.out.println("[start] " + n + " frames; draw calls per frame: first "
            + drawCalls.subList(0, Math.min(3, n)) + ", last " + drawCalls.subList(Math.max(0, n - 3), n)
            + ", average " + String.format("%.1f", drawCalls.stream().mapToInt(Integer::intValue).average().orElse(0)));
    }

    /** Everything up to the first frame, as the game does it; returns the client with the screen open. */
    public static Minecraft launch(Path gameDir) throws Exception {
        System.out.println("[start] installed mods: " + LoadingModList.get().getModIds());
        FMLPaths.setGameDir(gameDir);
        RenderSystem.initRenderThread();
        for (String className : MOD_CLASSES) {
            Class<?> modClass = Class.forName(className);
            String modId = modClass.getAnnotation(Mod.class).value();
            if (ModList.get().isLoaded(modId)) {
                ModLoadingContext.get().setActiveModId(modId);
                modClass.getConstructor().newInstance();
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLJavaModLoadingContext.get().getModEventBus());

        Minecraft minecraft = new Minecraft(427, 240);
        List<ItemStack> stacks = createItems(minecraft.getItemRenderer());
        // Models are handed straight to the item renderer and this event is posted by hand,
        // whereas in Forge ModelEvent.BakingCompleted follows the model manager baking every
        // model.
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModelEvent.BakingCompleted());

        ShadowDropConfig.transparentItems.add("minecraft:glass");
        ShadowDropConfig.transparentItems.add("#no_colon_here");
        ShadowDropConfig.translucentItems.add("#minecraft:planks");

        minecraft.f_91073_ = new Object();
        item("oak_planks").addTag(PLANKS_TAG);
        // The tag is bound and TagsUpdatedEvent posted by hand once a level is set, whereas in the
        // game Forge fires it when tags are loaded or received from a server.
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());

        InventoryMenu menu = new InventoryMenu();
        menu.f_38839_.get(0).set(stacks.get(0));
        menu.f_38839_.get(1).set(stacks.get(1));
        menu.f_38839_.get(2).set(stacks.get(2));
        menu.f_38839_.get(27).set(stacks.get(4));
        AbstractContainerScreen<InventoryMenu> screen = new AbstractContainerScreen<>(menu, "Inventory");
        if (ModList.get().isLoaded("emi")) {
            List<ItemEmiStack> list = new ArrayList<>();
            stacks.forEach(stack -> list.add(new ItemEmiStack(stack)));
            emiList = new EmiScreenManager(list, 310, 10, 6);
            screen.addRenderableOnly(emiList);
        }
        minecraft.setScreen(screen);
        return minecraft;
    }

    /** EMI's item list on the open screen; null without EMI. */
    public static EmiScreenManager emiList() {
        return emiList;
    }

    public static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
    }

    /** Registers the items and bakes their models; returns one stack of each. */
    private static List<ItemStack> createItems(ItemRenderer renderer) {
        TextureAtlasSprite diamond = sprite(pixels((x, y) ->
            Math.abs(x - 7.5F) + Math.abs(y - 7.5F) <= 7.0F ? 0xFFE0D040 : 0));
        TextureAtlasSprite sword = sprite(pixels((x, y) -> Math.abs(x - (15 - y)) <= 1 ? 0xFFC0C0C0 : 0));
        TextureAtlasSprite clock = sprite(pixels((x, y) -> circle(x, y) ? 0xFF30C0E0 : 0),
            pixels((x, y) -> circle(x, y) && x != 8 ? 0xFF30C0E0 : 0));
        TextureAtlasSprite solid = sprite(pixels((x, y) -> 0xFF808080));
        TextureAtlasSprite glass = sprite(pixels((x, y) -> x == 0 || y == 0 || x == 15 || y == 15 ? 0xFFFFFFFF : 0));

        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(register(renderer, "diamond", new Item(), flatModel(diamond), false));
        stacks.add(register(renderer, "stone", new BlockItem(new Block()), cubeModel(solid), false));
        stacks.add(register(renderer, "chest", new BlockItem(new ChestBlock()), cubeModel(solid), false));
        stacks.add(register(renderer, "clock", new Item(), flatModel(clock), false));
        stacks.add(register(renderer, "diamond_sword", new Item(), flatModel(sword), true));
        stacks.add(register(renderer, "oak_planks", new BlockItem(new Block()), cubeModel(solid), false));
        stacks.add(register(renderer, "glass", new BlockItem(new Block()), cubeModel(glass), false));
        return stacks;
    }

    private static ItemStack register(ItemRenderer renderer, String path, Item item, BakedModel model, boolean worn) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        renderer.setModel(item, model);
        return new ItemStack(item, 1, worn, worn);
    }

    /** A chest's block, which carries a block entity. */
    private static final class ChestBlock extends Block implements EntityBlock {
    }

    private static boolean circle(int x, int y) {
        return (x - 7.5F) * (x - 7.5F) + (y - 7.5F) * (y - 7.5F) <= 49.0F;
    }

    /** A 16x16 frame: the colour (ABGR) of each pixel. */
    public static int[] pixels(IntBinaryOperator colour) {
        int[] pixels = new int[16 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                pixels[y * 16 + x] = colour.applyAsInt(x, y);
            }
        }
        return pixels;
    }

    /** A 16x16 sprite in the next free place of a 256x256 block atlas. */
    public static TextureAtlasSprite sprite(int[]... frames) {
        int index = nextSprite++;
        // Sprites fill rows of 16 in a fixed grid, so index 17 gets u from 0.0625 to 0.125 and v
        // from 0.0625 to 0.125. Minecraft's atlas instead places sprites with its stitcher and
        // sizes itself to fit.
        float u0 = (index % 16) / 16.0F;
        float v0 = (index / 16) / 16.0F;
        return new TextureAtlasSprite(new SpriteContents(16, 16, frames), u0, u0 + 1 / 16.0F, v0, v0 + 1 / 16.0F);
    }

    /** A generated item: the sprite on a front and a back face, with no GUI transform. */
    public static SimpleBakedModel flatModel(TextureAtlasSprite sprite) {
        float front = 8.5F / 16;
        float back = 7.5F / 16;
        return new SimpleBakedModel(List.of(
            quad(Direction.SOUTH, sprite, 0, 1, front, 0, 0, front, 1, 0, front, 1, 1, front),
            quad(Direction.NORTH, sprite, 0, 1, back, 0, 0, back, 1, 0, back, 1, 1, back)),
            Map.of(), new Matrix4f());
    }

    /** A full block: six faces, turned for the GUI as vanilla's block display is. */
    public static SimpleBakedModel cubeModel(TextureAtlasSprite sprite) {
        Matrix4f gui = new Matrix4f().rotateX((float) Math.toRadians(30)).rotateY((float) Math.toRadians(225))
            .scale(0.625F);
        return new SimpleBakedModel(List.of(), Map.of(
            Direction.DOWN, List.of(quad(Direction.DOWN, sprite, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0)),
            Direction.UP, List.of(quad(Direction.UP, sprite, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0)),
            Direction.NORTH, List.of(quad(Direction.NORTH, sprite, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0)),
            Direction.SOUTH, List.of(quad(Direction.SOUTH, sprite, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1)),
            Direction.WEST, List.of(quad(Direction.WEST, sprite, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1)),
            Direction.EAST, List.of(quad(Direction.EAST, sprite, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0))),
            gui);
    }

    /**
     * A quad from its corners in the order top-left, bottom-left, bottom-right, top-right of the
     * sprite, packed as vanilla packs them.
     */
    public static BakedQuad quad(Direction direction, TextureAtlasSprite sprite, float... corners) {
        float[][] uv = {
            {sprite.m_118409_(), sprite.m_118411_()}, {sprite.m_118409_(), sprite.m_118412_()},
            {sprite.m_118410_(), sprite.m_118412_()}, {sprite.m_118410_(), sprite.m_118411_()}};
        int[] packed = new int[32];
        for (int corner = 0; corner < 4; corner++) {
            int base = corner * 8;
            packed[base] = Float.floatToRawIntBits(corners[corner * 3]);
            packed[base + 1] = Float.floatToRawIntBits(corners[corner * 3 + 1]);
            packed[base + 2] = Float.floatToRawIntBits(corners[corner * 3 + 2]);
            packed[base + 3] = -1;
            packed[base + 4] = Float.floatToRawIntBits(uv[corner][0]);
            packed[base + 5] = Float.floatToRawIntBits(uv[corner][1]);
        }
        return new BakedQuad(packed, direction, sprite);
    }

    private Main() {}
}
