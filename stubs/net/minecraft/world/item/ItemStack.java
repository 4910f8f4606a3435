package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's ItemStack: an item, a count, and whether it is enchanted or damaged. */
public class ItemStack {

    private final Item item;
    private final int count;
    private final boolean enchanted;
    private final boolean damaged;

    public ItemStack(Item item, int count, boolean enchanted, boolean damaged) {
        this.item = item;
        this.count = count;
        this.enchanted = enchanted;
        this.damaged = damaged;
    }

    public ItemStack(Item item) {
        this(item, 1, false, false);
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tag) {
        return item.isIn(tag);
    }

    /**
     * Here this is a flag fixed when the stack is made, while Minecraft reads the stack's
     * enchantments for this and its damage for isDamaged.
     */
    public boolean isEnchanted() {
        return enchanted;
    }

    public boolean isDamaged() {
        return damaged;
    }

    public ItemStack copy() {
        return new ItemStack(item, count, enchanted, damaged);
    }
}
