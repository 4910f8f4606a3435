package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft's BakedQuad: four packed vertices of eight ints each (x, y, z as float
 * bits, colour, u, v as float bits, light, normal) and the sprite they sample.
 */
public class BakedQuad {

    private final int[] vertices;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, Direction direction, TextureAtlasSprite sprite) {
        this.vertices = vertices;
        this.direction = direction;
        this.sprite = sprite;
    }

    /** getVertices */
    public int[] m_111303_() {
        return vertices;
    }

    /** getSprite */
    public TextureAtlasSprite m_173410_() {
        return sprite;
    }
}
