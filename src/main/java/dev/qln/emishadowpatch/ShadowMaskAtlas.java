package dev.qln.emishadowpatch;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One texture holding every shadow silhouette.
 *
 * <p>Each silhouette occupies a {@value #CELL}&times;{@value #CELL} cell. The atlas is created
 * on first use and cells are filled as silhouettes are stored.
 */
public final class ShadowMaskAtlas {

    private static final Logger LOG = LogManager.getLogger(EmiShadowPatch.MOD_ID);

    /** Pixels per side of one silhouette cell. */
    private static final int CELL = ShadowSilhouetteBaker.MASK_SIZE;
    /** Cells per atlas row: {@code GRID × GRID} silhouettes in total. */
    private static final int GRID = 64;
    /** Atlas edge in pixels ({@code GRID × CELL}). */
    private static final int SIZE = GRID * CELL;
    /** Hard capacity in cells. */
    private static final int MAX_CELLS = GRID * GRID;

    private static final ResourceLocation LOCATION =
        new ResourceLocation(EmiShadowPatch.MOD_ID, "shadow_masks");

    private static NativeImage image;
    private static DynamicTexture texture;
    /** Cells uploaded to the live texture. */
    private static final boolean[] uploadedCells = new boolean[MAX_CELLS];
    /**
     * Only grows until reset(); cells are never freed one by one.
     */
    private static int nextCell = 0;
    private static boolean failed = false;
    private static boolean warnedFull = false;

    /** The atlas texture location. */
    public static ResourceLocation location() {
        return LOCATION;
    }

    /** True once {@link #ensureReady()} has created the texture without failing. */
    public static boolean isReady() {
        return !failed && image != null;
    }

    /**
     * Creates the atlas on first use.
     *
     * @return whether the atlas is usable. False means the caller must leave its shadows alone.
     */
    public static boolean ensureReady() {
        // A failed atlas stays failed until reset(); no retry on each call.
        if (failed) return false;
        if (image == null) {
            try {
                create();
            } catch (final Throwable t) {
                disable(t);
            }
        }
        return image != null && !failed;
    }

    /**
     * Copies one silhouette into a free cell.
     *
     * @param mask RGBA bytes of a {@value #CELL}&times;{@value #CELL} silhouette
     * @return its cell index, or -1 if the atlas has failed or is full
     */
    public static int store(final byte[] mask) {
        if (failed) return -1;
        try {
            if (!ensureReady()) return -1;
            // The full warning is logged once, and logged again only after a reset.
            if (nextCell >= MAX_CELLS) {
                if (!warnedFull) {
                    warnedFull = true;
                    LOG.warn(
                        "[EMI Shadow Patch] The shadow silhouette atlas is full ({} silhouettes); "
                            + "new models fall back to Shadow Drop's own rendering.",
                        MAX_CELLS);
                }
                return -1;
            }

            final int cell = nextCell++;
            // Row-major layout: cell 130 sits in column 2, row 2, at pixel (2 × CELL, 2 × CELL).
            final int cellX = (cell % GRID) * CELL;
            final int cellY = (cell / GRID) * CELL;
            for (int y = 0; y < CELL; y++) {
                for (int x = 0; x < CELL; x++) {
                    // Only the mask's coverage is kept, as the texel's alpha.
                    final int alpha = mask[(y * CELL + x) * 4 + 3] & 0xFF;
                    // alpha << 24 puts the coverage in the top byte with the other three bytes
                    // zero.
                    image.m_84988_(cellX + x, cellY + y, alpha << 24);
                }
            }

            // Upload only the cell that changed, not the whole atlas.
            texture.m_117966_();
            image.m_85013_(0, cellX, cellY, cellX, cellY, CELL, CELL, false, false, false, false);
            // Marked only after the upload call returned, so isCellUploaded never reports a cell
            // whose upload threw.
            uploadedCells[cell] = true;
            return cell;
        } catch (final Throwable t) {
            disable(t);
            return -1;
        }
    }

    /** Whether this cell has been handed out and uploaded to the texture. */
    public static boolean isCellUploaded(final int cell) {
        // Returns false for the -1 that store hands back and for any index past nextCell.
        return cell >= 0 && cell < nextCell && uploadedCells[cell];
    }

    /**
     * Drops the atlas together with the silhouette cache and the EMI item scope, on the render
     * thread; the atlas is recreated on next use.
     */
    public static void reset() {
        // The finally clears the state even when releasing the old texture throws.
        final RenderCall reset = () -> {
            try {
                // Releasing the registered texture also disposes of its image, so the image
                // is closed directly only when no texture was made from it.
                if (texture != null) {
                    Minecraft.m_91087_().m_91097_()
                        .m_118513_(LOCATION);
                } else if (image != null) {
                    image.close();
                }
            } catch (final Throwable t) {
                LOG.warn("[EMI Shadow Patch] Could not release the old silhouette atlas during resource reload.", t);
            } finally {
                // Cell numbering restarts at 0, so indices held by the cache and the item scope
                // would point at other silhouettes; both are dropped with the atlas.
                ShadowSilhouetteCache.invalidate();
                EmiItemScope.reset();
                image = null;
                texture = null;
                Arrays.fill(uploadedCells, false);
                nextCell = 0;
                // A reset also gives an atlas that failed another attempt.
                failed = false;
                warnedFull = false;
            }
        };
        // Run now when on the render thread, otherwise queue it there.
        if (RenderSystem.isOnRenderThreadOrInit()) {
            reset.m_83909_();
        } else {
            RenderSystem.recordRenderCall(reset);
        }
    }

    private static void create() {
        image = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
        texture = new DynamicTexture(image);
        // No blur, no mipmaps.
        texture.m_117960_(false, false);
        Minecraft.m_91087_().m_91097_().m_118495_(LOCATION, texture);
        LOG.info(
            "[EMI Shadow Patch] Shadow silhouette atlas created ({}x{}, {} cells of {}x{}).",
            SIZE, SIZE, MAX_CELLS, CELL, CELL);
    }

    /** U of a cell's left edge. */
    public static float u0(final int cell) {
        // With cell 65 (column 1, row 1), u0 = CELL / (64 × CELL) = 1/64 and u1 = 2/64.
        return (cell % GRID) * CELL / (float) SIZE;
    }
    public static float v0(final int cell) {
        return (cell / GRID) * CELL / (float) SIZE;
    }
    public static float u1(final int cell) {
        return (cell % GRID * CELL + CELL) / (float) SIZE;
    }
    public static float v1(final int cell) {
        return (cell / GRID * CELL + CELL) / (float) SIZE;
    }

    private static void disable(final Throwable cause) {
        // Only the first failure is logged.
        if (failed) return;
        failed = true;
        LOG.warn(
            "[EMI Shadow Patch] The shadow silhouette atlas failed and has been disabled for this "
                + "session; shadows fall back to Shadow Drop's own rendering.",
            cause);
    }

    /** Whether the atlas has failed. */
    public static boolean hasFailed() {
        return failed;
    }
    /** Cells occupied. */
    public static int cellCount() {
        return nextCell;
    }
    /** Capacity in cells. */
    public static int capacity() {
        return MAX_CELLS;
    }

    private ShadowMaskAtlas() {}
}
