package dev.emi.emi.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.emi.emi.api.stack.ItemEmiStack;
import dev.emi.emi.config.EmiConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.fml.ModList;

/**
 * Stand-in for EMI's StackBatcher: while enabled, the list is baked once through renderForBatch
 * into the batcher's own buffers (the item layer and {@link #EXTRA_RENDER_LAYERS} only), and the
 * bake is drawn again each frame until {@link #repopulate()}; otherwise each stack draws itself.
 */
public class StackBatcher {

    public static final List<RenderType> EXTRA_RENDER_LAYERS = new ArrayList<>();

    private static boolean isIncompatibleSodiumLoaded = probeSodium();

    private final Map<RenderType, BufferBuilder> baked = new LinkedHashMap<>();
    private final MultiBufferSource bakeSource = this::bakeBuffer;
    private boolean populated;
    private int x;
    private int y;
    private int z;

    /** EMI's probe: a Sodium id is loaded but the legacy vertex writer it can feed does not load. */
    private static boolean probeSodium() {
        if (!ModList.get().isLoaded("sodium") && !ModList.get().isLoaded("rubidium")) {
            return false;
        }
        try {
            Class.forName("me.jellysquid.mods.sodium.client.render.vertex.VertexBufferWriter");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    public static boolean isEnabled() {
        // Animation mods switch batching off: baked geometry cannot follow a moving pose.
        return EmiConfig.useBatchedRenderer && !isIncompatibleSodiumLoaded && !ModList.get().isLoaded("smoothgui");
    }

    public void begin(int x, int y, int z) {
        if (x != this.x || y != this.y || z != this.z) {
            repopulate();
        }
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void repopulate() {
        populated = false;
        baked.values().forEach(BufferBuilder::clear);
    }

    public void render(ItemEmiStack stack, GuiGraphics draw, int x, int y, float delta) {
        if (isEnabled() && !stack.isUnbatchable()) {
            if (!populated) {
                stack.renderForBatch(bakeSource, draw, x, y, z, delta);
            }
        } else {
            stack.render(draw, x, y, delta, 0);
        }
    }

    /** Ends the frame's batch: the bake is drawn, one call per layer. */
    public void draw() {
        if (!isEnabled()) {
            return;
        }
        populated = true;
        baked.forEach(BufferUploader::draw);
    }

    public boolean isPopulated() {
        return populated;
    }

    private VertexConsumer bakeBuffer(RenderType type) {
        if (type != RenderType.ITEM && !EXTRA_RENDER_LAYERS.contains(type)) {
            // Any other layer is not part of the bake.
            return new BufferBuilder(0);
        }
        return baked.computeIfAbsent(type, layer -> new BufferBuilder(layer.bufferSize()));
    }
}
