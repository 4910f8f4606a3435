package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Item: an item type and the tags it is in. */
public class Item {

    private final Set<TagKey<Item>> tags = new HashSet<>();

    /** Puts this item into a tag, as a tag reload would. */
    public void addTag(TagKey<Item> tag) {
        tags.add(tag);
    }

    public boolean isIn(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(this).path();
    }
}
