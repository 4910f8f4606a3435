package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's registry: entries by id, and the id each entry was registered under. */
public class ForgeRegistry<V> {

    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public V register(ResourceLocation id, V value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public V getValue(ResourceLocation id) {
        // An unknown id gives null here, while Forge returns the registry's default entry.
        return byId.get(id);
    }

    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }
}
