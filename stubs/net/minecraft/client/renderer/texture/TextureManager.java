package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TextureManager: textures by location; releasing one closes it. */
public class TextureManager {

    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        DynamicTexture old = byPath.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        DynamicTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
