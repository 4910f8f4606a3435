package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's TextureAtlasSprite: where a sprite sits in its atlas, and its pixels. */
public class TextureAtlasSprite {

    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** getU0 */
    public float m_118409_() {
        return u0;
    }

    /** getU1 */
    public float m_118410_() {
        return u1;
    }

    /** getV0 */
    public float m_118411_() {
        return v0;
    }

    /** getV1 */
    public float m_118412_() {
        return v1;
    }

    /** contents */
    public SpriteContents m_245424_() {
        return contents;
    }

    /** Forge: one pixel of one frame, ABGR. */
    public int getPixelRGBA(int frame, int x, int y) {
        return contents.pixel(frame, x, y);
    }
}
