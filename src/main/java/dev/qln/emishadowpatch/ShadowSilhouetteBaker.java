package dev.qln.emishadowpatch;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.ForgeHooksClient;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Rasterises a GUI-posed item model into a sprite-alpha mask on a fixed 32x32 grid.
 *
 * <p>The model is posed with {@code handleCameraTransforms} for the GUI context followed by
 * the {@code -0.5} centring translation. Each quad is split into two triangles, projected onto
 * the XY footprint of all quads, and the coverage of each mask texel is multiplied by the
 * sprite alpha sampled at the texel centre. The footprint rectangle is mapped back into model
 * space so the runtime knows where to draw the mask.
 *
 * <p>Only plain {@link SimpleBakedModel}s with at most {@link #MAX_CACHED_QUADS} quads are
 * baked, and only when every quad references a single-frame sprite; a silhouette frozen at
 * bake time would otherwise stay pinned to one frame of an animation.
 */
public final class ShadowSilhouetteBaker {

    /** Mask grid resolution. */
    public static final int MASK_SIZE = 32;

    /** Quad randoms are seeded identically on every bake. */
    private static final long QUAD_SEED = 42L;

    /**
     * Cached once so the direction loops do not allocate a fresh array on every call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /** Models with more quads than this keep the normal shadow. */
    private static final int MAX_CACHED_QUADS = 24;

    private ShadowSilhouetteBaker() {}

    /** The rasterised mask plus the model-space quad and pose-space bounds it covers. */
    public record Silhouette(byte[] mask, float[] modelQuad,
                             float minX, float minY, float minZ,
                             float maxX, float maxY, float maxZ) {}

    private record ProjectedQuad(float[] vertices, TextureAtlasSprite sprite) {}

    private record Collected(List<ProjectedQuad> quads, Matrix4f inverseTransform) {}

    /**
     * Bakes the item's 32x32 silhouette, or returns null when the model cannot be cached
     * (unreadable pose, non-simple model, multi-frame texture, nothing opaque).
     */
    public static Silhouette bake(BakedModel model) {
        // Rejected up front so ineligible models never build a pose stack.
        if (!isCacheable(model)) return null;
        try {
            Collected collected = collect(model);
            if (collected == null) return null;
            return rasterise(collected.quads(), collected.inverseTransform());
        } catch (Throwable ignored) {
            // Broken model or sprite: no silhouette is baked.
            return null;
        }
    }

    /**
     * True when the model is a non-null, not custom-rendered, exactly
     * {@link SimpleBakedModel} instance whose quads across all six culling directions and the
     * null-direction list number at most {@link #MAX_CACHED_QUADS}.
     */
    public static boolean isCacheable(BakedModel model) {
        // The exact class test also rejects subclasses of SimpleBakedModel, since they may return
        // quads differently.
        if (model == null || model.m_7521_() || model.getClass() != SimpleBakedModel.class) return false;
        try {
            return hasSimpleEnoughGeometry(model);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Caps the total quad count at {@link #MAX_CACHED_QUADS} across the six cull directions
     * and the null-direction list. The lists are only read, never mutated.
     */
    private static boolean hasSimpleEnoughGeometry(BakedModel model) {
        RandomSource random = RandomSource.m_216327_();
        int quadCount = 0;
        for (Direction direction : DIRECTIONS) {
            // Reseeded before every list so the count sees the same quads that collect() later
            // fetches with the same seed.
            random.m_188584_(QUAD_SEED);
            quadCount += countQuads(model.m_213637_(null, direction, random));
            // Stops early once the cap is passed; the remaining lists are not read.
            if (quadCount > MAX_CACHED_QUADS) return false;
        }
        random.m_188584_(QUAD_SEED);
        quadCount += countQuads(model.m_213637_(null, null, random));
        return quadCount <= MAX_CACHED_QUADS;
    }

    private static int countQuads(List<BakedQuad> quads) {
        if (quads == null) return 0;
        int count = 0;
        for (BakedQuad quad : quads) {
            // Null entries are skipped here and in append(), so they neither count towards the cap
            // nor get rasterised.
            if (quad == null) continue;
            count++;
        }
        return count;
    }

    /**
     * Poses the model for the GUI display context, centres it, and collects its quads in pose
     * space together with the inverse of the pose transform.
     */
    private static Collected collect(BakedModel model) {
        PoseStack transformPose = new PoseStack();
        BakedModel renderModel = ForgeHooksClient.handleCameraTransforms(
            transformPose, model, ItemDisplayContext.GUI, false);
        // The camera-transform hook may return a different model; that model's quads are the ones
        // collected, so it must pass the same checks.
        if (!isCacheable(renderModel)) return null;
        // Applied after the camera transform, so it acts on the vertices first: a 0..1 model is
        // centred on the origin before the GUI pose moves it.
        transformPose.m_252880_(-0.5F, -0.5F, -0.5F);

        Matrix4f transform = new Matrix4f(transformPose.m_85850_().m_252922_());
        // Kept so the footprint rectangle, found in pose space, can be mapped back into model
        // space.
        Matrix4f inverse = new Matrix4f(transform).invert();
        List<ProjectedQuad> result = new ArrayList<>();
        RandomSource random = RandomSource.m_216327_();
        for (Direction direction : DIRECTIONS) {
            random.m_188584_(QUAD_SEED);
            // One bad quad anywhere rejects the whole model rather than baking a partial mask.
            if (!append(renderModel.m_213637_(null, direction, random), transform, result)) return null;
        }
        random.m_188584_(QUAD_SEED);
        if (!append(renderModel.m_213637_(null, null, random), transform, result)) return null;
        return new Collected(result, inverse);
    }

    /**
     * Projects the quads into pose space. Returns false when any sprite is missing or animates
     * (more than one frame) or the vertex data is too short -- all disqualify the model.
     */
    private static boolean append(List<BakedQuad> quads, Matrix4f transform, List<ProjectedQuad> out) {
        if (quads == null) return true;
        for (BakedQuad quad : quads) {
            if (quad == null) continue;
            TextureAtlasSprite sprite = quad.m_173410_();
            if (sprite == null || sprite.m_245424_().m_245638_().count() > 1) return false;
            int[] packed = quad.m_111303_();
            // Each vertex must hold at least six ints because offsets 0-2 (position) and 4-5 (UV)
            // are read. The length must split into four equal strides; for example, 32 ints give a
            // stride of 8.
            if (packed.length < 4 * 6 || packed.length % 4 != 0) return false;
            int stride = packed.length / 4;
            // Five floats per corner (x, y, z, u, v), four corners.
            float[] vertices = new float[20];
            for (int corner = 0; corner < 4; corner++) {
                int base = corner * stride;
                Vector3f position = new Vector3f(
                    Float.intBitsToFloat(packed[base]),
                    Float.intBitsToFloat(packed[base + 1]),
                    Float.intBitsToFloat(packed[base + 2]));
                transform.transformPosition(position);
                int i = corner * 5;
                vertices[i] = position.x;
                vertices[i + 1] = position.y;
                vertices[i + 2] = position.z;
                vertices[i + 3] = Float.intBitsToFloat(packed[base + 4]);
                vertices[i + 4] = Float.intBitsToFloat(packed[base + 5]);
            }
            out.add(new ProjectedQuad(vertices, sprite));
        }
        return true;
    }

    /** Coverage subsamples per axis within one mask texel. */
    private static final int COVERAGE_SUBSAMPLES = 3;

    /**
     * Rasterises every quad over the combined XY footprint at mask resolution and writes
     * coverage x sprite alpha into the mask's alpha channel. Returns null when the footprint
     * is degenerate or nothing ends up visible.
     */
    private static Silhouette rasterise(List<ProjectedQuad> quads, Matrix4f inverseTransform) {
        // Empty when every quad list was null or held only null quads.
        if (quads.isEmpty()) return null;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (ProjectedQuad quad : quads) {
            float[] v = quad.vertices();
            for (int corner = 0; corner < 4; corner++) {
                int i = corner * 5;
                minX = Math.min(minX, v[i]);
                maxX = Math.max(maxX, v[i]);
                minY = Math.min(minY, v[i + 1]);
                maxY = Math.max(maxY, v[i + 1]);
                minZ = Math.min(minZ, v[i + 2]);
                maxZ = Math.max(maxZ, v[i + 2]);
            }
        }
        // A zero width or height would divide by zero in toPixel(); for example, a model seen
        // exactly edge-on.
        if (maxX <= minX || maxY <= minY) return null;

        // RGBA with only the alpha byte written; the colour bytes stay 0.
        byte[] mask = new byte[MASK_SIZE * MASK_SIZE * 4];
        int[] coverage = new int[MASK_SIZE * MASK_SIZE];
        int[] surfaceAlpha = new int[MASK_SIZE * MASK_SIZE];
        float spanX = maxX - minX;
        float spanY = maxY - minY;
        for (ProjectedQuad quad : quads) {
            rasterTriangle(coverage, surfaceAlpha, quad, minX, minY, spanX, spanY, 0, 1, 2);
            rasterTriangle(coverage, surfaceAlpha, quad, minX, minY, spanX, spanY, 0, 2, 3);
        }

        int perTexelSubsamples = COVERAGE_SUBSAMPLES * COVERAGE_SUBSAMPLES;
        boolean any = false;
        for (int texel = 0; texel < coverage.length; texel++) {
            // Triangles are tested with an epsilon tolerance and may overlap, so a texel can
            // collect more hits than subsamples; clamp to full coverage.
            int samples = Math.min(coverage[texel], perTexelSubsamples);
            int alpha = surfaceAlpha[texel];
            if (samples == 0 || alpha == 0) continue;
            // Coverage is scaled to 0..255 first, then multiplied by the alpha. For example, 6 of
            // 9 subsamples with alpha 200 give 6*255/9 = 170, then 170*200/255 = 133.
            int coveredAlpha = samples * 255 / perTexelSubsamples * alpha / 255;
            if (coveredAlpha > 0) {
                mask[texel * 4 + 3] = (byte) coveredAlpha;
                any = true;
            }
        }
        if (!any) return null;

        // All four corners lie at maxZ, counter-clockwise in XY from (minX, minY); modelQuad keeps
        // this order.
        float[][] viewCorners = {
            {minX, minY, maxZ},
            {maxX, minY, maxZ},
            {maxX, maxY, maxZ},
            {minX, maxY, maxZ}
        };
        float[] modelQuad = new float[12];
        for (int corner = 0; corner < 4; corner++) {
            Vector3f p = inverseTransform.transformPosition(new Vector3f(
                viewCorners[corner][0], viewCorners[corner][1], viewCorners[corner][2]));
            modelQuad[corner * 3] = p.x;
            modelQuad[corner * 3 + 1] = p.y;
            modelQuad[corner * 3 + 2] = p.z;
        }
        return new Silhouette(mask, modelQuad, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Rasterises one triangle of the quad into the subsample coverage and surface-alpha
     * accumulators. Barycentric interpolation carries the atlas UVs across the triangle.
     */
    private static void rasterTriangle(int[] coverage, int[] surfaceAlpha, ProjectedQuad quad,
                                       float minX, float minY, float spanX, float spanY,
                                       int ia, int ib, int ic) {
        float[] v = quad.vertices();
        float ax = toPixel(v[ia * 5], minX, spanX), ay = toPixel(v[ia * 5 + 1], minY, spanY);
        float bx = toPixel(v[ib * 5], minX, spanX), by = toPixel(v[ib * 5 + 1], minY, spanY);
        float cx = toPixel(v[ic * 5], minX, spanX), cy = toPixel(v[ic * 5 + 1], minY, spanY);
        float area = edge(ax, ay, bx, by, cx, cy);
        // Near-zero area would blow up the barycentric division below, so such slivers add
        // nothing.
        if (Math.abs(area) < TRIANGLE_EPSILON) return;

        // toPixel() maps the maximum edge to 32, and ceil can go past the grid; clamping keeps
        // every index within 0..31, inclusive.
        int left = clamp((int) Math.floor(Math.min(ax, Math.min(bx, cx))));
        int right = clamp((int) Math.ceil(Math.max(ax, Math.max(bx, cx))));
        int top = clamp((int) Math.floor(Math.min(ay, Math.min(by, cy))));
        int bottom = clamp((int) Math.ceil(Math.max(ay, Math.max(by, cy))));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int inside = 0;
                for (int sy = 0; sy < COVERAGE_SUBSAMPLES; sy++) {
                    // Subsample centres sit at 1/6, 1/2 and 5/6 of the texel.
                    float py = y + (sy + 0.5F) / COVERAGE_SUBSAMPLES;
                    for (int sx = 0; sx < COVERAGE_SUBSAMPLES; sx++) {
                        float px = x + (sx + 0.5F) / COVERAGE_SUBSAMPLES;
                        // Dividing by the signed area makes the weights independent of the
                        // triangle's winding.
                        float wa = edge(bx, by, cx, cy, px, py) / area;
                        float wb = edge(cx, cy, ax, ay, px, py) / area;
                        float wc = 1.0F - wa - wb;
                        // The tolerance keeps subsamples on the diagonal shared by the two
                        // triangles of a quad, so the seam is not left uncovered.
                        if (wa >= -TRIANGLE_EPSILON && wb >= -TRIANGLE_EPSILON && wc >= -TRIANGLE_EPSILON) {
                            inside++;
                        }
                    }
                }
                if (inside == 0) continue;
                // Row 0 is minY, so the mask is stored bottom row first.
                int texel = y * MASK_SIZE + x;
                coverage[texel] += inside;
                // The UV at the pixel centre decides the surface alpha; the highest alpha of
                // all triangles touching the texel is kept.
                float pcx = x + 0.5F;
                float pcy = y + 0.5F;
                // The texel centre can lie outside the triangle even when some subsamples hit. The
                // weights can then go negative and extrapolate the UV; sampleAlpha() clamps the
                // result to the sprite.
                float wa = edge(bx, by, cx, cy, pcx, pcy) / area;
                float wb = edge(cx, cy, ax, ay, pcx, pcy) / area;
                float wc = 1.0F - wa - wb;
                float atlasU = wa * v[ia * 5 + 3] + wb * v[ib * 5 + 3] + wc * v[ic * 5 + 3];
                float atlasV = wa * v[ia * 5 + 4] + wb * v[ib * 5 + 4] + wc * v[ic * 5 + 4];
                int sampled = sampleAlpha(quad.sprite(), atlasU, atlasV);
                if (sampled > surfaceAlpha[texel]) surfaceAlpha[texel] = sampled;
            }
        }
    }

    /** Nearest-texel alpha of the sprite's frame 0 at the given atlas UV. */
    private static int sampleAlpha(TextureAtlasSprite sprite, float atlasU, float atlasV) {
        float uSpan = sprite.m_118410_() - sprite.m_118409_();
        float vSpan = sprite.m_118412_() - sprite.m_118411_();
        // A sprite with no UV extent has nothing to sample and counts as transparent.
        if (Math.abs(uSpan) < 1.0E-8F || Math.abs(vSpan) < 1.0E-8F) return 0;
        float localU = (atlasU - sprite.m_118409_()) / uSpan;
        float localV = (atlasV - sprite.m_118411_()) / vSpan;
        int x = clampPixel((int) Math.floor(localU * sprite.m_245424_().m_246492_()),
            sprite.m_245424_().m_246492_());
        int y = clampPixel((int) Math.floor(localV * sprite.m_245424_().m_245330_()),
            sprite.m_245424_().m_245330_());
        // The top byte of the frame-0 pixel is taken as alpha.
        return sprite.getPixelRGBA(0, x, y) >>> 24 & 0xFF;
    }

    private static int clampPixel(int coordinate, int size) {
        return Math.max(0, Math.min(size - 1, coordinate));
    }

    private static float toPixel(float value, float min, float span) {
        // Maps min..min+span onto 0..MASK_SIZE; for example, the midpoint lands at 16.
        return (value - min) / span * MASK_SIZE;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(MASK_SIZE - 1, value));
    }

    /** Twice the signed area of triangle (a, b, p); sign tells which side p falls on. */
    private static float edge(float ax, float ay, float bx, float by, float px, float py) {
        // Positive on one side of the line a->b, negative on the other and zero on it.
        return (px - ax) * (by - ay) - (py - ay) * (bx - ax);
    }

    private static final float TRIANGLE_EPSILON = 1.0E-6F;

    /**
     * ASCII rendering of the mask, top row first: '#' for texels with alpha above 16, '.'
     * otherwise, with the bounds appended.
     */
    public static String describe(Silhouette silhouette) {
        if (silhouette == null) return "(nothing baked or animated sprite rejected)";
        StringBuilder out = new StringBuilder(MASK_SIZE * (MASK_SIZE + 8));
        // Printed from the highest row down because mask row 0 is minY.
        for (int y = MASK_SIZE - 1; y >= 0; y--) {
            out.append("\n    ");
            for (int x = 0; x < MASK_SIZE; x++) {
                // Texels with alpha 16 or less print as '.', so faint edge coverage does not show.
                out.append((silhouette.mask()[(y * MASK_SIZE + x) * 4 + 3] & 0xFF) > 16 ? '#' : '.');
            }
        }
        out.append("\n    bounds x[").append(silhouette.minX()).append(", ").append(silhouette.maxX())
            .append("] y[").append(silhouette.minY()).append(", ").append(silhouette.maxY())
            .append("] z[").append(silhouette.minZ()).append(", ").append(silhouette.maxZ()).append(']');
        return out.toString();
    }
}
